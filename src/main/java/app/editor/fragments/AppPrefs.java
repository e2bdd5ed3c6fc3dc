package app.editor.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import util.JsonUtils;

/**
 * Static SharedPreferences wrapper on the "appSticker" file; every call first needs prefs
 * initialised.
 */
public class AppPrefs {

    private static SharedPreferences prefs;

    /**
     * The first call before initialisation only initialises prefs and returns "", so the stored
     * value is read on the next call.
     */
    public static String getString(Context context, final String key) {
        if (prefs != null) {
            return prefs.getString(key, "");
        } else {
            initPrefs(context);
        }

        return "";
    }

    /**
     * Returns null both before initialisation and when JsonUtils cannot restore the stored string.
     */
    public static Object getObject(Context context, final String key) {
        if (prefs != null) {
            return JsonUtils.deserialize(prefs.getString(key, ""));
        } else {
            initPrefs(context);
        }

        return null;
    }

    /**
     * A write made before initialisation is dropped; only initialisation happens.
     */
    public static void putString(Context context, final String key, final String value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        } else {
            initPrefs(context);
        }
    }

    /**
     * Serialisation failures are printed and swallowed, so the caller never learns the write
     * failed.
     */
    public static void putObject(Context context, final String key, final Serializable value) {
        if (prefs != null) {
            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, JsonUtils.serialize(value));
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            initPrefs(context);
        }
    }

    /**
     * A null context leaves prefs unset, so the next access tries to initialise again.
     */
    public static void initPrefs(Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences("appSticker", Context.MODE_PRIVATE);
        }
    }
}
