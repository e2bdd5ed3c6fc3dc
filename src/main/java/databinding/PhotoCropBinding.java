/*
 * Inflates the crop screen's layout and looks up its views once by id, so callers reach them as
 * fields; the toolbar's two views are looked up from the same root and grouped in a nested class.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skyphotoeditor.valentinedayphotoframes.R;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * View binding of the photo_crop layout (the crop screen), written by hand: its field names are
 * not those a generator would derive from the ids.
 */
public final class PhotoCropBinding {
    private final View rootView;
    public final View progressLayout;
    public final CropImageView cropImageView;
    public final RecyclerView ratioRecyclerView;
    public final RelativeLayout rotateLeftLayout;
    public final RelativeLayout rotateRightLayout;
    public final RelativeLayout flipVerticalLayout;
    public final RelativeLayout flipHorizontalLayout;
    public final ToolbarBinding toolbar;

    private PhotoCropBinding(View rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id the layout lacks, so a field can end up null without
        // any error here.
        this.progressLayout = rootView.findViewById(R.id.progressLayout);
        this.cropImageView = rootView.findViewById(R.id.cropImageView);
        this.ratioRecyclerView = rootView.findViewById(R.id.ratioRecyclerView);
        // The rotate and flip ids do not follow the field names; keep this mapping in step when
        // the layout changes.
        this.rotateLeftLayout = rootView.findViewById(R.id.relativeLayoutRotate);
        this.rotateRightLayout = rootView.findViewById(R.id.relativeLayouRotate90);
        this.flipVerticalLayout = rootView.findViewById(R.id.relativeLayoutVFlip);
        this.flipHorizontalLayout = rootView.findViewById(R.id.relativeLayoutHFlip);
        this.toolbar = new ToolbarBinding(rootView);
    }

    public static PhotoCropBinding inflate(LayoutInflater inflater) {
        // With a null parent the root's layout parameters are not resolved against a container;
        // the caller attaches getRoot(), for example with setContentView.
        return new PhotoCropBinding(inflater.inflate(R.layout.photo_crop, null, false));
    }

    public View getRoot() {
        return this.rootView;
    }

    /** The top bar: close and save. */
    public static final class ToolbarBinding {
        public final TextView saveLayout;
        public final TextView closeIcon;

        private ToolbarBinding(View rootView) {
            // Searches the whole screen root, not a toolbar view of its own.
            this.saveLayout = rootView.findViewById(R.id.ll_e_save);
            this.closeIcon = rootView.findViewById(R.id.close_e_icon);
        }
    }
}
