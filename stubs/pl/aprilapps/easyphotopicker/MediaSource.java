// Stand-in for EasyImage's MediaSource (pl.aprilapps.easyphotopicker, not served by Maven Central).
package pl.aprilapps.easyphotopicker;

public enum MediaSource {
    /**
     * EasyImage also defines camera, documents and chooser sources.
     */
    GALLERY
}
