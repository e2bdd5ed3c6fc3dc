package com.belbetec.valentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skyphotoeditor.valentinedayphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCropActivityTest {

    /** Opens the crop screen on a 400 x 300 photo, red on the left half and blue on the right. */
    private static PhotoCropActivity openOnPhoto() throws Exception {
        // The left half (x 0..199) is red and the right half (x 200..399) is blue, so the colours
        // in a crop show which part of the photo was kept.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 200; x < 400; x++) for (int y = 0; y < 300; y++) photo.setPixel(x, y, Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCropActivity.class)
                .putExtra("imageUri", Uri.fromFile(file));
        PhotoCropActivity activity = Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().get();
        // The photo loads while the progress layout is showing, so callers only get the activity
        // once that layout is GONE and the photo is ready.
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.progressLayout).getVisibility() == View.GONE));
        return activity;
    }

    private static Bitmap save(PhotoCropActivity activity) {
        activity.findViewById(R.id.ll_e_save).performClick();
        assertTrue(TestSupport.idleUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The cropped bitmap is passed back through the application under "cutcrop", not in the
        // result intent.
        return ValentineFrameApplication.getInstance().getBitmap("cutcrop");
    }

    private static void pickRatio(PhotoCropActivity activity, int position) {
        RecyclerView ratios = activity.findViewById(R.id.ratioRecyclerView);
        ratios.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void fixedRatioCropIsStoredAndReturnsOk() throws Exception {
        PhotoCropActivity activity = openOnPhoto();
        // 4:5 at the photo's full height of 300 gives 300 * 4 / 5 = 240 wide, which is the size
        // asserted below.
        pickRatio(activity, 2); // 4:5
        Bitmap cropped = save(activity);
        assertEquals(240, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(10, 150));
        assertEquals(Color.BLUE, cropped.getPixel(230, 150));
    }

    @Test
    public void rotateTurnsThePhotoBeforeTheCrop() throws Exception {
        PhotoCropActivity activity = openOnPhoto();
        // After a 90 degree turn the 400 x 300 photo becomes 300 x 400. The asserts below expect
        // red on top, which means the turn is clockwise.
        activity.findViewById(R.id.relativeLayouRotate90).performClick();
        Bitmap cropped = save(activity);
        assertEquals(300, cropped.getWidth());
        assertEquals(400, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(150, 10));
        assertEquals(Color.BLUE, cropped.getPixel(150, 390));
    }

    @Test
    public void anImageThatCannotBeReadShowsImageNotFound() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCropActivity.class)
                .putExtra("imageUri", Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png")));
        Robolectric.buildActivity(PhotoCropActivity.class, intent).setup();
        assertTrue(TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null));
        // The toast has its own layout, so its text is read from txt_message and not from the
        // toast itself.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.txt_message);
        assertEquals("Image not found", message.getText().toString());
    }

    @Test
    public void closeReturnsCanceled() throws Exception {
        PhotoCropActivity activity = openOnPhoto();
        activity.findViewById(R.id.close_e_icon).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
