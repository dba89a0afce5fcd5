// Stand-in for the NetEase NIM SDK (not served): process helper.
package com.netease.nimlib.sdk.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class NIMUtil {

    /** True when this process carries the package's own name (not a ":service" process). */
    public static boolean isMainProcess(Context context) {
        String name = null;
        if (Build.VERSION.SDK_INT >= 28) {
            name = Application.getProcessName();
        }
        if (name == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        // a host that names no process runs everything in one
        return name == null || name.equals(context.getPackageName());
    }
}
