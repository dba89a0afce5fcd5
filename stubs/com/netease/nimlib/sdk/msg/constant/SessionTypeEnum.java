// Stand-in for the NetEase NIM SDK (not served): kind of conversation.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    /**
     * The NIM SDK also has Team; this stub has no team sessions.
     */
    None, P2P, ChatRoom
}
