// Stand-in for EasyImage's MediaFile (pl.aprilapps.easyphotopicker, not served by Maven Central):
// a picked image copied into the app's storage.
package pl.aprilapps.easyphotopicker;

import java.io.File;

public class MediaFile {
    private final File file;

    /**
     * Unlike EasyImage's MediaFile, this stub holds no Uri.
     */
    public MediaFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
