/*
 * Keeps one oldest-first list, items, which MsgAdapter was built on and shares. Pages the adapter
 * inserts through fetchMoreComplete therefore land in items too. The first page comes from
 * loadFromAnchor, and later pages start at items.get(0) when the adapter reaches the top.
 * onIncomingMessage and onMsgSend append new messages, each deduplicated by uuid. Status observers
 * registered in the constructor update rows in place and must be released through onDestroy. After
 * every change the adapter is asked to recompute which rows show a time line.
 */
package com.quaveren.ata.chat.module.list;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.quaveren.ata.R;
import com.quaveren.ata.chat.module.Container;
import com.quaveren.ata.chat.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Message list of one session: loads the history (local messages for P2P, the room's history for
 * a chat room), pages older messages in when the top is reached, adds sent and incoming messages
 * and follows their send status.
 */
public class MessageListPanelEx {

    /**
     * Page size: a page this long keeps paging on, a shorter one means the start of history was
     * reached.
     */
    private static final int LOAD_MESSAGE_COUNT = 20;

    private Container container;
    private final View rootView;
    private final RecyclerView messageListView;
    private final LinearLayoutManager layoutManager;
    /**
     * Oldest at index 0; fetchOlder uses its first element as the paging anchor.
     */
    private final List<IMMessage> items = new ArrayList<>();
    private MsgAdapter adapter;
    /**
     * Message to load from; null means from the newest.
     */
    private IMMessage anchor;
    private final boolean recordOnly;
    private final boolean remote;

    public MessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        this.container = container;
        this.rootView = rootView;
        this.anchor = anchor;
        this.recordOnly = recordOnly;
        this.remote = remote;
        messageListView = (RecyclerView) rootView.findViewById(R.id.messageListView);
        layoutManager = new LinearLayoutManager(container.activity);
        messageListView.setLayoutManager(layoutManager);
        messageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                // 点击列表时收起输入区
                MessageListPanelEx.this.container.proxy.shouldCollapseInputPanel();
                // Returning false leaves scrolling and row clicks working; the touch is only
                // observed.
                return false;
            }
        });
        // The adapter has to exist before observers and the first load, since their callbacks
        // reach it.
        initAdapter();
        registerObservers(true);
        loadFromAnchor();
    }

    private void initAdapter() {
        adapter = new MsgAdapter(messageListView, items, container);
        adapter.setEventListener(new MsgItemEventListener());
        // The adapter calls this when row 0 is bound, which loads the page before items.get(0).
        adapter.setOnFetchMoreListener(new BaseMultiItemFetchLoadAdapter.RequestFetchMoreListener() {
            @Override
            public void onFetchMoreRequested() {
                fetchOlder();
            }
        });
        messageListView.setAdapter(adapter);
    }

    /**
     * Observers stay registered across a reload, and since isMyMessage reads the container field,
     * they follow the new session.
     */
    public void reload(Container container, IMMessage anchor) {
        this.container = container;
        this.anchor = anchor;
        items.clear();
        adapter.clearTimes();
        // A new adapter over the same items list also starts with fresh paging and scroll state.
        initAdapter();
        loadFromAnchor();
    }

    private boolean isChatRoom() {
        return container.sessionType == SessionTypeEnum.ChatRoom;
    }

    private void loadFromAnchor() {
        // Paging stays off until the first page arrives, so binding row 0 of old content cannot
        // start a fetch meanwhile.
        adapter.setFetchMoreEnable(false);
        if (isChatRoom()) {
            // 0: from the newest message
            long start = anchor == null ? 0 : anchor.getTime();
            pullRoomHistory(start, true);
        } else {
            // Without an anchor, an empty message of this session with time 0 is the query's
            // starting point.
            IMMessage from = anchor == null
                    ? MessageBuilder.createEmptyMessage(container.account, container.sessionType, 0) : anchor;
            queryLocal(from, true);
        }
    }

    private void fetchOlder() {
        // With nothing loaded there is no oldest message to page from; fetchMoreComplete(null)
        // ends the fetch and turns paging off.
        if (items.isEmpty()) {
            adapter.fetchMoreComplete(null);
            return;
        }
        IMMessage oldest = items.get(0);
        if (isChatRoom()) {
            pullRoomHistory(oldest.getTime(), false);
        } else {
            queryLocal(oldest, false);
        }
    }

    /**
     * Asks for up to 20 local messages older than from; the result code is ignored, and a null
     * result is treated as an empty page by onLoaded.
     */
    private void queryLocal(IMMessage from, final boolean first) {
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(from, QueryDirectionEnum.QUERY_OLD, LOAD_MESSAGE_COUNT, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        onLoaded(result, first);
                    }
                });
    }

    /**
     * Room history is paged by time: 0 or the anchor's time first, then the time of the oldest
     * item held.
     */
    private void pullRoomHistory(long startTime, final boolean first) {
        NIMClient.getService(ChatRoomService.class)
                .pullMessageHistory(container.account, startTime, LOAD_MESSAGE_COUNT)
                .setCallback(new RequestCallbackWrapper<List<ChatRoomMessage>>() {
                    @Override
                    public void onResult(int code, List<ChatRoomMessage> result, Throwable exception) {
                        // Copied into an IMMessage list so both paths share onLoaded; a null
                        // result becomes an empty page.
                        List<IMMessage> messages = new ArrayList<>();
                        if (result != null) {
                            messages.addAll(result);
                            // 聊天室历史按时间倒序返回
                            Collections.reverse(messages);
                        }
                        onLoaded(messages, first);
                    }
                });
    }

    private void onLoaded(List<IMMessage> messages, boolean first) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        // A first page replaces items and jumps to the bottom. A later page goes through
        // fetchMoreComplete, which inserts it at the top of this same list. Time lines are then
        // recomputed from the top so the new oldest row gets one.
        if (first) {
            items.clear();
            items.addAll(messages);
            adapter.updateShowTimeItem(items, true, true);
            scrollToBottom();
        } else {
            adapter.fetchMoreComplete(messages);
            adapter.updateShowTimeItem(items, true, true);
        }
        // Example: 20 messages keep paging on, while 7 or 0 turn it off.
        adapter.setFetchMoreEnable(messages.size() >= LOAD_MESSAGE_COUNT);
    }

    private void registerObservers(boolean register) {
        // Both kinds are observed whatever the session type; isMyMessage drops events of the other
        // kind.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, register);
        NIMClient.getService(ChatRoomServiceObserver.class).observeMsgStatus(chatRoomMsgStatusObserver, register);
    }

    private final Observer<ChatRoomMessage> chatRoomMsgStatusObserver = new Observer<ChatRoomMessage>() {
        @Override
        public void onEvent(ChatRoomMessage message) {
            if (isMyMessage(message)) {
                onMessageStatusChange(message);
            }
        }
    };

    private final Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (isMyMessage(message)) {
                onMessageStatusChange(message);
            }
        }
    };

    public void onMessageStatusChange(IMMessage message) {
        // Found by uuid because the event may carry a different object than the stored one; the
        // stored item takes the new status and only its row redraws, and unknown uuids are
        // ignored.
        int index = getItemIndex(message.getUuid());
        if (index >= 0) {
            IMMessage item = items.get(index);
            item.setStatus(message.getStatus());
            adapter.notifyItemChanged(index);
        }
    }

    private int getItemIndex(String uuid) {
        // Linear scan over items; -1 when the uuid is absent.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isMyMessage(IMMessage message) {
        // A message belongs here only if both its session type and its session id match the
        // current container.
        return message.getSessionType() == container.sessionType
                && message.getSessionId() != null
                && message.getSessionId().equals(container.account);
    }

    public void onIncomingMessage(List<IMMessage> messages) {
        // Checked before adding, because after new rows are appended the old last row is no longer
        // the last.
        boolean needScroll = isLastMessageVisible();
        boolean added = false;
        for (IMMessage message : messages) {
            // Skips other sessions and any uuid already listed, for example a message onMsgSend
            // already added.
            if (isMyMessage(message) && getItemIndex(message.getUuid()) < 0) {
                items.add(message);
                added = true;
            }
        }
        if (added) {
            // Not from the start: gaps are measured from the last time-line row, so older rows
            // give negative gaps and only the new tail can gain a time line.
            adapter.updateShowTimeItem(items, false, true);
            // Follows new messages only when the user was already at the bottom; otherwise the
            // scroll position is kept.
            if (needScroll) {
                scrollToBottom();
            }
        }
    }

    public void onMsgSend(IMMessage message) {
        // A message already in the list is not added twice.
        if (getItemIndex(message.getUuid()) >= 0) {
            return;
        }
        List<IMMessage> added = new ArrayList<>();
        added.add(message);
        items.add(message);
        // Only the new message is walked. Example: with the last time line at minute 10 and this
        // message at minute 16, it gets one.
        adapter.updateShowTimeItem(added, false, true);
        scrollToBottom();
    }

    private boolean isLastMessageVisible() {
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        // A negative position means no row is fully visible, as in an empty or not yet laid out
        // list, and counts as being at the bottom.
        return last < 0 || last >= items.size() - 1;
    }

    public void scrollToBottom() {
        // Avoids scrolling to position -1 on an empty list.
        if (!items.isEmpty()) {
            messageListView.scrollToPosition(items.size() - 1);
        }
    }

    public void clear() {
        items.clear();
        // Time marks go with the messages so a later load starts its walk from nothing.
        adapter.clearTimes();
        adapter.notifyDataSetChanged();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        // Unregisters both status observers so the SDK stops calling into this panel.
        registerObservers(false);
    }

    public boolean onBackPressed() {
        return false;
    }

    private class MsgItemEventListener implements MsgAdapter.ViewHolderEventListener {

        @Override
        public boolean onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item) {
            // The proxy decides whether long presses are handled.
            return container.proxy.isLongClickEnabled();
        }

        @Override
        public void onFailedBtnClick(IMMessage resendMessage) {
            // 重发
            resendMessage.setStatus(MsgStatusEnum.sending);
            int index = getItemIndex(resendMessage.getUuid());
            if (index >= 0) {
                adapter.notifyItemChanged(index);
            }
            if (isChatRoom()) {
                // In a chat room the item must be a ChatRoomMessage, or the cast throws; true asks
                // the SDK to send it as a resend.
                NIMClient.getService(ChatRoomService.class).sendMessage((ChatRoomMessage) resendMessage, true);
            } else {
                NIMClient.getService(MsgService.class).sendMessage(resendMessage, true);
            }
        }

        @Override
        public void onUserClick(String account) {
            container.proxy.onUserClick(account);
        }

        @Override
        public void onRedPacketClick() {
            container.proxy.onRedPacketClick();
        }
    }
}
