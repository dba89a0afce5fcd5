/*
 * Sends the user to the system settings so that a denied permission can be granted by hand.
 */
package com.quaveren.ata.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 跳转到权限设置页
 */
public class JumpPermissionManagement {

    /**
     * Opens the app's page in the system settings, where its permissions can be granted; the
     * general settings when that page can't be opened.
     */
    public static void GoToSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme URI selects this app's own details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
