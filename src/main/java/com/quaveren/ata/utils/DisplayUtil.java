package com.quaveren.ata.utils;

import android.content.Context;

/**
 * dp 转 px; the same conversion as ScreenUtils.dp2px.
 */
public class DisplayUtil {

    public static int dp2px(Context context, int dpValue) {
        return ScreenUtils.dp2px(context, dpValue);
    }
}
