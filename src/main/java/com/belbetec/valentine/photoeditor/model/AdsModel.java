/*
 * Holds three string values with plain getters and setters, and @Keep keeps them intact through
 * shrinking. Each field is package-private and null until set.
 */
package com.belbetec.valentine.photoeditor.model;

import androidx.annotation.Keep;

@Keep
public class AdsModel {
    String name;
    String turl;
    String url;

    public String getName() {
        return this.name;
    }

    public String getTurl() {
        return this.turl;
    }

    public String getUrl() {
        return this.url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTurl(String turl) {
        this.turl = turl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
