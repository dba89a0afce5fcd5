/*
 * Screen measurements and dp/px conversion read from a Context, plus the fixed sizes of the plane
 * and card views, which both derive from the screen width.
 */
package com.quaveren.ata.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 屏幕尺寸与 dp/px 换算. DisplayUtil and ScreenUtil hand their conversions on to this class.
 */
public class ScreenUtils {

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // At density 3, 16 dp gives 48 + 0.5 = 48.5, which the cast turns into 48.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕的真实高度(px), status and navigation bars included
     */
    public static int getTotalScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager, the height comes from the resources' metrics, which need not
        // include the system bars.
        if (wm == null) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 纸飞机(信纸)的尺寸: {width, height, offset of its centre above the screen's}, the width
     * 5/6 of the screen's and the height 4/3 of the width.
     */
    public static int[] calculatePlaneWidthAndHeight(Context context) {
        int screenWidth = getScreenWidth(context);
        // Multiplying before dividing keeps precision. A 1080 px screen gives width 900, height
        // 1200 and offset 1080 / 18 = 60.
        int desireWidth = screenWidth * 5 / 6;
        int desireHeight = 4 * desireWidth / 3;
        int centerOffsetY = screenWidth / 18;
        return new int[]{desireWidth, desireHeight, centerOffsetY};
    }

    /**
     * 卡片的尺寸: {width, height, top margin}, the card as wide as a plane and placed a third of
     * the free height below the top.
     */
    public static int[] calculateCardWidthAndHeight(Context context) {
        int screenWidth = getScreenWidth(context);
        int screenHeight = getTotalScreenHeight(context);
        int desireWidth = screenWidth * 5 / 6;
        int desireHeight = 4 * desireWidth / 3;
        // With width 900, height 1200 and a total height of 2340 px, the margin is (2340 - 1200) /
        // 3 = 380. A card taller than the screen gets 0.
        int topMargin = Math.max(0, (screenHeight - desireHeight) / 3);
        return new int[]{desireWidth, desireHeight, topMargin};
    }
}
