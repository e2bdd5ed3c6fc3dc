package com.belbetec.valentine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static lazy wrapper over the "appData" preferences file.
 */
public class AppPreferences {
    private static SharedPreferences prefs;

    public static boolean getBoolean(Context context, String key) {
        // The first call on an unset cache only initializes and returns the default (false, 0 or
        // ""), even if a value is stored.
        if (prefs != null) {
            return prefs.getBoolean(key, false);
        } else init(context);
        return false;
    }

    public static int getInt(Context context, String key) {
        if (prefs != null) {
            return prefs.getInt(key, 0);
        } else init(context);
        return 0;
    }

    public static String getString(Context context, String key) {
        if (prefs != null) {
            return prefs.getString(key, "");
        } else init(context);
        return "";
    }

    public static void putInt(Context context, String key, int val) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, val);
            editor.apply();
        } else init(context);
    }

    public static void putBoolean(Context context, String key, boolean val) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, val);
            editor.apply();
        } else init(context);
    }

    public static void init(Context context) {
        // A null context leaves prefs unset, so later calls keep returning defaults.
        if (context != null) prefs = context.getSharedPreferences("appData", Context.MODE_PRIVATE);
    }
}
