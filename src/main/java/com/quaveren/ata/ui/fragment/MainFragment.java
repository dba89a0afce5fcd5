/*
 * Runs a three-tab container. The message and user pages are child fragments stacked in one frame
 * and switched with show/hide transactions. The friend page is an inline view whose visibility is
 * toggled. showPage records the wanted page and applies it once the views and child fragments
 * exist. A posted runnable then updates the visibility hints, hands the drag control to the
 * visible list and applies any pending message sub-page. EventBus events drive the friend list,
 * and the host activity pushes the badge counts in through the public setters.
 */
package com.quaveren.ata.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.ContactsAdapter;
import com.quaveren.ata.chat.ui.ChatActivity;
import com.quaveren.ata.event.EventFriendListChange;
import com.quaveren.ata.event.EventFriendLoad;
import com.quaveren.ata.module.bean.UserPersonalBean;
import com.quaveren.ata.module.bean.UserPersonalBean_;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.dialog.FriendDialog;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.user.ATFriendRequestActivity;
import com.quaveren.ata.utils.FriendUtils;
import com.quaveren.ata.widget.SimpleBadgeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main page that slides up over the camera: three pages behind a bottom tab bar, the messages
 * (ATMessageFragment: conversations and scene notices), the friends (requests, paper planes, add
 * friends and the friend list) and the user's own page (ATMeFragment). Each tab carries the unread
 * count ATMainActivity hands in.
 */
public class MainFragment extends ATBaseFragment {

    /**
     * These values double as indexes into tabs, so they must follow the order in which initView
     * builds that array.
     */
    public static final int PAGE_MESSAGE = 0;
    public static final int PAGE_FRIEND = 1;
    public static final int PAGE_USER = 2;

    private static final String TAG_MESSAGE = "main_message";
    private static final String TAG_USER = "main_user";

    /**
     * Found again by tag after recreation, so they are added only once. They are null until
     * initData runs.
     */
    private ATMessageFragment messageFragment;
    private ATMeFragment meFragment;
    private View friendPage;
    private RecyclerView rvFriendList;
    private ContactsAdapter friendAdapter;
    /**
     * One list instance, cleared and refilled by loadFriends, then handed to the adapter each
     * time.
     */
    private final List<UserPersonalBean> friends = new ArrayList<>();

    private View[] tabs;
    private SimpleBadgeView badgeMessage;
    private SimpleBadgeView badgeFriend;
    private SimpleBadgeView badgeUser;
    private SimpleBadgeView badgeNewFriend;
    private SimpleBadgeView badgeAirport;

    /**
     * Kept even before the views exist, so a page asked for early is shown when initData calls
     * showPage.
     */
    private int currentPage = PAGE_MESSAGE;
    // 消息页要显示的子页, -1 不变
    private int pendingMessagePage = -1;

    @Override
    protected void init() {
        // Registered in init and unregistered in onDetach; the @Subscribe methods below run on the
        // main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void initView(View view) {
        // The array order is message, friend, user, matching PAGE_MESSAGE, PAGE_FRIEND and
        // PAGE_USER.
        tabs = new View[]{view.findViewById(R.id.tab_message), view.findViewById(R.id.tab_friend),
                view.findViewById(R.id.tab_user)};
        badgeMessage = (SimpleBadgeView) view.findViewById(R.id.badge_message);
        badgeFriend = (SimpleBadgeView) view.findViewById(R.id.badge_friend);
        badgeUser = (SimpleBadgeView) view.findViewById(R.id.badge_user);

        friendPage = view.findViewById(R.id.friend_page);
        // the friend page's own toolbar; the other pages bring theirs
        Toolbar toolbar = (Toolbar) friendPage.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.nav_message_closeicon);
        // The close icon asks the host activity to hide the whole main layout; it does not go back
        // a page.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ATMainActivity) getActivity()).hideMainLayout();
            }
        });
        badgeNewFriend = (SimpleBadgeView) view.findViewById(R.id.badge_new_friend);
        badgeAirport = (SimpleBadgeView) view.findViewById(R.id.badge_airport);
        rvFriendList = (RecyclerView) view.findViewById(R.id.rv_friend_list);
        rvFriendList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void initListener() {
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        friendPage.findViewById(R.id.rl_new_friend).setOnClickListener(this);
        friendPage.findViewById(R.id.rl_airport).setOnClickListener(this);
        friendPage.findViewById(R.id.rl_add_friend).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The adapter must exist before loadFriends, which returns early while it is null.
        friendAdapter = new ContactsAdapter(mContext, true);
        friendAdapter.setOnItemClickListener(new ContactsAdapter.SimpleOnItemClickListener() {
            @Override
            public void onItemClickListener(View view, long id) {
                // A tap on a friend row opens the friend dialog for the current scene, passing the
                // numeric id as a string.
                FriendDialog friendDialog = new FriendDialog(mContext, ATMainActivity.currentScene);
                friendDialog.setData(String.valueOf(id));
                friendDialog.show();
            }

            @Override
            public void onPrivateChatClick(long id) {
                // The private-chat button opens a one-to-one chat with that friend's id.
                ChatActivity.start(mContext, String.valueOf(id), null);
            }
        });
        rvFriendList.setAdapter(friendAdapter);
        loadFriends();

        // After a configuration change the child manager already holds the fragments, and looking
        // them up by tag avoids adding duplicates.
        FragmentManager fm = getChildFragmentManager();
        messageFragment = (ATMessageFragment) fm.findFragmentByTag(TAG_MESSAGE);
        meFragment = (ATMeFragment) fm.findFragmentByTag(TAG_USER);
        FragmentTransaction transaction = fm.beginTransaction();
        if (messageFragment == null) {
            messageFragment = ATMessageFragment.getInstance(ATMainActivity.currentScene);
            transaction.add(R.id.fl_main_content, messageFragment, TAG_MESSAGE);
        }
        if (meFragment == null) {
            meFragment = ATMeFragment.getInstance();
            transaction.add(R.id.fl_main_content, meFragment, TAG_USER);
        }
        // commitAllowingStateLoss lets the transaction run even after state has been saved.
        transaction.commitAllowingStateLoss();
        // Applies the page stored by any showPage call made before the views existed.
        showPage(currentPage);
    }

    @Override
    public void OnInnerOnclick(View v) {
        switch (v.getId()) {
            case R.id.tab_message:
                showPage(PAGE_MESSAGE);
                break;
            case R.id.tab_friend:
                showPage(PAGE_FRIEND);
                break;
            case R.id.tab_user:
                showPage(PAGE_USER);
                break;
            case R.id.rl_new_friend:
                startActivity(new Intent(mContext, ATFriendRequestActivity.class));
                break;
            case R.id.rl_airport:
                // the same entry as the go_fmessage jump
                startActivity(new Intent(mContext, ATMainActivity.class).putExtra("intent_type_key", 1002));
                break;
            case R.id.rl_add_friend:
                startActivity(new Intent(mContext, ATAddNewFriendsActivity.class));
                break;
        }
    }

    private void showPage(int page) {
        // Stored first, so that applyPage and a later initData see the latest request even when
        // the early return below is taken.
        currentPage = page;
        // before the view is made only the page is kept; initData shows it
        if (tabs == null || messageFragment == null) {
            return;
        }
        // Only the tab for the chosen page is marked selected, e.g. page 1 selects just the friend
        // tab.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == page);
        }
        // The friend page is a plain view, not a fragment, so it is shown and hidden directly.
        friendPage.setVisibility(page == PAGE_FRIEND ? View.VISIBLE : View.GONE);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (page == PAGE_MESSAGE) {
            transaction.show(messageFragment);
        } else {
            transaction.hide(messageFragment);
        }
        if (page == PAGE_USER) {
            transaction.show(meFragment);
        } else {
            transaction.hide(meFragment);
        }
        transaction.commitAllowingStateLoss();
        // The friend list is re-queried every time its tab is opened.
        if (page == PAGE_FRIEND) {
            loadFriends();
        }
        // the pages' views are made once the transaction has run
        friendPage.post(applyPage);
    }

    /**
     * Reads currentPage when it runs, so several quick showPage calls end with the last page only.
     */
    private final Runnable applyPage = new Runnable() {
        @Override
        public void run() {
            // Skips the work if the fragment was detached before the posted runnable ran.
            if (!isAdded()) {
                return;
            }
            if (currentPage == PAGE_FRIEND) {
                ((ATMainActivity) getActivity()).setDragControlView(rvFriendList);
            }
            setPageVisible(messageFragment, currentPage == PAGE_MESSAGE);
            setPageVisible(meFragment, currentPage == PAGE_USER);
            // The sub-page stays pending until the message fragment has a view, and is retried on
            // the next applyPage.
            if (pendingMessagePage >= 0 && messageFragment.getView() != null) {
                messageFragment.showPage(pendingMessagePage);
                pendingMessagePage = -1;
            }
        }
    };

    private void setPageVisible(Fragment fragment, boolean visible) {
        // a shown page is told again, so that it takes the drag control back
        if (fragment.getView() != null && (visible || fragment.getUserVisibleHint())) {
            fragment.setUserVisibleHint(visible);
        }
    }

    public void showSceneMeg() {
        // Sub-page 0 of the message page, kept in pendingMessagePage until applyPage delivers it.
        pendingMessagePage = 0;
        showPage(PAGE_MESSAGE);
    }

    public void showSceneAnnounce() {
        // Sub-page 1 of the message page, delivered the same way as showSceneMeg.
        pendingMessagePage = 1;
        showPage(PAGE_MESSAGE);
    }

    public void showFriendFragment() {
        showPage(PAGE_FRIEND);
    }

    public void showUserFragment() {
        showPage(PAGE_USER);
    }

    /**
     * Tab badges: scene messages, friends (requests and paper planes together), system notices.
     */
    public void setNavigationCount(int sceneMsgCount, int friendMsgCount, int sysMsgCount) {
        // All three tab badges are assigned together in initView, so one null check covers them
        // before the view exists.
        if (badgeMessage != null) {
            badgeMessage.setBadgeCount(sceneMsgCount);
            badgeFriend.setBadgeCount(friendMsgCount);
            badgeUser.setBadgeCount(sysMsgCount);
        }
        // The system count is also forwarded to the user page, which may exist before or after the
        // badges.
        if (meFragment != null) {
            meFragment.setSysCount(sysMsgCount);
        }
    }

    public void setAirPortCount(int airportMsgCount) {
        if (badgeAirport != null) {
            badgeAirport.setBadgeCount(airportMsgCount);
        }
    }

    public void setFriendTabCount(int friendMsgCount, int airportMsgCount) {
        if (badgeNewFriend != null) {
            badgeNewFriend.setBadgeCount(friendMsgCount);
            badgeAirport.setBadgeCount(airportMsgCount);
            // The friend tab badge shows the sum, e.g. 2 requests and 3 planes show 5.
            // setNavigationCount also writes this badge, so the last call decides what it shows.
            badgeFriend.setBadgeCount(friendMsgCount + airportMsgCount);
        }
    }

    /**
     * 好友列表: the friends kept in ObjectBox (status 0).
     */
    private void loadFriends() {
        // Returns until initData has made the adapter; initData loads the list itself afterwards.
        if (friendAdapter == null) {
            return;
        }
        friends.clear();
        // Runs synchronously on the calling thread and replaces the whole list each time.
        friends.addAll(MyApplication.getBoxStore().boxFor(UserPersonalBean.class).query()
                .equal(UserPersonalBean_.status, 0).build().find());
        friendAdapter.setData(friends);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendListChange(EventFriendListChange event) {
        // Asks FriendUtils to refresh the list through the activity; the visible list is reloaded
        // separately when EventFriendLoad arrives.
        FriendUtils.refreshFriendList((ATMainActivity) getActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendLoad(EventFriendLoad event) {
        loadFriends();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Balances the registration in init; without it the bus would keep delivering events to a
        // detached fragment.
        EventBus.getDefault().unregister(this);
    }
}
