/*
 * Extends MessageContainer with a public, final ModuleProxy set once at construction. The base
 * constructor receives null for two arguments and a flag that is false only for chat room
 * sessions.
 */
package com.quaveren.ata.chat.module;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.quaveren.ata.ui.dialog.inputDialog.MessageContainer;

/**
 * Session context of the chat panels: the same holder as the input dialog's MessageContainer, with
 * the chat fragments' proxy in place of the dialog's one.
 */
public class Container extends MessageContainer {

    public final ModuleProxy proxy;

    public Container(Activity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy) {
        super(activity, account, sessionType, null, sessionType != SessionTypeEnum.ChatRoom, null);
        this.proxy = proxy;
    }
}
