/*
 * Holds a category name plus two long flags, and @Keep stops code shrinking from removing or
 * renaming its members. Both flags default to 1 until a setter changes them, while the name stays
 * null.
 */
package com.belbetec.valentine.photoeditor.filter;

import androidx.annotation.Keep;

@Keep
public class FilterModel {
    private String cat_name;
    private long isads = 1;
    private long ispro = 1;

    public String getCat_name() {
        return this.cat_name;
    }

    public long getIsads() {
        return this.isads;
    }

    public long getIspro() {
        return this.ispro;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public void setIsads(long isads) {
        this.isads = isads;
    }

    public void setIspro(long ispro) {
        this.ispro = ispro;
    }
}
