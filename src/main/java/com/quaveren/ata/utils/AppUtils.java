package com.quaveren.ata.utils;

import com.quaveren.ata.BuildConfig;

/**
 * 应用信息
 */
public class AppUtils {

    /**
     * 版本名, e.g. "1.4.5"
     */
    public static String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }
}
