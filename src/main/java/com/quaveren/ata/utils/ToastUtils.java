/*
 * Shows short toasts centred on the screen, built on the application context; a null context shows
 * nothing.
 */
package com.quaveren.ata.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class ToastUtils {

    /**
     * 屏幕中间显示的短提示
     */
    public static void showToastCenter(Context context, String msg) {
        if (context == null) return;
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 积分提示, e.g. "登录积分 +5"
     */
    public static void showScoreToast(Context context, String msg, int score) {
        if (context == null) return;
        // The score is appended after a space and a plus sign: msg "登录积分" with score 5 shows "登录积分
        // +5".
        Toast toast = Toast.makeText(context.getApplicationContext(), msg + " +" + score, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
