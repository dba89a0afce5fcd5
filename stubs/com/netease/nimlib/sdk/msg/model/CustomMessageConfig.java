// Stand-in for the NetEase NIM SDK (not served): per-message switches (plain holder), all on by default.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    /** Stored in the local message list and shown in recent contacts. */
    public boolean enablePersist = true;
    /** Raises the receiver's unread count. */
    public boolean enableUnreadCount = true;
    /** Kept in the server history (pullMessageHistory). */
    public boolean enableHistory = true;
    /** Shown as a status-bar notification to the receiver. */
    public boolean enablePush = true;
}
