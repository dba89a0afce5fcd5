/*
 * Debug logging whose tag names the calling class and method, found from the stack at each call.
 */
package com.quaveren.ata.utils;

import android.util.Log;

import com.quaveren.ata.BuildConfig;

/**
 * 日志工具: formats with String.format and tags the line with the calling class.
 */
public class LogUtil {

    public static void d(String format, Object... args) {
        // With no arguments the text is logged as is, so a stray '%' in it is not read as a
        // format.
        Log.d(tag(), args == null || args.length == 0 ? format : String.format(format, args));
    }

    private static String tag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // [0] tag(), [1] d(), [2] the caller
        if (trace.length > 2) {
            String cls = trace[2].getClassName();
            // A call from a.b.MainActivity.onCreate gets the tag "MainActivity.onCreate". The
            // fixed index holds only when d() is called directly.
            return cls.substring(cls.lastIndexOf('.') + 1) + "." + trace[2].getMethodName();
        }
        return BuildConfig.APPLICATION_ID;
    }
}
