/*
 * Exercises the photo blend screen, where a cropped photo becomes a feathered layer over a frame
 * image. open() stores a 200×300 green photo under "cutcrop" before building the activity. The
 * helpers read state straight from the view tree: layer() picks a photo layer inside relSave,
 * shown() gets its bitmap, and frameColor() and assetColor() compare frames by one sampled pixel.
 * Tests cover the edge and alpha bars, the frame strip, adding a second photo through the picker
 * and crop screens, saving to the editor, online frames behind a rewarded video and the exit
 * dialog.
 */
package com.belbetec.valentine.valentinephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetec.valentine.AppPreferences;
import com.belbetec.valentine.AppUtils;
import com.belbetec.valentine.PhotoCropActivity;
import com.belbetec.valentine.TestSupport;
import com.belbetec.valentine.ValentineFrameApplication;
import com.belbetec.valentine.photoeditor.PhotoEditorActivity;
import com.skyphotoeditor.valentinedayphotoframes.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValentineBlendActivityTest {

    @After
    public void forgetTree() {
        System.clearProperty("firebase.database.file");
    }

    /** Opens the screen as the Create tab does, after the crop screen stored a solid green photo. */
    private static ValentineBlendActivity open() {
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        ValentineFrameApplication.getInstance().saveBitmap("cutcrop", photo);
        // setup() runs create, start and resume; the extra idle lets work posted to the main
        // looper finish before the test reads views.
        ValentineBlendActivity activity = Robolectric.buildActivity(ValentineBlendActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ViewGroup layer(ValentineBlendActivity activity, int index) {
        // Layer index 0 is child 1 of relSave, so child 0 is not a layer; layer(activity, 1) is
        // child 2.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.relSave)).getChildAt(index + 1);
    }

    private static Bitmap shown(ViewGroup layer) {
        // Child 1 of a layer is the ImageView showing that layer's bitmap, and its drawable is
        // expected to be a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) layer.getChildAt(1)).getDrawable()).getBitmap();
    }

    private static int assetColor(String path) {
        // Frames are compared by the asset's top-left pixel only.
        return AppUtils.loadAssetBitmap(RuntimeEnvironment.getApplication(), path).getPixel(0, 0);
    }

    private static int frameColor(ValentineBlendActivity activity) {
        ImageView frame = activity.findViewById(R.id.frameImage);
        // Pixel (5, 5) of the frame view's bitmap is the sample compared with an asset's corner
        // pixel.
        return ((BitmapDrawable) frame.getDrawable()).getBitmap().getPixel(5, 5);
    }

    @Test
    public void opensFeatheredOnTheFirstFrameAndTheBarsAndStripActOnIt() {
        ValentineBlendActivity activity = open();
        // The screen opens on bg/1.webp.
        assertEquals(assetColor("bg/1.webp"), frameColor(activity));
        Bitmap first = shown(layer(activity, 0));
        int middle = first.getHeight() / 2;
        // Feathering fades the edges: the leftmost pixel of the middle row is more transparent
        // than the centre, and even 5 px in is not fully opaque.
        assertTrue(Color.alpha(first.getPixel(0, middle)) < Color.alpha(first.getPixel(first.getWidth() / 2, middle)));
        assertTrue(Color.alpha(first.getPixel(5, middle)) < 255);

        SeekBar edge = activity.findViewById(R.id.opacitySeekbar);
        // At progress 1 of the edge bar the pixel 5 px in is opaque again; shown() is read fresh
        // after the change.
        edge.setProgress(1);
        assertEquals(255, Color.alpha(shown(layer(activity, 0)).getPixel(5, middle)));
        SeekBar alpha = activity.findViewById(R.id.borderSeekbar);
        alpha.setProgress(100);
        // This reading and the 55 at progress 200 further down both fit image alpha = 255 −
        // progress, here 255 − 100 = 155.
        assertEquals(155, ((ImageView) layer(activity, 0).getChildAt(1)).getImageAlpha());

        RecyclerView strip = activity.findViewById(R.id.rvControl);
        // Position 3 of the control strip switches the frame to bg/2.webp.
        strip.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(assetColor("bg/2.webp"), frameColor(activity));
    }

    @Test
    public void withNoPhotoTheEdgeBarAtZeroAsksForATouch() {
        // Clearing the stored bitmaps and the static originalBitmap makes the screen open with no
        // photo at all.
        ValentineFrameApplication.getInstance().clearBitmaps();
        ValentineBlendActivity.originalBitmap = null;
        ValentineBlendActivity activity = Robolectric.buildActivity(ValentineBlendActivity.class).setup().get();
        SeekBar edge = activity.findViewById(R.id.opacitySeekbar);
        // A SeekBar reports a change only when the value differs, so moving to 10 first makes the
        // move to 0 a real change.
        edge.setProgress(10);
        edge.setProgress(0);
        assertEquals(activity.getString(R.string.touch_image), ShadowToast.getTextOfLatestToast());
        // With no photo, the bar at 0 shows the touch_image toast and is then disabled.
        assertFalse(edge.isEnabled());
    }

    @Test
    public void addedPhotoBecomesALayerAndTouchingTheFirstSelectsItAgain() throws Exception {
        ValentineBlendActivity activity = open();
        // The add-photo menu item first asks for an image through ACTION_GET_CONTENT.
        shadowOf(activity).clickMenuItem(R.id.txtaddphto);
        ShadowLooper.idleMainLooper();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Returning a content URI from the picker makes the activity start PhotoCropActivity for a
        // result.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));
        ShadowLooper.idleMainLooper();
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoCropActivity.class.getName(), crop.intent.getComponent().getClassName());

        Bitmap second = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        second.eraseColor(Color.BLUE);
        // The crop result carries no data, so the new blue photo goes under the same "cutcrop" key
        // before RESULT_OK is delivered; the new layer at index 1 shows it.
        ValentineFrameApplication.getInstance().saveBitmap("cutcrop", second);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        Bitmap added = shown(layer(activity, 1));
        assertEquals(Color.BLUE, added.getPixel(added.getWidth() / 2, added.getHeight() / 2));

        long now = SystemClock.uptimeMillis();
        // A touch down at (10, 10) on the first layer selects it again, so the alpha bar acts on
        // it rather than on the newly added layer.
        layer(activity, 0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ((SeekBar) activity.findViewById(R.id.borderSeekbar)).setProgress(200);
        // 255 − 200 = 55 on the touched layer, while layer 1 keeps 230.
        assertEquals(55, ((ImageView) layer(activity, 0).getChildAt(1)).getImageAlpha());
        assertEquals(230, ((ImageView) layer(activity, 1).getChildAt(1)).getImageAlpha());
    }

    @Test
    public void nextStoresTheCanvasAndStartsTheEditor() {
        ValentineBlendActivity activity = open();
        // The stored bitmap is read only once the editor start is seen, since saving may finish
        // after the click returns.
        shadowOf(activity).clickMenuItem(R.id.txtNext);
        assertTrue(TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The saved picture has the canvas's exact size, and its corner shows the bg/1.webp frame.
        Bitmap created = ValentineFrameApplication.getInstance().getBitmap(AppUtils.createdPicFolder);
        ViewGroup canvas = activity.findViewById(R.id.relSave);
        assertEquals(canvas.getWidth(), created.getWidth());
        assertEquals(canvas.getHeight(), created.getHeight());
        assertEquals(assetColor("bg/1.webp"), created.getPixel(0, 0));
    }

    @Test
    public void aFreeOnlineFrameIsAppliedAndALockedOneStaysLocked() throws Exception {
        Bitmap online = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        // Solid fill stored as lossless PNG, so the frame's sampled pixel can be compared exactly.
        online.eraseColor(0xFF3949AB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        online.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.files.put("/a1.png", png.toByteArray());
            File tree = File.createTempFile("database", ".json");
            tree.deleteOnExit();
            // a1 is free (isshowads 0) and b1 needs a rewarded video (isshowads 1); both point at
            // the same image and have empty thumbnail URLs.
            Files.write(tree.toPath(), ("{\"ValentineBlend\":{"
                    + "\"a1\":{\"fid\":\"a1\",\"fimgurl\":\"" + server.url("/a1.png") + "\",\"fthumburl\":\"\",\"isshowads\":0},"
                    + "\"b1\":{\"fid\":\"b1\",\"fimgurl\":\"" + server.url("/a1.png") + "\",\"fthumburl\":\"\",\"isshowads\":1}}}").getBytes());
            System.setProperty("firebase.database.file", tree.getPath());
            ValentineBlendActivity activity = open();
            RecyclerView strip = activity.findViewById(R.id.rvControl);
            // Position 0 of the control strip opens the online frame list; the wait below makes
            // sure both rows are bound.
            strip.findViewHolderForAdapterPosition(0).itemView.performClick();
            RecyclerView list = activity.findViewById(R.id.onlinemRecycleview);
            assertTrue(TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null));

            // Newest first: the locked b1, then the free a1.
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivImage).performClick();
            activity.findViewById(R.id.llwatchvideo).performClick();
            // A second of idling runs the ad loader's posted failure, leaving b1 locked: no
            // preference is stored, the row keeps view type 1 and the frame is still bg/1.webp.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertFalse(AppPreferences.getBoolean(activity, "b1"));
            assertEquals(1, list.getAdapter().getItemViewType(0));
            assertEquals(assetColor("bg/1.webp"), frameColor(activity));

            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivImage).performClick();
            // Applying a1 downloads its image, so the frame colour is polled until it matches.
            assertTrue(TestSupport.idleUntil(() -> frameColor(activity) == 0xFF3949AB));
        }
    }

    @Test
    public void backAsksBeforeLeaving() {
        ValentineBlendActivity activity = open();
        // Back is answered with an AlertDialog, and the activity keeps running until the positive
        // button is pressed.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
