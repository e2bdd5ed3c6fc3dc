/*
 * A plain data holder for category or sticker entries, with a getter and a setter for every field.
 * Each string field starts empty rather than null, and order starts at 0. It is Serializable,
 * which lets it be put into Intent or Bundle extras, and @Keep stops code shrinking from removing
 * or renaming it.
 */
package com.belbetec.valentine.photoeditor.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * A sticker category, or one sticker of a category (id and image URL).
 */
@Keep
public class CategoryModel implements Serializable {
    private String cat_id = "";
    private String title = "";
    private String image = "";
    private String id = "";
    private long order;

    public String getCat_id() {
        return this.cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getOrder() {
        return this.order;
    }

    public void setOrder(long order) {
        this.order = order;
    }
}
