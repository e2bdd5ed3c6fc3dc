/*
 * Holds one sticker pack as read from the database and cached: name, thumbnail URL, counts, sort
 * order and other string fields. The getter and setter pairs and the implicit no-argument
 * constructor let the Firebase client fill it by property name. Being Serializable lets it travel
 * as an Intent extra.
 */
package com.belbetec.valentine.valentinestickers;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class StickerModel implements Serializable
{
    /**
     * Sort key for the pack list, in ascending order; unlike the other fields it is
     * package-private.
     */
    long order;
    private String name,zip,icon,turl,url;
    private long count;
    private long isads;
    private String size;
    private  String id;
    /**
     * Starts as "0", which is the value kept when nothing sets it.
     */
    String animated="0";

    public String getAnimated() {
        return animated;
    }

    public long getCount() {
        return count;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;

    }

    /**
     * A value of 1 marks a premium pack, which shows a badge in the list.
     */
    public long getIsads() {
        return isads;
    }

    public String getName() {
        return name;
    }


    public long getOrder() {
        return order;
    }

    public String getSize() {
        return size;

    }

    /**
     * Thumbnail URL loaded by Glide, or the sentinel nads on ad placeholder rows.
     */
    public String getTurl() {
        return turl;
    }

    public String getUrl() {
        return url;
    }

    public String getZip() {
        return zip;
    }

    public void setAnimated(String animated) {
        this.animated = animated;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsads(long isads) {
        this.isads = isads;
    }

    public void setName(String name) {
        this.name = name;
    }



    public void setOrder(long order) {
        this.order = order;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTurl(String turl) {
        this.turl = turl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
