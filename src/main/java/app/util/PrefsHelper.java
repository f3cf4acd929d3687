/*
 * Stores and reads values in the app's default SharedPreferences. Each direction goes through one
 * private method that picks the typed put or get from the value's runtime class or from the
 * requested class. Only strings have public wrappers.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Preferences Methods
 */
public class PrefsHelper {

    /**
     * Strings are trimmed before saving. A value of any type other than the five handled, or a
     * null value, writes nothing, though apply still runs.
     */
    private static void writePref(Context context,
                                  String key,
                                  Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                context).edit();
        if (value instanceof String) {
            editor.putString(key, ((String) value).trim());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        // apply updates the in-memory preferences at once and writes them to disk asynchronously,
        // so a read right afterwards already sees the new value.
        editor.apply();
    }

    public static void saveString(Context context,
                                  String key, String value) {
        writePref(context, key, value);
    }

    public static String getString(Context context,
                                   String key) {
        return (String) readPref(context,
                key,
                String.class);
    }

    /**
     * A missing key yields the type's default: an empty string, false or zero. A class other than
     * the five handled returns null.
     */
    private static Object readPref(Context context,
                                   String key,
                                   Class<? extends Object> c) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        Object value = null;

        if (c.equals(String.class)) {
            value = prefs.getString(key, "");
        } else if (c.equals(Boolean.class)) {
            value = prefs.getBoolean(key, false);
        } else if (c.equals(Integer.class)) {
            value = prefs.getInt(key, 0);
        } else if (c.equals(Float.class)) {
            value = prefs.getFloat(key, 0);
        } else if (c.equals(Long.class)) {
            value = prefs.getLong(key, 0);
        }

        return value;
    }

}
