/*
 * Plain data holder for one gallery entry: each field is set one at a time, with no constructor
 * arguments and no checks, so any field left unset stays null or, for the type, 0.
 */
package model;

import android.net.Uri;

/**
 * One saved image (type 2) or video (type 1) listed by the gallery screen.
 */
public class MediaItem {
    private String id;
    private String date;
    private Uri uri;
    private String name;
    private int type;

    public void setId(String id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Uri getUri() {
        return this.uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
