/*
 * Shows a pickable list of either scene members or the user's friends, chosen by the data-type
 * argument. Tapping an entry opens a confirm dialog, and confirming passes the entry's id, name
 * and avatar to the result callback. Friends are fetched page by page into a local ObjectBox
 * store, and the list is always read back from that store, so friend search runs locally by
 * nickname. Scene members come straight from the server, with pull-to-refresh, load-more and a
 * server-side keyword search. Both modes share one header wrapper, one decoration and the
 * nextid/nextsign paging cursor.
 */
package com.quaveren.ata.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.HeaderAndFooterWrapper;
import com.quaveren.ata.adapter.InvitedFriendAdapter;
import com.quaveren.ata.adapter.SceneMemberAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.IndexDataHelperImpl;
import com.quaveren.ata.module.bean.FriendsBean;
import com.quaveren.ata.module.bean.InvitedGameResultBean;
import com.quaveren.ata.module.bean.SceneMemberBean;
import com.quaveren.ata.module.bean.UserPersonalBean;
import com.quaveren.ata.module.bean.UserPersonalBean_;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.dialog.ConfirmDialog;
import com.quaveren.ata.ui.dialog.InvitedFriendDialog;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.widget.ATSearchEditText;
import com.quaveren.ata.widget.ATSuspensionDecoration;
import com.quaveren.ata.widget.ATViewHolder;

import io.objectbox.Box;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Built through newInstance, which puts the data type, scene id and game id into the arguments
 * that onCreate reads, and stores the result callback on its field.
 */
public class ATInvitedFriendFragment extends ATBaseFragment {

    /**
     * The size threshold for the addInviteLayout flag, which setData does not read.
     */
    public static final int MIN_FRINED_COUNT = 20;

    private RecyclerView swipe_target;
    private SwipeToLoadLayout swipeToLoadLayout;
    private TextView footerView;
    private TextView headerView;
    /**
     * Created by the first notifyData or notifyDataScene call and never replaced, so its null
     * check keeps the adapter, decoration and helper from being installed more than once.
     */
    private HeaderAndFooterWrapper wrapper;

    /**
     * Sorts each list before it is shown; it is created together with the wrapper, so setData and
     * setDataScene can only run after a notify call has built it.
     */
    private IndexDataHelperImpl helper;
    /**
     * Values for mDataType; any other value leaves both adapters unset, and initData then sends no
     * request.
     */
    public static final int SCENE_MEMBER = 1;
    public static final int MY_FRIENDS = 2;

    private InvitedFriendAdapter invitedFriendAdapter;
    private SceneMemberAdapter sceneMemberAdapter;

    /**
     * Holds the last result of a status-0 query on beanBox and is replaced as a whole on each
     * query.
     */
    private List<UserPersonalBean> localList;
    private Box<UserPersonalBean> beanBox;

    private LinearLayoutManager linearLayoutManager;
    private ATSuspensionDecoration mDecoration;

    /**
     * Holds the most recently opened confirm dialog; invitedGameListener dismisses it only if it
     * is still showing.
     */
    private ConfirmDialog invitedConfirm;

    private SharedPreferences sp;
    // 数据类型
    private int mDataType = 0;//1,场景成员，2,好友

    private static final String ARG_PARAM1 = "dataType";
    private static final String ARG_PARAM2 = "sceneId";
    private static final String ARG_PARAM3 = "gameId";
    /**
     * Becomes true once the current user's own entry has been removed, so later appended pages are
     * not scanned again; each refresh resets it.
     */
    private boolean isFilter = false;

    /**
     * Paging cursor shared by both modes: for friends it starts from shared preferences and is
     * saved back when the fetch chain ends, for scene members it is cleared on refresh.
     */
    private String nextid = "";
    private String nextsign = "";
    private String mSceneId = "";
    private String mGameId = "";


    /**
     * Tells getSceneMemberListener whether the response replaces mScenedList (true) or is appended
     * to it (false).
     */
    private boolean isSceneRefresh = false;
    /**
     * Grows with each load-more page and is replaced by the response list on a refresh or search.
     */
    private List<SceneMemberBean.DataBean.ListBean> mScenedList = new ArrayList<>();

    /**
     * param1 is the data type, param2 the scene id, param3 the game id; the callback is kept only
     * in the field, not in the Bundle.
     */
    public static ATInvitedFriendFragment newInstance(int param1, String param2, String param3, InvitedFriendDialog.InvitedFriendResultCallback invitedFriendResultCallback) {
        ATInvitedFriendFragment fragment = new ATInvitedFriendFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);

        fragment.invitedFriendResultCallback = invitedFriendResultCallback;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        if (getArguments() != null) {
            // A missing data-type key defaults to 1, which is scene-member mode.
            mDataType = getArguments().getInt(ARG_PARAM1, 1);
            mSceneId = getArguments().getString(ARG_PARAM2, "");
            mGameId = getArguments().getString(ARG_PARAM3, "");
        }
    }

    @Override
    protected void init() {

    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_atinvited_friend, container, false);
    }

    @Override
    public void initView(View view) {
        linearLayoutManager = new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false);
        swipe_target = (RecyclerView) view.findViewById(R.id.swipe_target);
        swipe_target.setLayoutManager(linearLayoutManager);
        // Only the adapter for the current mode is built and the other stays null, so notifyData
        // belongs to friends mode and notifyDataScene to scene mode.
        if (mDataType == MY_FRIENDS) {
            invitedFriendAdapter = new InvitedFriendAdapter(mContext);
            invitedFriendAdapter.setInvitedFriendCallback(invitedFriendCallback);
        } else if (mDataType == SCENE_MEMBER) {
            sceneMemberAdapter = new SceneMemberAdapter(mContext);
            sceneMemberAdapter.setInvitedFriendCallback(invitedFriendCallback);

        }
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_layout);
        footerView = (TextView) view.findViewById(R.id.tv_drop_down);
        headerView = (TextView) view.findViewById(R.id.pull_up_status);
    }

    @Override
    protected void initListener() {
        swipeToLoadLayout.setOnRefreshListener(refreshListener);
        swipeToLoadLayout.setOnLoadMoreListener(onLoadMoreListener);
        swipe_target.addOnScrollListener(scrollListener);
    }

    @Override
    protected void initData() {

        // Keeps the friend paging cursor between openings under the two friend_request keys.
        sp = mContext.getSharedPreferences("app", Context.MODE_PRIVATE);
        // Local store of friends; the friends list is always drawn from it rather than straight
        // from a response.
        beanBox = MyApplication.getBoxStore().boxFor(UserPersonalBean.class);

        // Relies on initView having already run, since both paths set the adapter on swipe_target.
        if (mDataType == SCENE_MEMBER) {
            getSceneMember(true);
        } else if (mDataType == MY_FRIENDS) {
            getMyFriendsList();
        }
    }

    private void getMyFriendsList() {

        // A fresh opening resumes from the saved cursor, so only pages after the last saved
        // position are requested; on first use both values are empty strings.
        nextid = sp.getString("friend_request_next_id", "");
        nextsign = sp.getString("friend_request_next_sign", "");
        // Installs the wrapper, search header and decoration before any network data arrives; once
        // the wrapper exists this call does nothing.
        notifyData(null);

        PostRequest postRequest = IRequest.post(mContext, ATConstants.USER_LIST);
        postRequest.params("nextid", nextid);
        postRequest.params("nextsign", nextsign);
        postRequest.execute(getUserListener);


    }

    private void getSceneMember(boolean isRefresh) {

        // Only acts on the first call, when it installs the wrapper around the current
        // mScenedList.
        notifyDataScene(mScenedList);
        // A refresh restarts from an empty cursor, while a load-more keeps the cursor from the
        // previous response.
        if (isRefresh) {
            nextid = "";
            nextsign = "";
            isSceneRefresh = true;
        } else {
            isSceneRefresh = false;
        }
        PostRequest postRequest = IRequest.post(mContext, ATConstants.getOnAllLineList);
        postRequest.params("nextid", nextid);
        postRequest.params("nextsign", nextsign);
        postRequest.params("scene_id", mSceneId);
        postRequest.execute(getSceneMemberListener);

    }

    /**
     * Keyword search sends no cursor and sets isSceneRefresh, so its results always replace the
     * shown list.
     */
    private void getSceneMember(String content) {
        isSceneRefresh = true;
        PostRequest postRequest = IRequest.post(mContext, ATConstants.SEARCH_SCENE_MEMBERS);
        postRequest.params("keyword", content);
        postRequest.params("type", "1");
        postRequest.params("scene_id", mSceneId + "");
        postRequest.execute(getSceneMemberListener);

    }

    private void notifyDataScene(List<SceneMemberBean.DataBean.ListBean> list) {
        if (wrapper == null) {
            wrapper = new HeaderAndFooterWrapper(sceneMemberAdapter) {
                @Override
                protected void onBindHeaderHolder(ATViewHolder holder, int headerPos, int layoutId, Object o) {
                    switch (layoutId) {
                        case R.layout.include_searchview:
                            ATSearchEditText etSearch = (ATSearchEditText) holder.getView(R.id.at_search);
                            etSearch.setHint(R.string.search_scene_member);
                            etSearch.setOnEditorActionListener(editorActionListener);

                            break;
                    }
                }
            };
            swipe_target.setAdapter(sceneMemberAdapter);
            swipe_target.setAdapter(wrapper);
            // The header count lets the floating section headers skip the search row at the top.
            swipe_target.addItemDecoration(mDecoration = new ATSuspensionDecoration(mContext, list).setHeaderViewCount(wrapper.getHeaderViewCount()));
            helper = new IndexDataHelperImpl(mContext);
            setDataScene(list, true);
        }

    }

    private void notifyData(List<UserPersonalBean> list) {
        if (wrapper == null) {
            wrapper = new HeaderAndFooterWrapper(invitedFriendAdapter) {
                @Override
                protected void onBindHeaderHolder(ATViewHolder holder, int headerPos, int layoutId, Object o) {
                    switch (layoutId) {
                        case R.layout.include_searchview:
                            ATSearchEditText etSearch = (ATSearchEditText) holder.getView(R.id.at_search);
                            etSearch.setHint(R.string.search_friend);
                            etSearch.setOnEditorActionListener(editorActionListener);

                            break;
                    }
                }
            };
            swipe_target.setAdapter(invitedFriendAdapter);
            swipe_target.setAdapter(wrapper);
            swipe_target.addItemDecoration(mDecoration = new ATSuspensionDecoration(mContext, list).setHeaderViewCount(wrapper.getHeaderViewCount()));
            helper = new IndexDataHelperImpl(mContext);
            setData(list, true, false);
        }

    }

    /**
     * The search header is cleared and added again each time, so exactly one remains and the
     * decoration gets a fresh header count. Sorting comes first so the decoration and the adapter
     * see the same order.
     */
    private void setData(List<UserPersonalBean> data, boolean addHeader, boolean addInviteLayout) {
        wrapper.clearHeaderView();
        wrapper.setHeaderView(R.layout.include_searchview, null);
        helper.sortSourceData(data);
        mDecoration.setHeaderViewCount(wrapper.getHeaderViewCount()).setDatas(data);

        invitedFriendAdapter.setData(data);
        wrapper.notifyDataSetChanged();
    }

    /**
     * Mirrors setData for scene members, and also clears isSceneRefresh once the list has been
     * applied.
     */
    private void setDataScene(List<SceneMemberBean.DataBean.ListBean> list, boolean isRefresh) {

        wrapper.clearHeaderView();
        wrapper.setHeaderView(R.layout.include_searchview, null);
        helper.sortSourceData(list);
        mDecoration.setHeaderViewCount(wrapper.getHeaderViewCount()).setDatas(list);
        sceneMemberAdapter.setData(list);

        isSceneRefresh = false;
        wrapper.notifyDataSetChanged();
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView textView, int i, KeyEvent keyEvent) {
            // Only the keyboard search action is consumed (returns true); other actions fall
            // through to the default handling.
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                final String content = textView.getText().toString();

                if (mDataType == SCENE_MEMBER) {
                    // Empty search text restores the full list: scene members by a server refresh,
                    // friends by an unfiltered local query.
                    if (TextUtils.isEmpty(content)) {
                        getSceneMember(true);
                    } else {
                        getSceneMember(content);
                    }
                } else if (mDataType == MY_FRIENDS) {
                    if (TextUtils.isEmpty(content)) {
                        getUserListenerFromLocal();
                    } else {
                        // Friend search never goes to the network; it filters the stored rows by
                        // nickname.
                        getUserListenerFromLocal(content);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    };

    private AbstractResponse<FriendsBean> getUserListener = new AbstractResponse<FriendsBean>() {

        @Override
        public void onSuccess(FriendsBean result) {
            // With a non-zero errno nothing happens: the list, the spinner and the saved cursor
            // stay as they were, and the chain stops.
            if (result.getErrno() == 0) {
                nextid = result.getData().getNextid();
                nextsign = result.getData().getNextsign();
                List<UserPersonalBean> list = result.getData().getList();
                // The page is written into the box before the re-query, so the screen shows all
                // stored status-0 rows, not just this page; for example, 30 stored rows plus a
                // page of 20 new ones gives up to 50 rows.
                beanBox.put(list);
                Query<UserPersonalBean> query = beanBox.query().equal(UserPersonalBean_.status, 0).build();
                localList = query.find();

                // The list is redrawn after every page, so it grows while the chain runs.
                setData(localList, true, false);
                // An empty page ends the chain and saves the cursor, as onFailed does.
                if (list.isEmpty()) {
                    loadStatus(R.string.load_more_success);
                    sp.edit().putString("friend_request_next_id", nextid).putString("friend_request_next_sign", nextsign).apply();
                    return;
                }
                // Each successful page immediately requests the next one with the returned cursor,
                // so the friend list is pulled page by page until a page is empty or a request
                // fails.
                PostRequest postRequest = IRequest.post(mContext, ATConstants.USER_LIST);
                postRequest.params("nextid", nextid);
                postRequest.params("nextsign", nextsign);
                postRequest.execute(getUserListener);
            }
        }

        @Override
        public void onFailed() {
            super.onFailed();
            // On failure the screen shows whatever is already stored, and the cursor reached so
            // far is saved so that the next opening resumes from there.
            Query<UserPersonalBean> query = beanBox.query().equal(UserPersonalBean_.status, 0).build();
            localList = query.find();

            setData(localList, true, localList.size() < MIN_FRINED_COUNT);
            loadStatus(R.string.load_more_success);
            sp.edit().putString("friend_request_next_id", nextid).putString("friend_request_next_sign", nextsign).apply();
        }
    };

    private AbstractResponse<SceneMemberBean> getSceneMemberListener = new AbstractResponse<SceneMemberBean>() {
        @Override
        public void onSuccess(SceneMemberBean result) {

            // A non-zero errno is handled like an empty page, except that the shown list is never
            // cleared.
            if (result.errno == 0) {
                nextid = result.data.nextid;
                nextsign = result.data.nextsign;
                // An empty page means nothing more to load, so the spinner shows no more data;
                // on a refresh or search the shown list is cleared, otherwise it stays.
                if (result.data.list.size() > 0) {

                    //过滤用户自己
                    if (isSceneRefresh) {
                        isFilter = false;
                    }
                    if (!isFilter) {
                        doFilterById(result.data.list);
                    }

                    if (isSceneRefresh) {
                        // A refresh keeps the response list itself, and later load-more pages are
                        // appended to that same list; for example, a refresh of 10 then a
                        // load-more of 10 shows 20 entries.
                        mScenedList = result.data.list;
                    } else {
                        mScenedList.addAll(result.data.list);
                    }

                    setDataScene(mScenedList, isSceneRefresh);
                    loadStatus(R.string.load_more_success);

                } else {
                    if (isSceneRefresh) {
                        mScenedList = new ArrayList<>();
                        setDataScene(mScenedList, true);
                    }
                    isSceneRefresh = false;
                    loadStatus(R.string.no_more_data);
                }

            } else {
                isSceneRefresh = false;
                loadStatus(R.string.no_more_data);
            }
        }

        @Override
        public void onFailed() {
            super.onFailed();
            isSceneRefresh = false;
            loadStatus(R.string.no_more_data);
        }
    };

    private AbstractResponse<InvitedGameResultBean> invitedGameListener = new AbstractResponse<InvitedGameResultBean>() {
        @Override
        public void onSuccess(InvitedGameResultBean result) {
            if (result.getErrno() == 0) {
                Toast.makeText(mContext, "邀请成功", Toast.LENGTH_SHORT).show();
                if (invitedConfirm != null && invitedConfirm.isShowing()) {
                    invitedConfirm.dismiss();
                }
            }
        }

        @Override
        public void onFailed() {
            super.onFailed();
        }
    };


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // When scrolling stops with the last item visible, load-more starts; in friends mode
            // that only resets the spinner with the no-more-data text.
            if ((newState == RecyclerView.SCROLL_STATE_IDLE) && (linearLayoutManager.findLastVisibleItemPosition() == (linearLayoutManager.getItemCount() - 1))) {
                swipeToLoadLayout.setLoadingMore(true);
            }
        }
    };
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A friends refresh restarts from the saved cursor, not from an empty one.
            if (mDataType == MY_FRIENDS) {
                getMyFriendsList();
            } else if (mDataType == SCENE_MEMBER) {
                nextid = "";
                nextsign = "";
                getSceneMember(true);
            }
        }
    };
    private OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (mDataType == SCENE_MEMBER) {
                getSceneMember(false);
            } else {
                // Friends have no manual load-more, because the whole page chain already runs on
                // open and on refresh.
                loadStatus(R.string.no_more_data);
            }
        }
    };

    private InvitedFriendDialog.InvitedFriendCallback invitedFriendCallback = new InvitedFriendDialog.InvitedFriendCallback() {
        @Override
        public void invitedFriend(final String id, final String name, final String head_img) {
            // Each tap builds a new dialog; confirming hands the entry's id, name and avatar to
            // invitedFriendResultCallback, if one is set.
            invitedConfirm = new ConfirmDialog(mContext);
            invitedConfirm.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    if (invitedFriendResultCallback != null) {
                        invitedFriendResultCallback.intvitedSuccess(id, name, head_img);
                    }
                }
            });
            invitedConfirm.show();

            // Fills the entry's name into the invitation text resource, shown under the
            // contacts-invite title.
            String content = String.format(mContext.getString(R.string.invited_friends_name), name);
            invitedConfirm.setContent(mContext.getString(R.string.contacts_invite), content);

        }
    };
    public InvitedFriendDialog.InvitedFriendResultCallback invitedFriendResultCallback;

    @Override
    public void onDestroy() {
        Log.e("sjq", "onDestroy: invitedFriend fra des");

        super.onDestroy();
    }

    /**
     * Stops only the indicator that is active and writes the message into its matching header or
     * footer view; if neither is active, nothing changes.
     */
    private void loadStatus(int resId) {
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
            headerView.setText(resId);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
            footerView.setText(resId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running spinner when the fragment pauses; responses that arrive later still
        // update the list through the listeners.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    private void getUserListenerFromLocal() {
        Query<UserPersonalBean> query = beanBox.query().equal(UserPersonalBean_.status, 0).build();
        localList = query.find();
        // Shows every stored friend with status 0, the same query the fetch chain uses.
        setData(localList, true, localList.size() < MIN_FRINED_COUNT);
    }

    private void getUserListenerFromLocal(String content) {
        // Adds a nickname contains-match to the status filter, so the search narrows the stored
        // rows instead of fetching new ones.
        Query<UserPersonalBean> query = beanBox.query().equal(UserPersonalBean_.status, 0).contains(UserPersonalBean_.nickname, content).build();
        localList = query.find();
        setData(localList, true, localList.size() < MIN_FRINED_COUNT);
    }

    private void doFilterById(List<SceneMemberBean.DataBean.ListBean> list) {
        // Removes at most the first entry whose user_id matches sUserId; the break also avoids
        // skipping an item after the removal shifts the indices. isFilter is set only on a match,
        // so a page without the user leaves the next page to be scanned.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).user_id == ATMainActivity.sUserId) {
                list.remove(i);
                isFilter = true;
                break;
            }
        }
    }
}
