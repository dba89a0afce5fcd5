/*
 * Picks an image suffix from the display density. Above 2.5, as on a 3.0 screen, it gives
 * "@3x.png". Otherwise, including 2.0 and exactly 2.5, it gives "@2x.png".
 */
package com.quaveren.ata.utils;

import android.content.Context;

/**
 * 按屏幕密度选图片: the suffix of the image made for this screen ("@2x.png" / "@3x.png").
 */
public class GetPathByDensity {

    public static String getScreen2Density(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return density > 2.5f ? "@3x.png" : "@2x.png";
    }
}
