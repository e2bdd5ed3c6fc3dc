package com.belbetec.valentine.model;

import androidx.annotation.Keep;

/**
 * The template background: its file, whether it lies under everything (type 0) or is blended
 * over the photo (type 1), and the blend used then.
 */
@Keep
public class Background {
    private String name;
    private int type;
    private Overlay overlay;

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public Overlay getOverlay() {
        return this.overlay;
    }
}
