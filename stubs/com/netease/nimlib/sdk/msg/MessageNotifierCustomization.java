// Stand-in for the NetEase NIM SDK (not served): lets the app word the status-bar notification of a received message (null = default text).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MessageNotifierCustomization {
    String makeNotifyContent(String nick, IMMessage message);

    String makeTicker(String nick, IMMessage message);

    String makeRevokeMsgTip(String revokeAccount, IMMessage item);
}
