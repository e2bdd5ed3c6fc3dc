package app.editor.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import util.JsonUtils;

/**
 * Static SharedPreferences wrapper on the "appSticker" file; the first call initialises prefs.
 */
public class AppPrefs {

    private static SharedPreferences prefs;

    /**
     * The first call of a process initialises prefs and then reads the stored value.
     */
    public static String getString(Context context, final String key) {
        if (prefs == null) initPrefs(context);
        if (prefs != null) {
            return prefs.getString(key, "");
        }

        return "";
    }

    /**
     * Returns null when prefs cannot be initialised and when JsonUtils cannot restore the stored
     * string.
     */
    public static Object getObject(Context context, final String key) {
        if (prefs == null) initPrefs(context);
        if (prefs != null) {
            return JsonUtils.deserialize(prefs.getString(key, ""));
        }

        return null;
    }

    /**
     * The first write of a process initialises prefs and then writes the value.
     */
    public static void putString(Context context, final String key, final String value) {
        if (prefs == null) initPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Serialisation failures are printed and swallowed, so the caller never learns the write
     * failed.
     */
    public static void putObject(Context context, final String key, final Serializable value) {
        if (prefs == null) initPrefs(context);
        if (prefs != null) {
            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, JsonUtils.serialize(value));
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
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
