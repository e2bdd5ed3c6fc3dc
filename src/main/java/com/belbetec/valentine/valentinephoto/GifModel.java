/*
 * Serializable data holder with three strings and a boxed Long, used only through plain getters
 * and setters; @Keep stops code shrinking from removing or renaming it.
 */
package com.belbetec.valentine.valentinephoto;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class GifModel implements Serializable {

    private String fid;
    private String fimgurl;
    private String fthumburl;
    /**
     * Boxed Long, so it stays null until set, and callers that unbox it must check for null first.
     */
    private Long isshowads;


    public String getFid() {
        return fid;
    }

    public String getFimgurl(){
        return fimgurl;
    }

    public String getFthumburl() {
        return fthumburl;
    }

    public Long getIsshowads() {
        return isshowads;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFimgurl(String fimgurl) {
        this.fimgurl = fimgurl;
    }

    public void setFthumburl(String fthumburl) {
        this.fthumburl = fthumburl;
    }

    public void setIsshowads(Long isshowads) {
        this.isshowads = isshowads;
    }
}
