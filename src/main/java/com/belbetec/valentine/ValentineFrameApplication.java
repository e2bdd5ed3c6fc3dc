/*
 * Keeps one process-wide instance, set in onCreate, through which screens reach shared state. That
 * state is a synchronised key-to-bitmap map that passes bitmaps between screens, the folder paths
 * and template frame size stored by the setters, and the static flags and Firebase handles.
 * onCreate also sets up the downloader, Hawk, Fresco and, on Android 8.0 and later, a notification
 * channel. Each getter returns null or 0 until its setter has run.
 */
package com.belbetec.valentine;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.liulishuo.filedownloader.FileDownloader;
import com.orhanobut.hawk.Hawk;
import com.skyphotoeditor.valentinedayphotoframes.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.store.MemoryDownloadStore;

/**
 * The application: shared flags, the cache folders, the template frame size and an in-memory
 * store that hands bitmaps from one screen to the next.
 */
public class ValentineFrameApplication extends Application {
    /**
     * This is null until onCreate runs, so getInstance must not be relied on before the
     * application has been created.
     */
    private static ValentineFrameApplication instance;

    public static FirebaseRemoteConfig remoteConfig;
    /** Root of the realtime database. */
    public static DatabaseReference databaseReference;
    public static boolean storagePermissionGranted;
    /** False while the system gallery is open, true while the in-app picker is. */
    public static boolean isOpeningPicker;
    public static boolean useP7Zip;
    public static boolean staticWebpLoaded;
    public static boolean splashCompleted;
    public static boolean skipStartSplash;

    /**
     * Every access locks on this map, so bitmaps can be stored and read from different threads. A
     * key holds one bitmap, and a later save under the same key replaces it.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<>();
    private String templatePath;
    private String overlayPath;
    private String effectPath;
    private String filterPath;
    private String fontPath;
    private int frameWidth;
    private int frameHeight;

    public static ValentineFrameApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        remoteConfig = FirebaseRemoteConfig.getInstance();
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // FileDownloader is given MemoryDownloadStore as its database factory, and commit applies
        // the setup.
        FileDownloader.setupOnApplicationOnCreate(this).database(MemoryDownloadStore::new).commit();
        Hawk.init(this).build();
        Fresco.initialize(this);
        // NotificationChannel exists only from API 26, so older versions skip this block. The
        // channel id "1" is the id that notifications must name to post on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public void saveBitmap(String key, Bitmap bitmap) {
        synchronized (bitmaps) {
            bitmaps.put(key, bitmap);
        }
    }

    /** Returns null when nothing is stored under the key. */
    public Bitmap getBitmap(String key) {
        synchronized (bitmaps) {
            return bitmaps.get(key);
        }
    }

    public void clearBitmaps() {
        synchronized (bitmaps) {
            bitmaps.clear();
        }
    }

    public void setTemplatePath(String path) {
        this.templatePath = path;
    }

    /**
     * Returns the path stored by setTemplatePath.
     */
    public String getRootDirPath() {
        return this.templatePath;
    }

    public void setOverlayPath(String path) {
        this.overlayPath = path;
    }

    public String getOverlayDir() {
        return this.overlayPath;
    }

    public void setEffectPath(String path) {
        this.effectPath = path;
    }

    public String getEffectDir() {
        return this.effectPath;
    }

    public void setFilterPath(String path) {
        this.filterPath = path;
    }

    public void setFontPath(String path) {
        this.fontPath = path;
    }

    public String getFontFolderPath() {
        return this.fontPath;
    }

    /**
     * Both values stay 0 until set, and they are stored together so width and height always come
     * from the same call.
     */
    public void setFrameSize(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
    }

    public int getFrameWidth() {
        return this.frameWidth;
    }

    public int getFrameHeight() {
        return this.frameHeight;
    }

    /** The text colours offered by the text editor. */
    public ArrayList<Integer> getColorList() {
        // A new list is built on each call, so changes made by one caller never reach another.
        // Each hex string parses to an opaque colour, e.g. "#EC4267" becomes 0xFFEC4267.
        ArrayList<Integer> colors = new ArrayList<>();
        for (String color : new String[]{"#FFFFFF", "#000000", "#EC4267", "#FF0000", "#FF9800", "#FFEB3B",
                "#4CAF50", "#00BCD4", "#2196F3", "#3F51B5", "#9C27B0", "#E91E63", "#795548", "#9E9E9E"}) {
            colors.add(Color.parseColor(color));
        }
        return colors;
    }
}
