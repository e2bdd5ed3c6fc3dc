/*
 * Serves the stored sticker packs as read-only data through content URIs: query answers pack
 * metadata and sticker lists as in-memory cursors, openAssetFile opens a pack's files from app
 * storage, and getType names the MIME type of each URI kind. Every request asks Hawk for the pack
 * list and finds packs by identifier, so nothing is held between calls. The matcher built once in
 * the static block decides which of the four kinds a request is.
 */
package com.belbetec.valentine.valentinestickers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands WhatsApp the packs that ActivityDownloadSticker stored with Hawk under "sticker_packs":
 * their metadata, their sticker lists, and the sticker and tray files from
 * files/stickers_asset/<pack id>/ (the tray from its try/ folder).
 */
public class StickerContentProvider extends ContentProvider
{
    /**
     * Request URIs must carry this authority: with any other, MATCHER returns NO_MATCH and query
     * and getType throw as unknown.
     */
    static final String AUTHORITY = "com.skyphotoeditor.valentinedayphotoframes.provider.StickerContentProvider";
    /**
     * Match codes of the four URI kinds; they only need to differ from one another and from
     * UriMatcher.NO_MATCH, which is -1.
     */
    private static final int METADATA = 1;
    private static final int METADATA_SINGLE_PACK = 2;
    private static final int STICKERS = 3;
    private static final int STICKER_FILE = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKER_FILE);
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up here: the packs are fetched from Hawk when a request arrives.
        return true;
    }

    private List<StickerPack> getPacks() {
        // Falls back to an empty list when nothing is stored under the key, so queries then return
        // cursors with no rows instead of failing.
        return Hawk.get("sticker_packs", new ArrayList<StickerPack>());
    }

    private StickerPack findPack(String identifier) {
        // Linear search: the first pack with an equal identifier wins, and null means no pack has
        // it.
        for (StickerPack pack : getPacks()) {
            if (pack.identifier.equals(identifier)) {
                return pack;
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        // Starts empty so an unknown pack id yields a cursor with the right columns and no rows.
        List<StickerPack> packs = new ArrayList<>();
        if (match == METADATA) {
            packs = getPacks();
        } else if (match == METADATA_SINGLE_PACK || match == STICKERS) {
            // For metadata/<id> and stickers/<id> the last path segment is the pack id.
            StickerPack pack = findPack(uri.getLastPathSegment());
            if (pack != null) {
                packs.add(pack);
            }
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        MatrixCursor cursor;
        if (match == STICKERS) {
            cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
            for (StickerPack pack : packs) {
                for (Sticker sticker : pack.stickers) {
                    // One row per sticker, its emojis joined with commas, e.g. ["a", "b"] becomes
                    // "a,b".
                    cursor.addRow(new Object[]{sticker.imageFileName, TextUtils.join(",", sticker.emojis)});
                }
            }
        } else {
            // MatrixCursor pairs columns and values by position, so this order must match the
            // value order in addRow below.
            cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher",
                    "sticker_pack_icon", "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email",
                    "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
                    "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers",
                    "animated_sticker_pack"});
            for (StickerPack pack : packs) {
                // The iOS link column gets an empty string, image_data_version is fixed at "1" and
                // caching is not turned off; the animated flag is 1 only when the stored field
                // equals "1", so null or other text gives 0.
                cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile,
                        pack.androidPlayStoreLink, "", pack.publisherEmail, pack.publisherWebsite, pack.privacyPolicyWebsite,
                        pack.licenseAgreementWebsite, "1", 0, "1".equals(pack.animatedStickerPack) ? 1 : 0});
            }
        }
        // Lets observers registered on this URI hear of a later notifyChange for it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** Opens stickers_asset/<pack id>/<file>: the pack's tray icon or one of its stickers. */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKER_FILE) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        // Segments are stickers_asset, pack id, file name, so index 1 is the pack and 2 the file.
        List<String> segments = uri.getPathSegments();
        StickerPack pack = findPack(segments.get(1));
        String fileName = segments.get(2);
        File packDir = new File(getContext().getFilesDir(), "stickers_asset/" + segments.get(1));
        File file = null;
        // The tray name is tested first, so it is looked for under try/ even if a sticker had the
        // same name. E.g. pack abc with tray tray.png: stickers_asset/abc/tray.png opens
        // files/stickers_asset/abc/try/tray.png.
        if (pack != null && fileName.equals(pack.trayImageFile)) {
            file = new File(packDir, "try/" + fileName);
        } else if (pack != null) {
            // Only names listed in the pack are opened; an unlisted name or an unknown pack leaves
            // file null.
            for (Sticker sticker : pack.stickers) {
                if (fileName.equals(sticker.imageFileName)) {
                    file = new File(packDir, fileName);
                }
            }
        }
        if (file == null) {
            throw new FileNotFoundException("Not in a sticker pack: " + uri);
        }
        // Opened read-only whatever mode is asked; UNKNOWN_LENGTH lets the reader go from offset 0
        // to the end of the file. A listed file missing on disk makes open throw
        // FileNotFoundException.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKER_FILE:
                // Decided by extension alone: tray.png gives image/png, any other name, such as
                // 01.webp, gives image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // No writes go through this provider: insert, delete and update all throw.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
