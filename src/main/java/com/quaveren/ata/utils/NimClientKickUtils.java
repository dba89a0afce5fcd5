/*
 * Watches the IM SDK's online status and turns a kick-out into a sticky broadcast.
 * registKickOtherClient must be called for the watch to start.
 */
package com.quaveren.ata.utils;

import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.Receiver.KickReceiver;

/**
 * 被踢下线: when the IM account is signed in elsewhere, a sticky "kick out" broadcast goes out;
 * KickReceiver (registered by each screen) asks the user what to do and logs out.
 */
public class NimClientKickUtils {

    /**
     * A single static instance, shared by every call to registKickOtherClient.
     */
    private static final Observer<StatusCode> sOnlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // Every other status code is ignored here.
            if (code == StatusCode.KICKOUT) {
                Context context = MyApplication.getContext();
                if (context != null) {
                    // sticky, so a screen that registers its receiver later still gets it
                    context.sendStickyBroadcast(new Intent(KickReceiver.KICK_OUT_INFO));
                }
            }
        }
    };

    public static void registKickOtherClient() {
        // The second argument, true, registers the observer.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(sOnlineStatusObserver, true);
    }
}
