/*
 * Turns a server error code into a short toast. The text is looked up in the "errno" preferences
 * with the code as a string key, so 1001 reads key "1001".
 */
package com.quaveren.ata.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 网络请求结果处理
 */
public class NetworkUtils {

    /**
     * Shows the text of a server error code from the local errno table ("errno" preferences,
     * filled by SplashActivity from the errno file), or the general network tip for a code the
     * table lacks.
     */
    public static void showErrnoInfo(Context context, int errno) {
        if (context == null) return;
        String tip = context.getSharedPreferences("errno", Context.MODE_PRIVATE)
                .getString(String.valueOf(errno), "您的网络不给力，请稍后再试！");
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }
}
