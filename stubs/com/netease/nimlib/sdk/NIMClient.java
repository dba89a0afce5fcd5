// Stand-in for the NetEase NIM SDK (not served): entry point: init (with auto-login), services, status-bar notifications.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.InMemoryNim;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {

    /** Keeps the context and options; a non-null LoginInfo logs that account in at once. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        InMemoryNim.init(context, info, options);
    }

    /** The singleton implementing the service interface asked for. */
    public static <T> T getService(Class<T> clazz) {
        return InMemoryNim.service(clazz);
    }

    public static void toggleNotification(boolean on) {
        InMemoryNim.toggleNotification(on);
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        InMemoryNim.updateStatusBarNotificationConfig(config);
    }
}
