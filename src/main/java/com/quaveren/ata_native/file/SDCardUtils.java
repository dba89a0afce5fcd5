/*
 * Reports whether external storage is mounted and where its root is, through
 * android.os.Environment.
 */
package com.quaveren.ata_native.file;

import android.os.Environment;

import java.io.File;

/**
 * External storage state and root.
 */
public class SDCardUtils {

    public static boolean isSDCardEnable() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The external storage root with a trailing separator, e.g. "/storage/emulated/0/".
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
