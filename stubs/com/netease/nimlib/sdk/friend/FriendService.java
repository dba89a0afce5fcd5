// Stand-in for the NetEase NIM SDK (not served): per-friend message-notify (mute) setting of the logged-in account.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;

import java.util.List;

public interface FriendService {
    /** A new, modifiable list of the muted accounts. */
    List<String> getMuteList();

    boolean isNeedMessageNotify(String account);

    InvocationFuture<Void> setMessageNotify(String account, boolean notify);
}
