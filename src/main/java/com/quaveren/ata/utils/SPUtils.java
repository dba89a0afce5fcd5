/*
 * Thin wrapper over one SharedPreferences file opened in private mode. Writes use apply, so a
 * value is readable at once from memory while the disk write happens in the background.
 */
package com.quaveren.ata.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类: one instance per preference file ("userInfo", "Location", ...).
 */
public class SPUtils {

    private SharedPreferences sp;

    public SPUtils(Context context, String spName) {
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * @return the value, or "" when the key was never written
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
