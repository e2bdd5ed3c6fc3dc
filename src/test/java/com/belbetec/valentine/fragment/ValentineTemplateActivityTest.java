/*
 * Robolectric tests of ValentineTemplateActivity, each started from a template folder written by
 * writeTemplate under the template root that setUp gives the application. setUp also saves a 20 x
 * 10 half-red, half-green bitmap as "CutCut", which fills the user slot. The tests read pixels
 * from the StickerView after draw renders it at frame size. They also read the "CreatedPic" bitmap
 * that saving stores. Remote templates come from a TestSupport.Server zip listed in a JSON file
 * named by "firebase.database.file". The download service is bound before the activity starts, so
 * the download callbacks arrive.
 */
package com.belbetec.valentine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetec.valentine.AppPreferences;
import com.belbetec.valentine.TestSupport;
import com.belbetec.valentine.ValentineFrameApplication;
import com.belbetec.valentine.model.Data;
import com.belbetec.valentine.photoeditor.PhotoEditorActivity;
import com.google.gson.Gson;
import com.skyphotoeditor.valentinedayphotoframes.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.editor.fragments.AppPrefs;

/**
 * The template screen as the cut-out screen opens it, on a 320 x 470 px screen: the frame is
 * 320 x 320, the user slot is the cut-out (left half red, right half green) at half size in the
 * top-left corner (0..160 x 0..80), a fixed yellow band lies across the bottom (y 240..320), and
 * the background fills the rest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class ValentineTemplateActivityTest {
    private ValentineFrameApplication app;
    private File root;

    @Before
    public void setUp() {
        app = ValentineFrameApplication.getInstance();
        AppPrefs.initPrefs(app);
        AppPreferences.init(app);
        // Templates sit at root/ValentineTemplate/<id>/<id>, and writeTemplate builds that path.
        root = new File(app.getFilesDir(), "templates");
        app.setTemplatePath(root.getPath());
        int[] pixels = new int[20 * 10];
        for (int i = 0; i < pixels.length; i++) {
            // The bitmap is 20 wide and row-major, so i % 20 is the column: columns 0..9 are red
            // and 10..19 are green, which gives a left half and a right half.
            pixels[i] = i % 20 < 10 ? Color.RED : Color.GREEN;
        }
        app.saveBitmap("CutCut", Bitmap.createBitmap(pixels, 20, 10, Bitmap.Config.ARGB_8888));
    }

    @After
    public void tearDown() {
        // Only the download tests set this property, and clearing it stops them from changing
        // later tests.
        System.clearProperty("firebase.database.file");
    }

    @Test
    public void composesTheCutOutInItsSlotAndSaveOpensTheEditor() {
        // isads 0 makes the template free, so saving is not gated.
        ValentineTemplateActivity activity = start(writeTemplate("t1", Color.BLUE), 0);
        Bitmap shown = draw(stickerView(activity));
        // Against the layout in the class comment: (40, 40) and (120, 40) fall in the slot's left
        // and right halves, (240, 160) in the background, and (160, 300) in the band.
        assertEquals(Color.RED, shown.getPixel(40, 40));
        assertEquals(Color.GREEN, shown.getPixel(120, 40));
        assertEquals(Color.BLUE, shown.getPixel(240, 160));
        assertEquals(Color.YELLOW, shown.getPixel(160, 300));

        activity.findViewById(R.id.ll_save).performClick();
        // Saving finishes asynchronously, so the test polls until the editor intent appears.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(PhotoEditorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap saved = app.getBitmap("CreatedPic");
        // The saved picture is the full 320 px frame, with the slot and band in the same places as
        // on screen.
        assertEquals(320, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(40, 40));
        assertEquals(Color.YELLOW, saved.getPixel(160, 300));
    }

    @Test
    public void flipIconMirrorsThePhotoInItsSlot() {
        StickerView view = stickerView(start(writeTemplate("t1", Color.BLUE), 0));
        // The view is drawn once before the tap, as it would be on screen, and the result of this
        // draw is discarded.
        draw(view);
        // A down and up at (160, 2), the slot's top-right corner, tap its flip icon.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 2, 0));
        Bitmap shown = draw(view);
        // After the flip the halves trade places: green on the left and red on the right.
        assertEquals(Color.GREEN, shown.getPixel(40, 40));
        assertEquals(Color.RED, shown.getPixel(120, 40));
    }

    @Test
    public void aBackgroundBlendedOverThePhotoDrawsWithNoPhotoLayerAndNoBackgroundBitmap() throws Exception {
        File dir = writeTemplate("t1", Color.BLUE);
        // This config has background type 1 with an overlay at process 100, and a user layer with
        // the identity matrix.
        String config = "{\"background\":{\"name\":\"bg.png\",\"type\":1,\"overlay\":{\"type\":0,\"process\":100}},"
                + "\"foreground\":[{\"name\":\"user\",\"sticker_type\":0,\"lock\":0,\"color\":0,\"matrix\":[1,0,0,0,1,0,0,0,1]}]}";
        Files.write(new File(dir, "config.json").toPath(), config.getBytes());
        ValentineTemplateActivity activity = start(dir, 0);
        // In the activity the blended background covers the photo, so blue shows where red would
        // otherwise be.
        assertEquals(Color.BLUE, draw(stickerView(activity)).getPixel(40, 40));
        Data data = new Gson().fromJson(config, Data.class);
        // Built directly with an empty bitmap map, the view has neither a photo nor a background
        // image. It still draws, and leaves the pixel transparent.
        assertEquals(Color.TRANSPARENT, draw(new StickerView(activity, activity, new HashMap<>(), data)).getPixel(40, 40));
    }

    @Test
    public void tappedTemplateIsDownloadedExtractedAndShown() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (Map.Entry<String, byte[]> file : template(Color.GREEN).entrySet()) {
                    // Every entry sits under "t2/", the folder the archive unpacks into.
                    out.putNextEntry(new ZipEntry("t2/" + file.getKey()));
                    out.write(file.getValue());
                }
            }
            server.files.put("/t2.zip", zip.toByteArray());
            File db = new File(app.getFilesDir(), "db.json");
            // One free template, t2, is listed under ValentineTemplate/Valentine with the server
            // URL of the zip.
            Files.write(db.toPath(), ("{\"ValentineTemplate\":{\"Valentine\":{\"t2\":{\"id\":\"t2\",\"isads\":0,"
                    + "\"url\":\"" + server.url("/t2.zip") + "\"}}}}").getBytes());
            System.setProperty("firebase.database.file", db.getPath());
            // The service is bound before the activity starts, so the download's progress and
            // completion reach it.
            TestSupport.bindDownloadService();
            ValentineTemplateActivity activity = start(writeTemplate("t1", Color.BLUE), 0);

            RecyclerView strip = activity.findViewById(R.id.rvoverlayimage);
            // The strip shows exactly the one listed template.
            assertTrue(TestSupport.idleUntil(() -> strip.getChildCount() == 1));
            strip.getChildAt(0).findViewById(R.id.ivImage).performClick();
            // The green background proves that the template was downloaded, unpacked and loaded.
            // The poll allows for the network and extraction time.
            assertTrue(TestSupport.idleUntil(() -> draw(stickerView(activity)).getPixel(240, 160) == Color.GREEN));
            // The new template keeps the cut-out in its slot.
            assertEquals(Color.RED, draw(stickerView(activity)).getPixel(40, 40));
            // The progress dialog shown during the download is closed at the end.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        }
    }

    @Test
    public void aCorruptTemplateArchiveClosesTheProgressDialog() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            // The body starts with "PK" but is not a valid archive, so extraction fails.
            server.files.put("/bad.zip", "PK not a zip".getBytes());
            File db = new File(app.getFilesDir(), "db.json");
            Files.write(db.toPath(), ("{\"ValentineTemplate\":{\"Valentine\":{\"z1\":{\"id\":\"z1\",\"isads\":0,\"url\":\"$\"},"
                    + "\"z2\":{\"id\":\"z2\",\"isads\":0,\"url\":\"$\"}}}}").replace("$", server.url("/bad.zip")).getBytes());
            System.setProperty("firebase.database.file", db.getPath());
            TestSupport.bindDownloadService();
            ValentineTemplateActivity activity = start(writeTemplate("t1", Color.BLUE), 0);
            RecyclerView strip = activity.findViewById(R.id.rvoverlayimage);
            assertTrue(TestSupport.idleUntil(() -> strip.getChildCount() == 2));
            for (int i = 0; i < 2; i++) {
                // The first tap uses the default extractor and the second uses the 7-Zip path, so
                // both error paths are covered.
                ValentineFrameApplication.useP7Zip = i == 1;
                strip.getChildAt(i).findViewById(R.id.ivImage).performClick();
                // The dialog is shown as soon as the user taps.
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                // Each failure must close its dialog, or it would stay on screen.
                assertTrue(TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
            }
        } finally {
            // The flag is static, so it is reset even when an assertion fails, so that later tests
            // use the default extractor.
            ValentineFrameApplication.useP7Zip = false;
        }
    }

    @Test
    public void premiumTemplateStaysLockedWithoutAReward() {
        // isads 1 marks the template as premium.
        ValentineTemplateActivity activity = start(writeTemplate("t1", Color.BLUE), 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ic_purchase).getVisibility());

        activity.findViewById(R.id.ll_save).performClick();
        // In the test no rewarded ad ever completes, so watching the video grants nothing.
        activity.findViewById(R.id.llwatchvideo).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        activity.findViewById(R.id.ll_save).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        // With no reward, the template stays locked, no picture is saved and the editor is not
        // opened.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ic_purchase).getVisibility());
        assertNull(app.getBitmap("CreatedPic"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private ValentineTemplateActivity start(File template, long isads) {
        Intent intent = new Intent(app, ValentineTemplateActivity.class)
                .putExtra("filePath", template.getPath()).putExtra("isads", isads);
        return Robolectric.buildActivity(ValentineTemplateActivity.class, intent).setup().get();
    }

    private static StickerView stickerView(ValentineTemplateActivity activity) {
        // The StickerView is the first child of the relSave frame.
        return (StickerView) ((FrameLayout) activity.findViewById(R.id.relSave)).getChildAt(0);
    }

    private static Bitmap draw(View view) {
        // The bitmap is 320 x 320, the frame's size, so anything the view draws outside the frame
        // is left out.
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private File writeTemplate(String id, int background) {
        File dir = new File(root, "ValentineTemplate/" + id + "/" + id);
        dir.mkdirs();
        try {
            for (Map.Entry<String, byte[]> file : template(background).entrySet()) {
                Files.write(new File(dir, file.getKey()).toPath(), file.getValue());
            }
        } catch (Exception e) {
            // A failed write is rethrown as an AssertionError, so callers need not declare
            // IOException.
            throw new AssertionError(e);
        }
        return dir;
    }

    /** config.json and its images: a 32 x 32 background, the user slot and a 32 x 8 band. */
    private static Map<String, byte[]> template(int background) {
        // A LinkedHashMap keeps the insertion order, so config.json is the first entry in the zip.
        Map<String, byte[]> files = new LinkedHashMap<>();
        String layer = "\"overlay\":{\"type\":0,\"process\":100},\"matrix\":";
        // Each matrix holds nine values in Android Matrix order. [0.5,0,0,0,0.5,0,…] halves the
        // user layer, and [1,0,0,0,1,240,…] moves the band down 240 px, where index 5 is the y
        // translation.
        files.put("config.json", ("{\"background\":{\"name\":\"bg.png\",\"type\":0},\"foreground\":["
                + "{\"name\":\"user\",\"sticker_type\":0,\"lock\":0,\"color\":0," + layer + "[0.5,0,0,0,0.5,0,0,0,1]},"
                + "{\"name\":\"band.png\",\"sticker_type\":1,\"lock\":1," + layer + "[1,0,0,0,1,240,0,0,1]}]}").getBytes());
        files.put("bg.png", png(32, 32, background));
        files.put("band.png", png(32, 8, Color.YELLOW));
        return files;
    }

    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Each image is a single solid colour, so any pixel inside it identifies the layer.
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
