package com.belbetec.valentine.model;

import androidx.annotation.Keep;

/**
 * How a template layer is blended: the blend mode index and the opacity in percent.
 */
@Keep
public class Overlay {
    private int type;
    /**
     * Opacity in percent: 100 is fully opaque, 0 invisible.
     */
    private int process;

    public int getType() {
        return this.type;
    }

    public int getProcess() {
        return this.process;
    }
}
