package com.belbetec.valentine.model;

/**
 * One frame of the online catalogue: its database key and image URL.
 */
public class FrameItem {
    private String key;
    private String url;

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The image URL from the database. It is null until setUrl is called.
     */
    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
