/*
 * Runs GalleryActivity against a content provider registered under the media authority. The
 * provider serves a static list of image rows, answering only a query by folder name. One test
 * checks that only images in one folder are listed and that a tap starts SaveActivity with that
 * image's content URI and a creation flag. The other checks that an empty result shows the
 * not-available message. The open helper refills the rows and registers the provider before
 * building each activity.
 */
package com.belbetec.valentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.skyphotoeditor.valentinedayphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /** Plays the system's media provider: images with their folder (bucket), answering by folder. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so the test fills the rows and the provider instance Robolectric creates reads
         * the same list. open clears it first, so each test starts from its own rows.
         */
        static final List<Object[]> images = new ArrayList<>();
        /**
         * Order of the values in each image row; index 4 is the folder (bucket) that queries
         * filter on.
         */
        private static final String[] COLUMNS = {"_id", "date_modified", "_data", "_display_name", "bucket_display_name"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] image : images) {
                // A row is returned only when the selection is exactly "bucket_display_name =?"
                // and its folder equals args[0]. Any other selection gives an empty cursor.
                if (!selection.equals("bucket_display_name =?") || !image[4].equals(args[0])) continue;
                Object[] row = new Object[projection.length];
                // Values are placed in the order of the requested projection. A projection of
                // {"_id", "_data"} gives {11L, "/Pictures/ValentinePhotoFrame/a.jpg"} for the
                // first row.
                for (int i = 0; i < projection.length; i++) row[i] = image[Arrays.asList(COLUMNS).indexOf(projection[i])];
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static GalleryActivity open(Object[]... images) {
        MediaProvider.images.clear();
        MediaProvider.images.addAll(Arrays.asList(images));
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Creating the provider with this info registers it under the media authority before the
        // activity's query runs.
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
        return Robolectric.buildActivity(GalleryActivity.class).setup().get();
    }

    @Test
    public void listsTheSavedImagesAndOpensOne() {
        GalleryActivity activity = open(
                new Object[]{11L, 1700000000L, "/Pictures/ValentinePhotoFrame/a.jpg", "a.jpg", "ValentinePhotoFrame"},
                new Object[]{12L, 1700000500L, "/Pictures/ValentinePhotoFrame/b.jpg", "b.jpg", "ValentinePhotoFrame"},
                new Object[]{13L, 1700000900L, "/DCIM/Camera/c.jpg", "c.jpg", "Camera"});
        RecyclerView list = activity.findViewById(R.id.rv_gallery);
        // Two of the three rows are in the ValentinePhotoFrame folder; the Camera image is left
        // out. The message view is gone because images were found.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.txtnotavailable).getVisibility());

        // A view holder exists only after the list has been laid out, so the main looper is idled
        // until position 0 is bound.
        assertTrue(TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.galleryimage).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), started.getComponent().getClassName());
        // Position 0 holds id 12, not 11, so the list does not follow the provider's row order.
        // The extra is the image collection URI with "12" appended.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "12"), started.getParcelableExtra("CreatedPic"));
        assertTrue(started.getBooleanExtra("fromCreation", false));
    }

    @Test
    public void noSavedImagesShowsTheMessage() {
        // The only image is in the Camera folder, so the folder query returns no rows.
        GalleryActivity activity = open(new Object[]{13L, 1700000900L, "/DCIM/Camera/c.jpg", "c.jpg", "Camera"});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtnotavailable).getVisibility());
    }
}
