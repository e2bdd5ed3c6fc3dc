// Stand-in for EasyImage's ChooserType (pl.aprilapps.easyphotopicker, not served by Maven Central).
package pl.aprilapps.easyphotopicker;

public enum ChooserType {
    CAMERA_AND_GALLERY
}
