/*
 * Shows a paged, pull-to-refresh list of the scenes one user has joined, fetched by POST from
 * USER_JOINED_SCENE. Arguments set by getInstance are read in init, and the list, adapter and item
 * taps are wired up in initData. The initial load, pull-to-refresh and load-more all go through
 * loadUserJoinedList. It appends each page to the shared list, stores the nextid/nextsign cursor
 * for the following page, and calls loadStatus to stop whichever spinner is running and show a
 * result text. A tapped item either goes back to the hosting ATMySceneActivity as an invitation
 * choice or opens that scene's homepage.
 */
package com.quaveren.ata.ui.scene;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.MySceneDetailAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.UserJoinBean;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.widget.MyDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户参与的场景
 */

public class ATMyJoinedFragment extends ATBaseFragment {
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private MySceneDetailAdapter adapter;
    private LinearLayoutManager layoutManager;
    private String userId;
    private TextView footerView;
    private TextView headerView;
    private UserJoinBean userInfoBean;
    /**
     * Paging cursor sent with each request; empty strings ask for the first page. It only moves
     * forward after a non-empty page arrives and is reset in onDetach.
     */
    private String nextid_more = "";
    private String nextsign_more = "";
    /**
     * Every page loaded so far, handed whole to the adapter after each append; it is cleared only
     * by a refresh that returns at least one item.
     */
    private List<ProfileBean> list = new ArrayList<>();
    private boolean isInvited = false;

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh sends an empty cursor with setDataPage true, so the old items are dropped
            // just before the new first page is added and the cursor fields are overwritten.
            loadUserJoinedList("", "", true);
        }
    };

    public static ATBaseFragment getInstance(String userId) {
        ATMyJoinedFragment fragment = new ATMyJoinedFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used when the host activity is in invitation mode, so that tapping a scene returns it
     * instead of opening it.
     */
    public static ATBaseFragment getInstance(String userId, boolean isInvited) {
        ATMyJoinedFragment fragment = new ATMyJoinedFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putBoolean("is_invited", isInvited);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void init() {
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("user_id");
            // A missing flag means false, so the one-argument getInstance gives the normal
            // open-on-tap behaviour.
            isInvited = args.getBoolean("is_invited", false);
        }
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_atmy_builder_scene, container, false);
    }

    @Override
    public void initView(View view) {
        getSwipeBackLayout().setEnableGesture(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(
                R.id.swipe_layout);
        footerView = (TextView) view.findViewById(R.id.tv_drop_down);
        headerView = (TextView) view.findViewById(R.id.pull_up_status);
        view.findViewById(R.id.ate_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search opens scoped to the joined-scene list type, matching this tab.
                SearchSceneActivity.start(getContext(), ATMySceneActivity.SceneListType.JOIN);
            }
        });

        ((TextView) view.findViewById(R.id.tv_search_hint)).setText(R.string.search_joined_scene);
    }

    @Override
    protected void initListener() {
        swipeToLoadLayout.setOnRefreshListener(refreshListener);
        swipeToLoadLayout.setOnLoadMoreListener(onLoadMoreListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void initData() {
        layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MySceneDetailAdapter(mContext);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new MyDecoration(mContext, 0));
        // On first creation the cursor fields are still empty, so this asks for page one;
        // setDataPage is false, so the result is appended rather than replacing.
        loadUserJoinedList(nextid_more, nextsign_more, false);
        adapter.setOnItemClickListener(new MySceneDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int type) {

            }

            @Override
            public void onItemclick(ProfileBean profileBean) {
                // The cast assumes the fragment sits inside ATMySceneActivity, which then finishes
                // with the chosen scene as its result.
                if (isInvited) {
                    ((ATMySceneActivity) getActivity()).invitedFriendEnterScene(profileBean);
                } else {
                    SceneHomepageActivity.start(getContext(), String.valueOf(profileBean.getId()), null);
                }
            }
        });
    }

    private OnLoadMoreListener onLoadMoreListener =
            new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadUserJoinedList(nextid_more, nextsign_more, false);
                }
            };
    private RecyclerView.OnScrollListener scrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView,
                                                 int newState) {
                    // When scrolling stops with the last row in view, load-more is started by
                    // code; that fires onLoadMoreListener with the saved cursor. Example: with 10
                    // items, last visible position 9 equals 10 - 1.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && layoutManager
                            .findLastVisibleItemPosition() ==
                            layoutManager.getItemCount() - 1) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            };

    /**
     * 加载用户参与场景列表
     */
    private void loadUserJoinedList(String nextid, String nextsign, final boolean setDataPage) {
        AbstractResponse<String> abstractResponse = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    // errno 0 means data, 3 is shown as "no more data", and any other value is
                    // shown as a failure.
                    int errno = new JSONObject(result).optInt("errno");
                    if (errno == 0) {
                        Gson gson = new Gson();
                        userInfoBean = gson.fromJson(result, UserJoinBean.class);
                        // An empty page leaves both the list and the cursor untouched, so a
                        // refresh that returns nothing keeps the old items on screen.
                        if (userInfoBean.getData().getList().size() > 0) {
                            if (setDataPage) list.clear();//当执行刷新的时候，清空数据
                            list.addAll(userInfoBean.getData().getList());
                            adapter.setData(list);
                            nextid_more = String.valueOf(userInfoBean.getData().getNextid());
                            nextsign_more = userInfoBean.getData().getNextsign();
                            loadStatus(R.string.load_more_success);
                        } else {
                            loadStatus(R.string.no_more_data);
                        }


                    } else if (errno == 3) {
                        loadStatus(R.string.no_more_data);
                    } else {
                        loadStatus(R.string.no_more_failure);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            /**
             * 请求执行失败
             */
            @Override
            public void onFailed() {
                loadStatus(R.string.no_more_failure);
            }
        };
        // The POST carries user_id plus the nextid/nextsign pair given by the caller.
        PostRequest pars = (PostRequest) ((PostRequest) IRequest.post(mContext, ATConstants.USER_JOINED_SCENE)
                .params("user_id", userId))
                .params("nextid", nextid)
                .params("nextsign", nextsign);
        pars.execute(abstractResponse);
    }

    /**
     * The text goes only to the indicator that is active. On the first load from initData neither
     * is active, so nothing is written.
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
        // Stops any spinner left running on pause. A reply that arrives later then finds neither
        // indicator active, and loadStatus changes no text.
        if (swipeToLoadLayout.isRefreshing())
            swipeToLoadLayout.setRefreshing(false);
        if (swipeToLoadLayout.isLoadingMore())
            swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the cursor and the items means a fragment attached again starts from the first
        // page with an empty list.
        nextid_more = "";
        nextsign_more = "";
        if (list != null) {
            list.clear();
        }

    }
}
