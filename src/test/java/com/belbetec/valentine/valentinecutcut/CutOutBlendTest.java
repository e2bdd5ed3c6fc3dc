/*
 * Drives the cut-out blend screen end to end under Robolectric with native graphics, so bitmaps
 * hold real pixels. Before every test, the @Before method stores a 40×40 grey cut-out. Each test
 * then calls open() itself, which lets the online test point the database at a temporary JSON file
 * before the activity starts. Helpers wait for layout and for list rows to bind before clicking,
 * and mix() predicts an alpha-composited channel for the saved-picture check.
 */
package com.belbetec.valentine.valentinecutcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetec.valentine.AppPreferences;
import com.belbetec.valentine.TestSupport;
import com.belbetec.valentine.ValentineFrameApplication;
import com.belbetec.valentine.photoeditor.PhotoEditorActivity;
import com.google.android.material.tabs.TabLayout;
import com.skyphotoeditor.valentinedayphotoframes.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** A grey square cut-out over the bundled and online backgrounds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutOutBlendTest {
    /**
     * Opaque grey with 0x80 in each colour channel; that 128 is the factor used in the Multiply
     * check below.
     */
    private static final int GREY = 0xFF808080;
    private CutOutBlend activity;

    /**
     * Runs ahead of open(), so the cut-out is already in the application's bitmap store under the
     * key "CutCut" when the activity is built.
     */
    @Before
    public void openWithCutOut() {
        Bitmap cutOut = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(GREY);
        ValentineFrameApplication.getInstance().saveBitmap("CutCut", cutOut);
    }

    @After
    public void forgetTree() {
        // Only the online test sets this property; clearing it after every test keeps its tree out
        // of the next test and does nothing when it was never set.
        System.clearProperty("firebase.database.file");
    }

    /**
     * Builds and resumes the activity, then waits until the rlMainTop canvas has no pending layout
     * so its size is settled before any tap or pixel read; the idleUntil result is ignored here.
     */
    private void open() {
        activity = Robolectric.buildActivity(CutOutBlend.class).setup().get();
        TestSupport.idleUntil(() -> false == activity.findViewById(R.id.rlMainTop).isLayoutRequested());
    }

    /**
     * Rows bind only after the RecyclerView lays out, so the holder may be null at first;
     * asserting the wait turns a missing row into a clear failure instead of a
     * NullPointerException on the click.
     */
    private void tap(int recycler, int position) {
        RecyclerView list = activity.findViewById(recycler);
        assertTrue(TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Source-over mix of one 0–255 channel: for example blended 64, background 200 and alpha 0.5
     * give round(32 + 100) = 132.
     */
    private static int mix(int blended, int background, float alpha) {
        return Math.round(blended * alpha + background * (1 - alpha));
    }

    @Test
    public void assetBackgroundBlendModeAndOpacityMakeTheSavedPicture() {
        open();
        // Position 3 of the control strip selects the bg/2.webp background; tab 2 then picks the
        // blend mode and progress 50 the opacity.
        tap(R.id.rvControl, 3);
        ((TabLayout) activity.findViewById(R.id.tab_effect)).getTabAt(2).select();
        ((SeekBar) activity.findViewById(R.id.effect_Seek)).setProgress(50);
        // The blend and opacity changes can request layout again, so wait once more before saving.
        TestSupport.idleUntil(() -> false == activity.findViewById(R.id.rlMainTop).isLayoutRequested());
        shadowOf(activity).clickMenuItem(R.id.txtSave);
        // Saving ends by starting PhotoEditorActivity, and by then the result is stored under
        // "CreatedPic" for the lines below.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(PhotoEditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Bitmap saved = ValentineFrameApplication.getInstance().getBitmap("CreatedPic");
        int background = 0xFFEF5350; // bg/2.webp
        // The corner lies outside the centred cut-out, so it must show the untouched background.
        assertEquals(background, saved.getPixel(1, 1));
        // Multiply at 50 %: half the product of cut-out and background over the background.
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // The test expects opacity progress 50 to become alpha 128 of 255, which is half of 255
        // rounded up; the tolerance of 2 per channel absorbs rounding in the blend.
        float alpha = 128 / 255f;
        // A background channel R becomes R·128/255 under Multiply, then mix() lays that over R at
        // alpha 128/255; green is checked the same way.
        assertEquals(mix(Color.red(background) * 128 / 255, Color.red(background), alpha), Color.red(centre), 2);
        assertEquals(mix(Color.green(background) * 128 / 255, Color.green(background), alpha), Color.green(centre), 2);
    }

    @Test
    public void onlineBackgroundsLoadAndALockedOneStaysLocked() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            // A 100×50 image, so applying it gives a recognisable 2:1 canvas.
            Bitmap wide = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
            wide.eraseColor(Color.YELLOW);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            wide.compress(Bitmap.CompressFormat.PNG, 100, png);
            server.files.put("/wide.png", png.toByteArray());
            File tree = File.createTempFile("database", ".json");
            tree.deleteOnExit();
            // Both entries use one image URL for the full image and the thumbnail; isshowads 0
            // marks b1 free and 1 marks b2 as needing a rewarded video.
            Files.write(tree.toPath(), ("{\"ValentineBlend\":{"
                    + "\"b1\":{\"fid\":\"b1\",\"fimgurl\":\"" + server.url("/wide.png") + "\",\"fthumburl\":\"" + server.url("/wide.png") + "\",\"isshowads\":0},"
                    + "\"b2\":{\"fid\":\"b2\",\"fimgurl\":\"" + server.url("/wide.png") + "\",\"fthumburl\":\"" + server.url("/wide.png") + "\",\"isshowads\":1}}}").getBytes());
            // Set before open() so the activity's database reads come from this file.
            System.setProperty("firebase.database.file", tree.getPath());
            open();
            // Position 0 of the control strip opens the online background grid.
            tap(R.id.rvControl, 0);

            // Newest first: b2 is locked; watching a video with no ad to show leaves it locked.
            RecyclerView grid = activity.findViewById(R.id.onlinemRecycleview);
            assertTrue(TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2));
            tap(R.id.onlinemRecycleview, 0);
            // AdLoader.loadAd posts a "No fill." failure to the main looper, so idling runs that
            // failure instead of a reward.
            activity.findViewById(R.id.llwatchvideo).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The test reads view type 1 at position 0 as the locked row, and that row is
            // unchanged after the failed video.
            assertEquals(1, grid.getAdapter().getItemViewType(0));
            // No unlock is recorded in AppPreferences under b2's fid.
            assertFalse(AppPreferences.getBoolean(RuntimeEnvironment.getApplication(), "b2"));

            // The free one becomes the background: the canvas takes its 2:1 shape.
            RecyclerView.ViewHolder free = grid.findViewHolderForAdapterPosition(1);
            free.itemView.findViewById(R.id.ivImage).performClick();
            RelativeLayout.LayoutParams canvas = (RelativeLayout.LayoutParams) activity.findViewById(R.id.rlMainTop).getLayoutParams();
            // The 100×50 image gives width == 2 × height once the canvas relayouts.
            assertTrue(TestSupport.idleUntil(() -> canvas.width == 2 * canvas.height));
        }
    }
}
