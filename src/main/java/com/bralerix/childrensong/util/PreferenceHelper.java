/*
 * Static helpers that keep no state. Each call opens the private preferences file by its name.
 */
package com.bralerix.childrensong.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values of the SharedPreferences file named by the caller; the type of
 * the value (or of the default) chooses between boolean and string.
 */
public class PreferenceHelper {

    public static Object get(Context context, String file, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            // A Boolean default selects getBoolean. Any other default is cast to String, so it
            // must be a String or null.
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Non-Boolean values are stored as text, so Integer 3 becomes "3" and get returns it
            // as a String.
            editor.putString(key, String.valueOf(value));
        }
        // apply updates memory at once and writes to disk in the background, so a get right after
        // it already sees the value.
        editor.apply();
    }
}
