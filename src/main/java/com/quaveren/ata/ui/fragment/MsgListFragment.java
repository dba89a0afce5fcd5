/*
 * Keeps an in-memory list of NIM recent contacts that starts from a full query and is then merged
 * with observer updates. It drops rows deleted by the user. Every change goes through refresh,
 * which re-sorts the list (pinned rows first, then newest), redraws the rows and the empty view,
 * and posts the summed unread count. EventBus events redraw rows for mute and friend data and
 * reload the list after login. The NIM observer is registered in initData and removed in
 * onDestroy.
 */
package com.quaveren.ata.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.MsgListAdapter;
import com.quaveren.ata.chat.ui.ChatActivity;
import com.quaveren.ata.chat.ui.ChatRoomActivity;
import com.quaveren.ata.event.EventFriendLoad;
import com.quaveren.ata.event.EventLogin;
import com.quaveren.ata.event.EventMsgUnreadCountChange;
import com.quaveren.ata.event.EventMuteStatusChange;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Recent conversations, one-to-one and scene chat rooms: pinned rows (tag bit 0) first, then the
 * newest. A row opens its chat; swipe-delete removes the conversation. The total unread count goes
 * to the main screen's tab as a sticky EventMsgUnreadCountChange.
 */
public class MsgListFragment extends ATBaseFragment {

    private RecyclerView rvMsgList;
    private View emptyView;
    private MsgListAdapter adapter;
    /**
     * Shared with the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private final List<RecentContact> items = new ArrayList<>();

    @Override
    protected void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_msg_list, container, false);
    }

    @Override
    public void initView(View view) {
        rvMsgList = (RecyclerView) view.findViewById(R.id.rv_msg_list);
        emptyView = view.findViewById(R.id.tv_empty);
        rvMsgList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // The adapter reads this same list; replacing the field instead of mutating it would leave
        // the adapter showing the old list.
        adapter = new MsgListAdapter(items);
        adapter.setCallback(new MsgListAdapter.RecentContactsCallback() {
            @Override
            public void onItemClick(RecentContact recent) {
                // Only P2P and chat-room rows open a screen; a tap on any other session type does
                // nothing.
                if (recent.getSessionType() == SessionTypeEnum.P2P) {
                    ChatActivity.start(mContext, recent.getContactId(), null);
                } else if (recent.getSessionType() == SessionTypeEnum.ChatRoom) {
                    ChatRoomActivity.start(mContext, recent.getContactId());
                }
            }

            @Override
            public void onDeleteClick(RecentContact recent, int position) {
                // Deletes the conversation in the SDK, then removes the row locally instead of
                // re-querying.
                NIMClient.getService(MsgService.class).deleteRecentContact2(recent.getContactId(), recent.getSessionType());
                items.remove(recent);
                refresh();
            }
        });
        rvMsgList.setAdapter(adapter);
        // The second argument true registers the observer; onDestroy passes false with the same
        // instance to remove it.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);
        loadRecentContacts();
    }

    private void loadRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> result, Throwable exception) {
                        // A full reload replaces the list; a null result, as on failure, leaves it
                        // empty and shows the empty view.
                        items.clear();
                        if (result != null) {
                            items.addAll(result);
                        }
                        refresh();
                    }
                });
    }

    private final Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            // Each changed contact replaces the row with the same contact and session type, or is
            // appended; refresh then restores the order.
            for (RecentContact changed : recentContacts) {
                int index = indexOf(changed);
                if (index >= 0) {
                    items.set(index, changed);
                } else {
                    items.add(changed);
                }
            }
            refresh();
        }
    };

    private int indexOf(RecentContact contact) {
        for (int i = 0; i < items.size(); i++) {
            RecentContact item = items.get(i);
            // Both fields must match, so a P2P row and a chat-room row with the same id stay
            // separate entries.
            if (item.getContactId().equals(contact.getContactId()) && item.getSessionType() == contact.getSessionType()) {
                return i;
            }
        }
        return -1;
    }

    private void refresh() {
        Collections.sort(items, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact o1, RecentContact o2) {
                // Bit 0 of the tag marks a pinned row. For o1 pinned (1) and o2 not (0), top is
                // -1, so o1 sorts first.
                long top = (o2.getTag() & 0x1) - (o1.getTag() & 0x1);
                if (top != 0) {
                    return top > 0 ? 1 : -1;
                }
                // Among rows with the same pin state, the larger time comes first; the result is
                // reduced to -1, 0 or 1 instead of casting the long difference to int.
                long time = o2.getTime() - o1.getTime();
                return time == 0 ? 0 : (time > 0 ? 1 : -1);
            }
        });
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
        int unread = 0;
        for (RecentContact contact : items) {
            unread += contact.getUnreadCount();
        }
        // Posted as sticky, so a subscriber that registers later still receives the latest total.
        EventBus.getDefault().postSticky(new EventMsgUnreadCountChange(unread));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMuteStatusChange(EventMuteStatusChange event) {
        if (adapter != null) {
            // Passes the mute change for that user to the adapter, then redraws every row.
            adapter.updateMuteList(event.userId, event.mute);
            adapter.notifyDataSetChanged();
        }
    }

    /** Titles and avatars come from the friend box: redraw once the friend list is in. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendLoad(EventFriendLoad event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(EventLogin event) {
        if (adapter != null) {
            // The adapter check skips the reload before initData has set up the list; initData
            // loads it itself.
            loadRecentContacts();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the view exists, hence the null check, and only an
        // ATMainActivity host takes the drag control view.
        if (isVisibleToUser && rvMsgList != null && getActivity() instanceof ATMainActivity) {
            ((ATMainActivity) getActivity()).setDragControlView(rvMsgList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same observer instance registered in initData, so updates stop once the
        // fragment is destroyed.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
