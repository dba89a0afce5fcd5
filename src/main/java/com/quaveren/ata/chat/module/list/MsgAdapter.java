/*
 * Gives each view holder class from MsgViewHolderFactory its own view type, all on one row layout.
 * Alongside, it keeps the set of uuids whose rows show a time line. The owning panel calls
 * updateShowTimeItem after each list change, and needShowTime answers from that set. Holders reach
 * the panel's handlers through getEventListener and the session through getContainer.
 */
package com.quaveren.ata.chat.module.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.quaveren.ata.R;
import com.quaveren.ata.chat.holder.BaseViewHolder;
import com.quaveren.ata.chat.holder.MsgViewHolderBase;
import com.quaveren.ata.chat.holder.MsgViewHolderFactory;
import com.quaveren.ata.chat.module.Container;
import com.quaveren.ata.chat.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chat rows of one session. Each row uses the holder that MsgViewHolderFactory picks for its
 * message; a time line shows above the first message and after a gap of more than five minutes.
 */
public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, BaseViewHolder> {

    /**
     * Five minutes in milliseconds; a gap of exactly this adds no time line, since the test is
     * strictly greater.
     */
    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000;

    /**
     * Lets getViewType turn the factory's class for a message back into the number registered for
     * it.
     */
    private final Map<Class<? extends MsgViewHolderBase>, Integer> holder2ViewType = new HashMap<>();

    /**
     * Holds uuids, not positions, so marks survive rows being inserted above them.
     */
    private final Set<String> timedItems = new HashSet<>();

    /**
     * Last message given a time line; walks that don't start from the top measure gaps from it.
     */
    private IMMessage lastShowTimeItem;

    private ViewHolderEventListener eventListener;

    private final Container container;

    public MsgAdapter(RecyclerView recyclerView, List<IMMessage> data, Container container) {
        super(recyclerView, data);
        this.container = container;
        // Types start at 1 in the factory's order; every type uses the same layout and differs
        // only in its binder class.
        int viewType = 0;
        for (Class<? extends MsgViewHolderBase> holder : MsgViewHolderFactory.getAllViewHolders()) {
            viewType++;
            addItemType(viewType, R.layout.nim_message_item, holder);
            holder2ViewType.put(holder, viewType);
        }
    }

    @Override
    protected int getViewType(IMMessage message) {
        // The factory's class must be one of getAllViewHolders, else the lookup yields null and
        // unboxing it throws.
        return holder2ViewType.get(MsgViewHolderFactory.getViewHolderByType(message));
    }

    public Container getContainer() {
        return container;
    }

    public void setEventListener(ViewHolderEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }

    public boolean needShowTime(IMMessage message) {
        return timedItems.contains(message.getUuid());
    }

    /**
     * Works out which messages show a time line, walking the list from the top (fromStart) or
     * from the last message that showed one.
     */
    public void updateShowTimeItem(List<IMMessage> items, boolean fromStart, boolean update) {
        IMMessage anchor = fromStart ? null : lastShowTimeItem;
        if (fromStart) {
            timedItems.clear();
        }
        // Example from the start: messages at minutes 0, 3, 9 and 10 get time lines on 0 and 9,
        // since 3 is 3 minutes after 0 and 10 is 1 after 9.
        for (IMMessage message : items) {
            if (anchor == null || message.getTime() - anchor.getTime() > SHOW_TIME_INTERVAL) {
                timedItems.add(message.getUuid());
                anchor = message;
            }
        }
        lastShowTimeItem = anchor;
        if (update) {
            // Redraws everything, since the marks may change anywhere in the list.
            notifyDataSetChanged();
        }
    }

    public void clearTimes() {
        timedItems.clear();
        lastShowTimeItem = null;
    }

    public interface ViewHolderEventListener {
        // 长按事件响应处理
        boolean onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item);

        // 发送失败或者多媒体文件下载失败指示按钮点击响应处理
        void onFailedBtnClick(IMMessage resendMessage);

        // 头像点击
        void onUserClick(String account);

        void onRedPacketClick();
    }
}
