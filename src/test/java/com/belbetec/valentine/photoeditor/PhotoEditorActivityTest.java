/*
 * Robolectric tests that drive PhotoEditorActivity through its tool strip, effect and overlay
 * pages, sticker and text tools, flip, save and back key, judging most results by drawing a view
 * into a bitmap and reading its pixels. setUp points the application's effect, overlay and font
 * paths at cache directories, loads the test server with small PNGs, a frame and a font, and
 * writes a JSON database in which every URL names that server. Each test opens the editor through
 * open() or openOnFrame() and then acts through helpers such as tapTool, items, list and touch,
 * which idle the main looper after acting. Asynchronous work is polled with TestSupport.idleUntil.
 * MediaStoreProvider records the images the save path inserts, so their files and URIs can be
 * checked.
 */
package com.belbetec.valentine.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetec.valentine.AppUtils;
import com.belbetec.valentine.SaveActivity;
import com.belbetec.valentine.TestSupport;
import com.belbetec.valentine.ValentineFrameApplication;
import com.belbetec.valentine.photoeditor.adjust.AdjustFragment;
import com.belbetec.valentine.photoeditor.filter.FilterFragment;
import com.belbetec.valentine.photoeditor.model.BackgroundModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.editor.fragments.AppPrefs;
import app.editor.fragments.OverlayFragment;
import app.editor.fragments.OverlayFragment2;
import sticker.StickerView;
import text.TextSticker;

/** The photo editor, opened as the blend, frame, template and cut-out screens open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorActivityTest {
    /**
     * Mid grey, 128 in each colour channel, the photo open() saves; the blend expectations below
     * are computed against these 128s.
     */
    private static final int GRAY = 0xFF808080;

    /**
     * Built fresh in each setUp and closed in tearDown, so served files never carry over between
     * tests.
     */
    private TestSupport.Server server;
    private ValentineFrameApplication app;

    /**
     * Runs before every test, so each one starts from the same cache paths, served files and
     * database.
     */
    @Before
    public void setUp() throws Exception {
        app = (ValentineFrameApplication) RuntimeEnvironment.getApplication();
        // Downloads land in these cache directories; the font test later looks for the fetched
        // font file under the application's font folder.
        app.setEffectPath(AppUtils.getOrCreateCacheDir(app, AppUtils.effectPathKey));
        app.setOverlayPath(AppUtils.getOrCreateCacheDir(app, AppUtils.overlayPathKey));
        app.setFontPath(AppUtils.getOrCreateCacheDir(app, AppUtils.fontDirectoryKey));
        AppPrefs.initPrefs(app);
        TestSupport.bindDownloadService();
        server = new TestSupport.Server();
        // The red and blue 8×8 squares back the effect and overlay items; the 40×40 green one
        // backs the sticker and the font thumbnail.
        server.files.put("/red.png", png(solid(8, 8, Color.RED)));
        server.files.put("/blue.png", png(solid(8, 8, Color.BLUE)));
        server.files.put("/green.png", png(solid(40, 40, Color.GREEN)));
        server.files.put("/font.ttf", Files.readAllBytes(new File("src/main/assets/fonts/DejaVuSansMono.ttf").toPath()));
        // A magenta 40×40 frame whose inner square from 4 to 36 is erased by the CLEAR paint,
        // leaving a 4-pixel opaque border around a transparent window through which the photo
        // shows.
        Bitmap frame = solid(40, 40, Color.MAGENTA);
        new Canvas(frame).drawRect(4, 4, 36, 36, paint(Color.TRANSPARENT, true));
        server.files.put("/frame.png", png(frame));
        // Item template: the first %s is the id, the second is the file name used in url, %2$s
        // repeats that name for turl, and %d is isads; format(item, "e2", "blue", 1) gives url and
        // turl "$/blue.png" with isads 1.
        String item = "{\"id\":\"%s\",\"url\":\"$/%s.png\",\"turl\":\"$/%2$s.png\",\"isads\":%d,\"mode\":4}";
        // One effect category "glow" holds a free red item and a blue item with isads 1, one
        // overlay category "hearts" at opacity 50 holds a blue item, one sticker category has a
        // green image, and there is one font f1; every "$" becomes the server's base URL.
        String json = ("{\"ValentinePhotoEditor\":{"
                + "\"LightFx\":{\"Category\":{\"a\":{\"cat_name\":\"glow\",\"opacity\":100,\"order\":1,\"en\":\"Glow\"}},"
                + "\"glow\":{\"a\":" + String.format(item, "e1", "red", 0) + ",\"b\":" + String.format(item, "e2", "blue", 1) + "}},"
                + "\"Overlay\":{\"Category\":{\"a\":{\"cat_name\":\"hearts\",\"opacity\":50,\"order\":1,\"en\":\"Hearts\"}},"
                + "\"hearts\":{\"a\":" + String.format(item, "o1", "blue", 0) + "}},"
                + "\"Sticker\":{\"Category\":{\"a\":{\"cat_id\":\"love\",\"title\":\"Love\",\"image\":\"$/green.png\",\"order\":1}},"
                + "\"love\":{\"k1\":\"$/green.png\"}},"
                + "\"Font\":{\"a\":{\"id\":\"f1\",\"url\":\"$/font.ttf\",\"turl\":\"$/green.png\"}}}}").replace("$", server.url(""));
        // The database is written into the app cache and its path is published through a system
        // property, which tearDown clears so no later test reads a stale file.
        File db = new File(app.getCacheDir(), "db.json");
        Files.write(db.toPath(), json.getBytes("UTF-8"));
        System.setProperty("firebase.database.file", db.getPath());
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty("firebase.database.file");
    }

    /**
     * Pixel x 1 falls in the frame's opaque border, while a quarter and three quarters of the
     * width fall inside its window, over the photo's red and blue halves.
     */
    @Test
    public void opensOnADownloadedFrameWithThePhotoUnderIt() {
        Bitmap shown = draw(canvas(openOnFrame()));
        int y = shown.getHeight() / 2;
        assertEquals(Color.MAGENTA, shown.getPixel(1, y));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 4, y));
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() * 3 / 4, y));
    }

    @Test
    public void toolStripOpensFilterAndAdjust() {
        PhotoEditorActivity editor = open();
        // Seven tools; by the tests here, positions 0 to 6 open filter, adjust, text, stickers,
        // flip, effects and overlays.
        assertEquals(7, ((RecyclerView) editor.findViewById(R.id.rvPieceControl)).getAdapter().getItemCount());
        tapTool(editor, 0);
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment) instanceof FilterFragment);
        // Back closes the filter page first, so the adjust page can take the same fragment
        // container.
        editor.onBackPressed();
        tapTool(editor, 1);
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment) instanceof AdjustFragment);
    }

    @Test
    public void effectAndOverlayItemsAreBlendedOverThePhoto() {
        PhotoEditorActivity editor = open();
        tapTool(editor, 5);
        RecyclerView effects = items(editor, OverlayFragment.class);
        // Position 0 is the "none" item, so position 1 is the red e1; Screen gives 255 − (255 −
        // 255)(255 − 128)/255 = 255 for red and 255 − 255·127/255 = 128 for green and blue, hence
        // rgb(255, 128, 128).
        tapItem(effects, 1);
        // red in Screen mode over grey
        assertTrue(TestSupport.idleUntil(() -> centre(editor) == Color.rgb(255, 128, 128)));
        ((SeekBar) editor.findViewById(R.id.effect_Seek)).setProgress(0);
        // At strength zero the effect contributes nothing, and the photo's grey shows unchanged.
        assertEquals(GRAY, centre(editor));
        ((SeekBar) editor.findViewById(R.id.effect_Seek)).setProgress(100);
        // With strength back at 100, the third blend tab gives rgb(128, 0, 0), the result of
        // multiplying: 255·128/255 = 128 for red and 0 for green and blue.
        TabLayout blends = editor.findViewById(R.id.tab_effect);
        blends.selectTab(blends.getTabAt(2));
        assertEquals(Color.rgb(128, 0, 0), centre(editor));
        // Choosing the "none" item removes the effect altogether.
        tapItem(effects, 0);
        assertEquals(GRAY, centre(editor));

        // Back closes the effect page before the overlay page opens from tool 6.
        editor.onBackPressed();
        tapTool(editor, 6);
        // Screen of blue over grey is (128, 128, 255); at the category's opacity 50, blue becomes
        // 128 + (255 − 128)·0.5 = 191.5, hence the tolerance of 2, while red stays 128.
        tapItem(items(editor, OverlayFragment2.class), 1);
        // blue in Screen mode at the category's 50 % opacity
        assertTrue(TestSupport.idleUntil(() -> Color.red(centre(editor)) == 128 && Math.abs(Color.blue(centre(editor)) - 191) <= 2));
    }

    /**
     * A 200×100 photo gives a canvas twice as wide as tall; the pixels at x 1 and at width − 2
     * must carry the blended blue as well as the centre.
     */
    @Test
    public void anOverlayCoversAWideCanvasToItsEdges() {
        app.saveBitmap(AppUtils.createdPicFolder, solid(200, 100, GRAY));
        // Opened like open(), but with the wide photo already saved.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class).setup().get();
        idle();
        tapTool(editor, 6);
        tapItem(items(editor, OverlayFragment2.class), 1);
        assertTrue(TestSupport.idleUntil(() -> Math.abs(Color.blue(centre(editor)) - 191) <= 2));
        View view = canvas(editor);
        // the 8 x 8 overlay scaled to the canvas width covers its left and right edges too
        assertTrue(Math.abs(Color.blue(draw(view).getPixel(1, view.getHeight() / 2)) - 191) <= 2);
        assertTrue(Math.abs(Color.blue(draw(view).getPixel(view.getWidth() - 2, view.getHeight() / 2)) - 191) <= 2);
    }

    /**
     * Two cached items are stored under the hearts category's key, with an old fetch date under
     * that key plus "date"; the page must ignore them and fetch the list again.
     */
    @Test
    public void anOverlayListCachedADayAgoIsFetchedAgain() {
        ArrayList<BackgroundModel> cached = new ArrayList<>();
        cached.add(new BackgroundModel());
        cached.add(new BackgroundModel());
        AppPrefs.putObject(app, "ValentinePhotoEditor/Overlayhearts", cached);
        AppPrefs.putString(app, "ValentinePhotoEditor/Overlayhearts" + "date", "01 01 2020");
        PhotoEditorActivity editor = open();
        tapTool(editor, 6);
        RecyclerView overlays = items(editor, OverlayFragment2.class);
        // the "none" item and the one overlay in the database, not the two cached items
        assertEquals(2, overlays.getAdapter().getItemCount());
    }

    /**
     * Each pass taps the sticker tool and the first grid cell, then waits for one more child in
     * rlMainTop; child 0 is already there, so after two passes the stickers sit at indices 1 and
     * 2.
     */
    @Test
    public void stickersAreAddedFromTheGridMovedAndDeleted() {
        PhotoEditorActivity editor = open();
        ViewGroup canvas = editor.findViewById(R.id.rlMainTop);
        for (int i = 1; i <= 2; i++) {
            tapTool(editor, 3);
            RecyclerView grid = list(editor, R.id.rvSubCategory);
            grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivSubCategory).performClick();
            // Copied to a fresh local each pass because the lambda can capture only effectively
            // final values.
            int count = i + 1;
            assertTrue(TestSupport.idleUntil(() -> canvas.getChildCount() == count));
            idle();
        }
        StickerView first = (StickerView) canvas.getChildAt(1), second = (StickerView) canvas.getChildAt(2);
        float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
        // Both stickers start at the centre; this drag moves the one on top, the second, 100
        // pixels right.
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_MOVE, x + 100, y);
        touch(canvas, MotionEvent.ACTION_UP, x + 100, y);
        // A tap back at the centre now hits the first sticker and selects it, so its red delete
        // handle is drawn.
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_UP, x, y);
        // spot finds that handle's centre; touching it removes the first sticker, the second
        // shifts to index 1 and still draws green at its moved position.
        float[] delete = spot(first, Color.RED);
        touch(canvas, MotionEvent.ACTION_DOWN, delete[0], delete[1]);
        assertEquals(2, canvas.getChildCount());
        assertSame(second, canvas.getChildAt(1));
        assertEquals(Color.GREEN, draw(second).getPixel((int) x + 100, (int) y));
    }

    @Test
    public void textIsAddedInAFontAndRemovedAndAnOnlineFontIsDownloaded() {
        PhotoEditorActivity editor = open();
        ViewGroup canvas = editor.findViewById(R.id.rlMainTop);
        // Tool 2 opens the text tool; "Hi" is typed before a font is picked.
        tapTool(editor, 2);
        ((EditText) editor.findViewById(R.id.etForText)).setText("Hi");
        editor.findViewById(R.id.ivFont).performClick();
        RecyclerView fonts = list(editor, R.id.rvAssestText);
        // Three entries in the offline font list before any download; the one at position 1 is
        // picked.
        assertEquals(3, fonts.getAdapter().getItemCount());
        fonts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvOffline).performClick();
        editor.findViewById(R.id.ivAddTextSticker).performClick();
        idle();
        TextSticker text = (TextSticker) canvas.getChildAt(1);
        assertEquals("Hi", text.getText());
        // The added text sticker uses the picked font rather than the default typeface.
        assertNotSame(Typeface.DEFAULT, text.getTypeFace());

        tapTool(editor, 2);
        // The online list shows the database's one font; its download button fetches font.ttf from
        // the server.
        editor.findViewById(R.id.iv_OnlineText).performClick();
        list(editor, R.id.rlFontList).getChildAt(0).findViewById(R.id.txtDownload).performClick();
        String saved = editor.getString(R.string.fontsave);
        // Success is signalled by the fontsave toast, so the loop waits for that toast rather than
        // for a fixed time.
        assertTrue(TestSupport.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(new File(app.getFontFolderPath(), "f1.ttf").exists());
        editor.findViewById(R.id.imgclseddfontlist).performClick();
        idle();
        // Closing the online list rebuilds the offline one with the downloaded font, one more
        // entry than before.
        assertEquals(4, ((RecyclerView) editor.findViewById(R.id.rvAssestText)).getAdapter().getItemCount());
        editor.findViewById(R.id.llTextClose).performClick();
        idle();

        // Deleting through the red handle removes the text sticker, leaves only child 0 and clears
        // the static selection.
        float[] delete = spot(text, Color.RED);
        touch(canvas, MotionEvent.ACTION_DOWN, delete[0], delete[1]);
        assertEquals(1, canvas.getChildCount());
        assertNull(PhotoEditorActivity.selectedTextView);
    }

    @Test
    public void closingTheFontListWhileAFontDownloadsKeepsTheEditorRunning() {
        PhotoEditorActivity editor = open();
        tapTool(editor, 2);
        editor.findViewById(R.id.iv_OnlineText).performClick();
        RecyclerView fonts = list(editor, R.id.rlFontList);
        // the download's completed callback rebinds the list that was closed
        boolean[] completed = {false};
        // The observer sets the flag when the adapter reports a change, which marks the download's
        // end after its list was closed.
        fonts.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                completed[0] = true;
            }
        });
        fonts.getChildAt(0).findViewById(R.id.txtDownload).performClick();
        // Closed right after the download starts, before the looper has let it finish.
        editor.findViewById(R.id.imgclseddfontlist).performClick();
        assertTrue(TestSupport.idleUntil(() -> completed[0]));
        // An extra idle lets any work the callback posted run before the file check.
        idle();
        assertTrue(new File(app.getFontFolderPath(), "f1.ttf").exists());
    }

    @Test
    public void flipMirrorsThePhotoAndADragMovesIt() {
        PhotoEditorActivity editor = openOnFrame();
        // Tool 4 mirrors the photo, so the blue half, first on the right, now shows at the left
        // quarter.
        tapTool(editor, 4);
        View view = canvas(editor);
        int y = view.getHeight() / 2, left = view.getWidth() / 4, right = view.getWidth() * 3 / 4;
        assertEquals(Color.BLUE, draw(view).getPixel(left, y));
        // Dragging from x 10 by twice the quarter width moves the photo half the canvas right: the
        // blue half lands at three quarters and the window's left quarter is left empty.
        touch(view, MotionEvent.ACTION_DOWN, 10, y);
        touch(view, MotionEvent.ACTION_MOVE, 10 + 2 * left, y);
        touch(view, MotionEvent.ACTION_UP, 10 + 2 * left, y);
        assertEquals(Color.TRANSPARENT, draw(view).getPixel(left, y));
        assertEquals(Color.BLUE, draw(view).getPixel(right, y));
    }

    @Test
    public void saveHandsTheCanvasToSaveActivityWhichSavesAndSharesIt() {
        // Registered under the media store authority, so the save path's inserts and file opens
        // reach MediaStoreProvider.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        PhotoEditorActivity editor = open();
        editor.findViewById(R.id.ll_save).performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null));
        Intent intent = shadowOf(editor).getNextStartedActivity();
        // Setting up SaveActivity with the editor's intent performs the save; files.get(0) is the
        // first inserted image.
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();

        File saved = media.files.get(0);
        // The provider builds the file from the relative path, so the path's ending shows the
        // folder the save asked for.
        assertTrue(saved.getPath().endsWith("Pictures/ValentinePhotoFrame/" + saved.getName()));
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        View canvas = editor.findViewById(R.id.rlMainTop);
        // The saved image has the on-screen canvas's width, with the photo's grey at its centre.
        assertEquals(canvas.getWidth(), bitmap.getWidth());
        assertEquals(GRAY, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        save.findViewById(R.id.ll_share).performClick();
        // Share starts a chooser that wraps the send intent; that intent's stream must be the URI
        // insert returned.
        Intent chooser = shadowOf(save).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(media.uris.get(0), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aPremiumEffectKeepsSaveLockedWhenNoRewardedAdFills() {
        PhotoEditorActivity editor = open();
        tapTool(editor, 5);
        RecyclerView effects = items(editor, OverlayFragment.class);
        // Position 2 is e2, whose isads 1 shows the lock.
        assertEquals(View.VISIBLE, effects.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_lock).getVisibility());
        tapItem(effects, 1);
        assertTrue(TestSupport.idleUntil(() -> centre(editor) == Color.rgb(255, 128, 128)));
        // the second item of a category: its folder is there now
        tapItem(effects, 2);
        // Blue in Screen over grey gives (128, 128, 255); applying the locked item opens no
        // dialog.
        assertTrue(TestSupport.idleUntil(() -> centre(editor) == Color.rgb(128, 128, 255)));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        editor.onBackPressed();
        idle();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(editor.findViewById(R.id.llcutcutdialogAds));
        // Two rounds: each save opens the ad sheet, and watching a video with no ad filled keeps
        // the purchase icon visible.
        for (int i = 0; i < 2; i++) {
            editor.findViewById(R.id.ll_save).performClick();
            idle();
            assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
            editor.findViewById(R.id.llwatchvideo).performClick();
            idle();
            assertEquals(View.VISIBLE, editor.findViewById(R.id.ic_purchase).getVisibility());
        }
        // No activity was started, so the save never went through.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backClosesTheOpenToolThenLeaves() {
        PhotoEditorActivity editor = open();
        tapTool(editor, 5);
        // The effect tool shows the top bar; the first back hides it and keeps the editor, and the
        // second finishes it.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_e_topbar).getVisibility());
        editor.onBackPressed();
        idle();
        assertEquals(View.GONE, editor.findViewById(R.id.ll_e_topbar).getVisibility());
        assertTrue(!editor.isFinishing());
        editor.onBackPressed();
        idle();
        assertTrue(editor.isFinishing());
    }

    /** Plays the system's media store: each inserted image is a file under its relative path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Parallel lists: files[i] belongs to uris[i], whose id is i + 1, so the first insert gets
         * id 1.
         */
        final List<File> files = new ArrayList<>();
        final List<Uri> uris = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The file sits under the app cache at the requested relative path; insert only names
            // it, and it is created when openFile opens it for writing.
            File dir = new File(getContext().getCacheDir(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            files.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            uris.add(ContentUris.withAppendedId(uri, files.size()));
            return uris.get(uris.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Finds the file by the position of its URI in uris and opens it in the requested
            // mode.
            return ParcelFileDescriptor.open(files.get(uris.indexOf(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row changed for any update, without storing the values.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /** As the template and cut-out screens do: the picture under "CreatedPic", no extras. */
    private PhotoEditorActivity open() {
        // Saved under createdPicFolder before launch; the editor then finds its picture there with
        // no intent extras.
        app.saveBitmap(AppUtils.createdPicFolder, solid(100, 100, GRAY));
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class).setup().get();
        idle();
        return editor;
    }

    /** As the frame screen does: a photo, red on the left and blue on the right, under a frame. */
    private PhotoEditorActivity openOnFrame() {
        // Red 60×30, with its right half, x 30 to 60, painted blue.
        Bitmap photo = solid(60, 30, Color.RED);
        new Canvas(photo).drawRect(30, 0, 60, 30, paint(Color.BLUE, false));
        app.saveBitmap("cutcrop", photo);
        // The frame URI is the server's frame.png, and isFromFrame selects the frame path.
        Intent intent = new Intent(app, PhotoEditorActivity.class).putExtra("isFromFrame", true)
                .putExtra("frameUri", server.url("/frame.png"));
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        // Waits until the canvas view appears in relSave, which follows the frame's download.
        assertTrue(TestSupport.idleUntil(() -> ((ViewGroup) editor.findViewById(R.id.relSave)).getChildCount() == 1));
        idle();
        return editor;
    }

    private static View canvas(PhotoEditorActivity editor) {
        // The canvas is the first and only child of relSave.
        return ((ViewGroup) editor.findViewById(R.id.relSave)).getChildAt(0);
    }

    private static int centre(PhotoEditorActivity editor) {
        View view = canvas(editor);
        // Reads the middle pixel of a fresh drawing of the canvas.
        return draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static void tapTool(PhotoEditorActivity editor, int position) {
        RecyclerView strip = editor.findViewById(R.id.rvPieceControl);
        // Scrolls first, since the RecyclerView binds holders only for laid-out positions, and
        // findViewHolderForAdapterPosition would return null otherwise.
        strip.scrollToPosition(position);
        idle();
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The item list of the effect or overlay page, once it has loaded. */
    private static RecyclerView items(PhotoEditorActivity editor, Class<? extends Fragment> page) {
        // A one-element array lets the polling lambda hand the list back.
        RecyclerView[] list = {null};
        assertTrue(TestSupport.idleUntil(() -> {
            for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.rvoverlayimage);
                }
            }
            // More than one child means the "none" item and at least one downloaded item are
            // bound.
            return list[0] != null && list[0].getChildCount() > 1;
        }));
        return list[0];
    }

    private static RecyclerView list(PhotoEditorActivity editor, int id) {
        // Waits until the list exists and has bound at least one row.
        assertTrue(TestSupport.idleUntil(() -> editor.findViewById(id) != null
                && ((RecyclerView) editor.findViewById(id)).getChildCount() > 0));
        return editor.findViewById(id);
    }

    private static void tapItem(RecyclerView list, int position) {
        // Clicks the image inside the row, not the row itself.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivImage).performClick();
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant, and meta state is 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    /** The centre of the pixels of one colour in the view's drawing: a handle of a sticker. */
    private static float[] spot(View view, int color) {
        // Averages the coordinates of all pixels exactly equal to the colour; pixels at (10, 20)
        // and (12, 22) give (11, 21).
        Bitmap bitmap = draw(view);
        float sumX = 0, sumY = 0, n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    sumX += x;
                    sumY += y;
                    n++;
                }
            }
        }
        // Fails here instead of returning NaN from 0/0 when the colour is absent.
        assertTrue(n > 0);
        return new float[]{sumX / n, sumY / n};
    }

    private static void idle() {
        // Runs main-looper tasks due within 500 ms, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
    }

    private static Bitmap draw(View view) {
        // A view not yet laid out has zero size, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel, alpha included.
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Paint paint(int color, boolean clear) {
        Paint paint = new Paint();
        paint.setColor(color);
        if (clear) {
            // CLEAR ignores the paint's colour and erases what it covers to transparent.
            paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
        }
        return paint;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes to PNG bytes for the server to hand out.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
