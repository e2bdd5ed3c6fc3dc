package com.belbetec.valentine;

/**
 * One crop ratio of the crop screen, width : height. The 10 : 10 entry stands for free cropping.
 */
public class RatioModel {
    /**
     * The values are stored unreduced. 10 : 10 and 1 : 1 are equal ratios, but only 10 : 10 means
     * free.
     */
    private final int width;
    private final int height;

    public RatioModel(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
