/*
 * Covers the sticker flow: StickerMainCategory lists packs from a file-backed database tree, and
 * ActivityDownloadSticker fetches a pack's zip and icon from a local server and hands the pack to
 * WhatsApp. StickerContentProvider then serves the extracted files. pack() builds a StickerModel
 * whose URLs all point at the test server, open() starts the download screen with it under the
 * "KEY" extra, and zip() builds archives in memory. Each download test binds the download service
 * through TestSupport before opening the screen. Two tests check that a premium pack stays locked
 * when no video fills, and that an archive entry climbing out of the sticker folder leaves nothing
 * extracted.
 */
package com.belbetec.valentine.valentinestickers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetec.valentine.TestSupport;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.skyphotoeditor.valentinedayphotoframes.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPacksTest {

    @After
    public void forgetTree() {
        System.clearProperty("firebase.database.file");
    }

    /**
     * isads 1 marks a premium pack needing a rewarded video; the zip URL "/<id>.zip" matches the
     * archive each test registers, while the icon, preview and thumbnail URLs are shared by every
     * pack.
     */
    private static StickerModel pack(String id, long isads, TestSupport.Server server) {
        StickerModel model = new StickerModel();
        model.setId(id);
        model.setName("Hearts");
        model.setIsads(isads);
        model.setZip(server.url("/" + id + ".zip"));
        model.setIcon(server.url("/icon.png"));
        model.setUrl(server.url("/preview.png"));
        model.setTurl(server.url("/thumb.png"));
        return model;
    }

    private static ActivityDownloadSticker open(StickerModel model) {
        Intent intent = new Intent().putExtra("KEY", model);
        // The model travels as a Serializable extra under "KEY", the same extra the list screen
        // fills in the first test.
        return Robolectric.buildActivity(ActivityDownloadSticker.class, intent).setup().get();
    }

    /**
     * Arguments alternate entry name and content, so zip("p1/01.webp", "first") gives one entry
     * holding the bytes of "first"; an odd count fails with ArrayIndexOutOfBoundsException at i +
     * 1.
     */
    private static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes());
            }
        }
        // The bytes are taken only after try-with-resources closes the ZipOutputStream, which
        // writes the central directory; reading them earlier would give an incomplete archive.
        return bytes.toByteArray();
    }

    @Test
    public void listShowsPacksInOrderWithPremiumBadgeAndOpensTheTappedPack() throws Exception {
        File tree = File.createTempFile("database", ".json");
        tree.deleteOnExit();
        // Three packs stored out of order (order 3, 1, 2) under ValentinePhotoEditor/WhatsSticker;
        // only Roses has isads 1.
        Files.write(tree.toPath(), ("{\"ValentinePhotoEditor\":{\"WhatsSticker\":{"
                + "\"a\":{\"order\":3,\"name\":\"Roses\",\"turl\":\"x\",\"count\":5,\"isads\":1,\"id\":\"r\"},"
                + "\"b\":{\"order\":1,\"name\":\"Hearts\",\"turl\":\"x\",\"count\":8,\"isads\":0,\"id\":\"h\"},"
                + "\"c\":{\"order\":2,\"name\":\"Cards\",\"turl\":\"x\",\"count\":2,\"isads\":0,\"id\":\"c\"}}}}").getBytes());
        System.setProperty("firebase.database.file", tree.getPath());
        StickerMainCategory activity = Robolectric.buildActivity(StickerMainCategory.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_stickerview);

        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() == 3));
        // Rows follow the order field ascending: Hearts (1), Cards (2), Roses (3), so the premium
        // badge shows only at index 2.
        String[] names = {"Hearts", "Cards", "Roses"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.txt_st_name)).getText().toString());
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.iv_prmium).getVisibility());
        }
        // The size label is built from count, 8 for Hearts.
        assertEquals("8 Stickers", ((TextView) list.getChildAt(0).findViewById(R.id.txt_stsize)).getText().toString());

        // Row 1 is Cards, whose id "c" must reach the download screen in the "KEY" extra.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDownloadSticker.class.getName(), started.getComponent().getClassName());
        assertEquals("c", ((StickerModel) started.getSerializableExtra("KEY")).getId());
    }

    @Test
    public void downloadedPackIsShownHandedToWhatsAppAndServedByTheProvider() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            // Both entries sit in a p1/ folder named after the pack id.
            server.files.put("/p1.zip", zip("p1/01.webp", "first", "p1/02.webp", "second"));
            ByteArrayOutputStream icon = new ByteArrayOutputStream();
            // A 40×40 PNG served as the pack icon.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
            server.files.put("/icon.png", icon.toByteArray());
            TestSupport.bindDownloadService();
            ActivityDownloadSticker activity = open(pack("p1", 0, server));
            ShadowActivity shadow = shadowOf(activity);
            RecyclerView grid = activity.findViewById(R.id.rv_stickerDisplay);
            ContentResolver resolver = activity.getContentResolver();
            String base = "content://" + StickerContentProvider.AUTHORITY;

            // The second tap reads the pack again from disk, now with its tray folder try/.
            for (int run = 0; run < 2; run++) {
                // Each tap on FLadView must start WhatsApp's enable-sticker-pack intent for a
                // result, carrying the pack id and the provider's authority.
                activity.findViewById(R.id.FLadView).performClick();
                assertTrue(TestSupport.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null));
                Intent intent = shadow.getNextStartedActivityForResult().intent;
                assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
                assertEquals("p1", intent.getStringExtra("sticker_pack_id"));
                assertEquals(StickerContentProvider.AUTHORITY, intent.getStringExtra("sticker_pack_authority"));
                assertEquals(View.VISIBLE, grid.getVisibility());
                assertEquals(2, grid.getAdapter().getItemCount());

                // The provider's stickers/<id> path returns one row per sticker file, with the
                // file name in the first column.
                try (Cursor stickers = resolver.query(Uri.parse(base + "/stickers/p1"), null, null, null, null)) {
                    assertEquals(2, stickers.getCount());
                    while (stickers.moveToNext()) {
                        assertTrue(stickers.getString(0).matches("0[12]\\.webp"));
                    }
                }
            }
            // The metadata row names the pack id and its icon file "icon.png".
            try (Cursor metadata = resolver.query(Uri.parse(base + "/metadata"), null, null, null, null)) {
                assertTrue(metadata.moveToFirst());
                assertEquals("p1", metadata.getString(metadata.getColumnIndex("sticker_pack_identifier")));
                assertEquals("icon.png", metadata.getString(metadata.getColumnIndex("sticker_pack_icon")));
            }
            try (InputStream in = resolver.openInputStream(Uri.parse(base + "/stickers_asset/p1/02.webp"))) {
                assertArrayEquals("second".getBytes(), in.readAllBytes());
            }
            try (InputStream in = resolver.openInputStream(Uri.parse(base + "/stickers_asset/p1/icon.png"))) {
                // The 40 px icon comes back 96 px wide, so the served tray icon is rescaled.
                assertEquals(96, android.graphics.BitmapFactory.decodeStream(in).getWidth());
            }
        }
    }

    @Test
    public void premiumPackStaysLockedWhenNoVideoFills() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.files.put("/p9.zip", zip("p9/01.webp", "first"));
            TestSupport.bindDownloadService();
            // isads 1 makes the lock icon visible.
            ActivityDownloadSticker activity = open(pack("p9", 1, server));
            BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.llcutcutdialogAds));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.imglock).getVisibility());

            activity.findViewById(R.id.FLadView).performClick();
            // Tapping a locked pack expands the llcutcutdialogAds bottom sheet after a short idle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
            activity.findViewById(R.id.llwatchvideo).performClick();
            // Ten seconds of idling covers the ad loader's posted no-fill failure and what follows
            // it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

            // With no reward the sheet is hidden, WhatsApp is never asked, no zip is saved under
            // files/stickers_asset and the grid stays gone.
            assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            assertFalse(new File(activity.getFilesDir(), "stickers_asset/p9.zip").exists());
            assertEquals(View.GONE, activity.findViewById(R.id.rv_stickerDisplay).getVisibility());
        }
    }

    @Test
    public void archiveReachingOutsideTheStickerFolderIsNotExtracted() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            // The second entry's name starts with "../", so extracting it under the sticker folder
            // would land outside that folder.
            server.files.put("/p2.zip", zip("p2/01.webp", "first", "../evil.webp", "evil"));
            TestSupport.bindDownloadService();
            ActivityDownloadSticker activity = open(pack("p2", 0, server));

            activity.findViewById(R.id.FLadView).performClick();
            assertTrue(TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null));
            // The rejected archive is reported with the no_connection message.
            assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
            assertFalse(new File(activity.getFilesDir(), "evil.webp").exists());
            // Neither the outside file nor the pack folder is left behind, so the valid first
            // entry is not kept either.
            assertFalse(new File(activity.getFilesDir(), "stickers_asset/p2").exists());
        }
    }
}
