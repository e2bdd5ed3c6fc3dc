package com.belbetec.valentine.model;

import androidx.annotation.Keep;

/**
 * One template layer: a fixed image (lock 1) or a slot for the user's photo (lock 0), its place
 * (matrix), its blend and whether the photo is shown in grey (color 1).
 */
@Keep
public class Foreground {
    /**
     * Field names, underscores included, are the config.json keys. Renaming a field leaves it
     * unfilled. Lock 1 is an image, lock 0 a photo slot.
     */
    private String name;
    private int sticker_type;
    private Overlay overlay;
    private int lock;
    private float[] matrix;
    private int color;

    public String getName() {
        return this.name;
    }

    public int getSticker_type() {
        return this.sticker_type;
    }

    public Overlay getOverlay() {
        return this.overlay;
    }

    public int getLock() {
        return this.lock;
    }

    public float[] getMatrix() {
        return this.matrix;
    }

    public int getColor() {
        return this.color;
    }
}
