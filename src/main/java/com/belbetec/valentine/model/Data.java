package com.belbetec.valentine.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A template's config.json: one background and the layers drawn with it.
 */
@Keep
public class Data {
    private Background background;
    private List<Foreground> foreground;

    public Background getBackground() {
        return this.background;
    }

    public List<Foreground> getForeground() {
        return this.foreground;
    }
}
