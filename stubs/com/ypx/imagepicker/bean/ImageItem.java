// Stand-in for YImagePicker's ImageItem (com.ypx.imagepicker, not served by Maven Central): one
// picked image, known by its content Uri.
package com.ypx.imagepicker.bean;

import android.net.Uri;

public class ImageItem {
    public String path;
    private String uriPath;

    public void setUriPath(String uriPath) {
        this.uriPath = uriPath;
    }

    public Uri getUri() {
        return uriPath == null ? null : Uri.parse(uriPath);
    }
}
