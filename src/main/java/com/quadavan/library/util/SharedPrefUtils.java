/*
 * Wraps the application's default SharedPreferences with one typed read and one typed write, both
 * dispatching on the runtime class of the value. Anything other than Boolean, Integer, Long or
 * Float goes through toString as a String. Writes use apply, so they reach memory at once and disk
 * in the background.
 */
package com.quadavan.library.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quadavan.library.BaseApplication;

/**
 * The app's default SharedPreferences. A value is read as the type of the default passed in, so
 * callers store and read one key always with the same type.
 */
public class SharedPrefUtils {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.app);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        SharedPreferences prefs = prefs();
        Object value;
        // The branch is chosen by the default's class: get("n", 0) reads an int and get("n", 0L)
        // reads a long. If the key was stored with another type, the SharedPreferences getter
        // throws ClassCastException.
        if (def instanceof Boolean) {
            value = prefs.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            value = prefs.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            value = prefs.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            value = prefs.getFloat(key, (Float) def);
        } else {
            // A null default reads the key as a String and yields null when the key is absent.
            value = prefs.getString(key, def == null ? null : def.toString());
        }
        return (T) value;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types, such as a Double, are stored as their text and must then be read with a
            // String default.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public static void clear() {
        prefs().edit().clear().apply();
    }
}
