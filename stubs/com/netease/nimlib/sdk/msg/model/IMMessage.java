// Stand-in for the NetEase NIM SDK (not served): a message of a P2P session (and, as ChatRoomMessage, of a chat room).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

/**
 * Only a subset of the SDK's IMMessage methods; the SDK also declares getFromNick and
 * getRemoteExtension, among others.
 */
public interface IMMessage extends Serializable {
    String getUuid();

    String getSessionId();

    SessionTypeEnum getSessionType();

    MsgTypeEnum getMsgType();

    String getContent();

    void setContent(String content);

    String getPushContent();

    void setPushContent(String pushContent);

    long getTime();

    String getFromAccount();

    MsgDirectionEnum getDirect();

    MsgStatusEnum getStatus();

    void setStatus(MsgStatusEnum status);

    MsgAttachment getAttachment();

    Map<String, Object> getLocalExtension();

    void setLocalExtension(Map<String, Object> localExtension);

    CustomMessageConfig getConfig();

    void setConfig(CustomMessageConfig config);
}
