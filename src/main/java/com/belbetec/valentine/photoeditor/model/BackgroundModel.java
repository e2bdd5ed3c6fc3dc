/*
 * Holds one background entry as plain properties with getters and setters; @Keep protects the
 * members from shrinking and Serializable lets instances be written with Java serialization. Every
 * string starts empty rather than null, and the numeric fields start at fixed defaults until a
 * setter replaces them.
 */
package com.belbetec.valentine.photoeditor.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class BackgroundModel implements Serializable {
    private String align = "";
    /**
     * The boxed Long fields default to 2 and 1, but their setters accept null, and unboxing a null
     * read from these getters throws a NullPointerException.
     */
    private Long color = 2L;
    private String id = "";
    private Long isads = 1L;
    private Long isedit = 1L;
    /**
     * The mode defaults to 2 and png to 0; as primitives they can never be null.
     */
    private long mode = 2;
    private long png = 0;
    private String size = "";
    private String url = "";
    private String  turl ="";

    public String getAlign() {
        return this.align;
    }

    public Long getColor() {
        return this.color;
    }

    public String getId() {
        return this.id;
    }

    public Long getIsedit() {
        return this.isedit;
    }

    public Long getIsads() {
        return this.isads;
    }

    public long getMode() {
        return this.mode;
    }

    public long getPng() {
        return this.png;
    }

    public String getSize() {
        return this.size;
    }

    public String getTurl() {
        return this.turl;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    /**
     * Passing null here replaces the default 2, so callers must handle getColor returning null.
     */
    public void setColor(Long color) {
        this.color = color;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsedit(Long isedit) {
        this.isedit = isedit;
    }

    public void setIsads(Long isads) {
        this.isads = isads;
    }

    public void setMode(long mode) {
        this.mode = mode;
    }

    public void setPng(long png) {
        this.png = png;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTurl(String turl) {
        this.turl = turl;
    }
    public String getUrl() {
        return this.url;
    }
    /**
     * Accepts null, which drops the empty-string default that getUrl otherwise returns.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
