// Stand-in for the NetEase NIM SDK (not served): P2P messages, the local message store and recent contacts (implemented in com.netease.nimlib.InMemoryNim).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** Chatting account meaning "no session is open". */
    String MSG_CHATTING_ACCOUNT_NONE = "";

    /** Sends, stores (unless enablePersist is off) and reports the status change to observeMsgStatus. */
    InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend);

    /** Stores the message in its session; notify=true also hands it to observeReceiveMessage. */
    InvocationFuture<Void> saveMessageToLocal(IMMessage msg, boolean notify);

    /** Up to limit stored messages of the anchor's session before (QUERY_OLD) or after it; time 0 = from the newest. */
    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc);

    /** Server history of the anchor's session older than the anchor, newest first; persist also stores it locally. */
    InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist);

    InvocationFuture<List<RecentContact>> queryRecentContacts();

    /** Messages of this session neither raise its unread count nor notify; NONE clears it. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    int getTotalUnreadCount();

    void deleteChattingHistory(IMMessage message);

    void clearChattingHistory(String account, SessionTypeEnum sessionType);

    void deleteRecentContact2(String account, SessionTypeEnum sessionType);

    void updateIMMessageStatus(IMMessage message);

    /** Fetches the attachment file of a received message into the local folder. */
    AbortableFuture<Void> downloadAttachment(IMMessage msg, boolean thumb);
}
