/*
 * Opens the private gfx_tool file once in the constructor, then reads and writes float and boolean
 * values by key through that one SharedPreferences object.
 */
package com.lormebex.threehundredxgame.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "gfx_tool" preferences file. Every setter commits synchronously before returning.
 */
public class MySharedPreferences {
    public static final String PREF_NAME = "gfx_tool";
    public SharedPreferences pref;

    public MySharedPreferences(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default is returned when the key is absent; if a key holds a value of another type,
     * SharedPreferences throws ClassCastException.
     */
    public float getFloat(String key, float defaultValue) {
        return pref.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        pref.edit().putFloat(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return pref.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).commit();
    }
}
