// Stand-in for the NetEase NIM SDK (not served): how received messages are shown in the status bar (plain holder).
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    /** Activity a tap on the notification opens. */
    public Class<? extends Activity> notificationEntrance;
    public int notificationSmallIconId;
    public int notificationColor;
    public boolean notificationFolded = true;
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
    public boolean showBadge = true;
    public boolean titleOnlyShowAppName;
}
