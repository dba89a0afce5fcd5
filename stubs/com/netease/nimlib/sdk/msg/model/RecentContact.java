// Stand-in for the NetEase NIM SDK (not served): one row of the recent-sessions list: the last message of a session and its unread count.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface RecentContact {
    String getContactId();

    SessionTypeEnum getSessionType();

    int getUnreadCount();

    long getTime();

    String getContent();

    String getFromAccount();

    long getTag();
}
