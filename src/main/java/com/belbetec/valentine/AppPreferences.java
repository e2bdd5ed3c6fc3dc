/*
 * Lazily opens one private preferences store, "appData", and caches it in a static field that
 * every getter and putter shares. Each accessor calls init while the cache is empty and returns
 * false, 0 or "" when no store could be opened. Writes use apply, so they are queued and return
 * before reaching disk.
 */
package com.belbetec.valentine;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    /**
     * Stays null until a call passes a non-null context; after that, later contexts are ignored.
     */
    private static SharedPreferences prefs;

    public static boolean getBoolean(Context context, String key) {
        if (prefs == null) init(context);
        if (prefs != null) {
            return prefs.getBoolean(key, false);
        }
        return false;
    }

    public static int getInt(Context context, String key) {
        if (prefs == null) init(context);
        if (prefs != null) {
            return prefs.getInt(key, 0);
        }
        return 0;
    }

    public static String getString(Context context, String key) {
        if (prefs == null) init(context);
        if (prefs != null) {
            return prefs.getString(key, "");
        }
        return "";
    }

    public static void putInt(Context context, String key, int val) {
        if (prefs == null) init(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, val);
            editor.apply();
        }
    }

    public static void putBoolean(Context context, String key, boolean val) {
        if (prefs == null) init(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, val);
            editor.apply();
        }
    }

    public static void init(Context context) {
        // A null context leaves prefs null, so the next accessor tries again.
        if (context != null) prefs = context.getSharedPreferences("appData", Context.MODE_PRIVATE);
    }
}
