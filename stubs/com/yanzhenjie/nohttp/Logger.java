// Stand-in for NoHttp (com.yanzhenjie.nohttp, not served): debug logging of the requests, to android.util.Log.
package com.yanzhenjie.nohttp;

import android.util.Log;

public class Logger {
    private static final String TAG = "NoHttp";
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    static void d(String msg) {
        if (sDebug) Log.d(TAG, msg);
    }

    static void w(Throwable e) {
        if (sDebug) Log.w(TAG, String.valueOf(e), e);
    }
}
