/*
 * Reads the newest pictures from the device's MediaStore for a quick photo picker. getCameraList
 * queries the external image table newest first and copies up to 30 rows into PhotoBean objects.
 * The class keeps no data between calls, so the shared instance from getInstance only saves
 * creating new objects.
 */
package com.quaveren.ata.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.quaveren.ata.MyApplication;
import com.quaveren.ata.module.bean.PhotoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册: the device's latest photos, for the quick picker of the input panel.
 */
public class PhotoUtils {

    /** 最多显示的照片数 */
    private static final int MAX_COUNT = 30;

    private static PhotoUtils sInstance;

    /**
     * synchronized so that two threads asking at once still get the same single instance.
     */
    public static synchronized PhotoUtils getInstance() {
        if (sInstance == null) {
            sInstance = new PhotoUtils();
        }
        return sInstance;
    }

    /**
     * The newest photos first, each with its path, orientation and size; empty when the store
     * can't be read.
     */
    public List<PhotoBean> getCameraList() {
        List<PhotoBean> list = new ArrayList<>();
        Context context = MyApplication.getContext();
        if (context == null) {
            return list;
        }
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT};
        Cursor cursor = null;
        try {
            // Sorting by DATE_ADDED descending puts the newest picture first. Without read
            // permission the query can throw SecurityException, which is caught below, and the
            // list gathered so far is returned.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext() && list.size() < MAX_COUNT) {
                PhotoBean bean = new PhotoBean();
                // The indexes 0 to 3 follow the projection's order, so reordering the projection
                // means changing these reads too.
                bean.setImageResId(cursor.getString(0));
                bean.setOrientation(cursor.getInt(1));
                bean.setWidth(cursor.getInt(2));
                bean.setHeight(cursor.getInt(3));
                list.add(bean);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
