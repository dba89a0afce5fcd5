/*
 * Reached through the proxy field of Container. Both send methods take a sendType and a
 * UserInfoBean.DataBean, and only sendTextMessage returns a boolean result.
 */
package com.quaveren.ata.chat.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.quaveren.ata.module.bean.UserInfoBean;

/**
 * Hooks the chat panels call on their host fragment: sending, clicks on rows and the photo picker.
 */
public interface ModuleProxy {
    // 发送消息
    boolean sendTextMessage(IMMessage msg, int sendType, UserInfoBean.DataBean userInfoBean);

    // 消息输入区展开时候的处理
    void onInputPanelExpand();

    // 应当收起输入区
    void shouldCollapseInputPanel();

    // 是否正在录音
    boolean isLongClickEnabled();

    /**
     * Called with the message whose row footer was tapped.
     */
    void onItemFooterClick(IMMessage message);

    // 表情和红包由引擎处理
    void sendEmojiOrRedPacket(String key, int sendType, UserInfoBean.DataBean userInfoBean);

    void onRedPacketClick();

    void onUserClick(String account);

    void openPhotoPicker();
}
