/*
 * Immutable bundle handed to `InputPanel`: the host activity, the session id (stored as
 * `account`), the session type, a private flag, a send callback and the `ModuleProxy` that
 * performs the sends. Every field is final and set once in the constructor, and `InputPanel` reads
 * `proxy` and `activity` from it.
 */
package com.quaveren.ata.ui.dialog.inputDialog;

import android.app.Activity;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class MessageContainer {

    public final ModuleProxy proxy;

    public final Activity activity;

    public final String account;

    public final SessionTypeEnum sessionType;

    public final boolean isPrivate;

    public final RequestCallback<Void> requestCallback;

    public MessageContainer(Activity activity,
                            String sessionId,
                            SessionTypeEnum sessionType,
                            ModuleProxy proxy,
                            boolean isPrivate,
                            RequestCallback<Void> requestCallback) {
        this.activity = activity;
        this.account = sessionId;
        this.sessionType = sessionType;
        this.proxy = proxy;
        this.isPrivate = isPrivate;
        this.requestCallback = requestCallback;
    }
}
