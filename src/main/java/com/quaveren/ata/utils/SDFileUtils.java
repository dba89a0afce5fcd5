/*
 * Chooses the asset folder by the device language. Every Chinese locale, such as zh_CN or zh_TW,
 * reports language "zh" and gets "zh"; all others get "en".
 */
package com.quaveren.ata.utils;

import android.content.Context;

import java.util.Locale;

/**
 * 按系统语言选资源目录
 */
public class SDFileUtils {

    /**
     * The assets folder for the device's language: "zh" for Chinese, else "en".
     */
    public static String getDirByLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage()) ? "zh" : "en";
    }
}
