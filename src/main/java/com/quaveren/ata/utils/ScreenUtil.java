/*
 * Gives the screen width and dp-to-px conversion without a Context. It reads the system display
 * metrics once, when the class is first loaded, and these values then stay fixed, even after the
 * device rotates.
 */
package com.quaveren.ata.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕工具 for callers without a Context: the sizes are read once from the device's display.
 */
public class ScreenUtil {

    public static int screenWidth;
    private static float density;

    static {
        Resources resources = Resources.getSystem();
        screenWidth = resources.getDisplayMetrics().widthPixels;
        density = resources.getDisplayMetrics().density;
    }

    public static int dip2px(float dipValue) {
        // Adding 0.5 rounds: 10 dp at density 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dipValue * density + 0.5f);
    }

    /**
     * 导航栏高度(px), 0 when the device has none
     */
    public static int getNavBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
