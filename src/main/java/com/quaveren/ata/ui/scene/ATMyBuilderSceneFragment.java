/*
 * Lists one user's scenes of one kind in a RecyclerView inside a SwipeToLoadLayout with
 * pull-to-refresh and load-more. init reads the getInstance arguments, and initView picks the
 * endpoint and search hint from sceneType (1 built, 2 joined, 3 favorite). initData sets up the
 * list and fires the first request. Each request posts user_id plus a paging cursor (nextid,
 * nextsign). An empty cursor fetches the first page and replaces the list, while later pages
 * append and store the cursor the server returns. loadStatus stops whichever swipe indicator is
 * running and writes the outcome into it.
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
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.UserJoinBean;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.widget.LeftSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的场景的fragment
 */
public class ATMyBuilderSceneFragment extends ATBaseFragment {
    private RecyclerView recyclerView;
    private MySceneDetailAdapter adapter;
    private String userId;
    private List<ProfileBean> list = new ArrayList<>();
    @ATMySceneActivity.SceneListType
    private int sceneType;
    private static final String KEY_SCENE_TYPE = "SCENE_TYPE";
    private static final String IS_INVITED = "IS_INVITED";
    private TextView footerView;
    private TextView headerView;
    private SwipeToLoadLayout swipeLayout;
    private String requestUrl;
    private boolean isInvited = false;
    /**
     * Leaves IS_INVITED unset, so init reads false and item taps open the scene homepage.
     */
    public static ATBaseFragment getInstance(String userId, @ATMySceneActivity.SceneListType int sceneType) {
        ATMyBuilderSceneFragment fragment = new ATMyBuilderSceneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putInt(KEY_SCENE_TYPE, sceneType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ATBaseFragment getInstance(String userId, @ATMySceneActivity.SceneListType int sceneType, boolean isInvited) {
        ATMyBuilderSceneFragment fragment = new ATMyBuilderSceneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putInt(KEY_SCENE_TYPE, sceneType);
        bundle.putBoolean(IS_INVITED, isInvited);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "user_id" key must match the literal used in both getInstance methods.
            userId = bundle.getString("user_id");
            sceneType = bundle.getInt(KEY_SCENE_TYPE);
            isInvited = bundle.getBoolean(IS_INVITED, false);
        }
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_atmy_builder_scene, container, false);
    }

    @Override
    public void initView(View view) {
        // Turns off the swipe-back gesture for this fragment.
        getSwipeBackLayout().setEnableGesture(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        footerView = (TextView) view.findViewById(R.id.tv_drop_down);
        headerView = (TextView) view.findViewById(R.id.pull_up_status);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_layout);
        int searchHintStrId = 0;
        // Types 2 and 3 share the favorite-scene search hint but post to different endpoints.
        switch (sceneType) {
            case 1:
                searchHintStrId = R.string.search_build_scene;
                requestUrl = ATConstants.USER_BUILDER_SCENE;
                break;
            case 2:
                requestUrl = ATConstants.USER_JOINED_SCENE;
                searchHintStrId = R.string.search_favorite_scene;
                break;
            case 3:
                searchHintStrId = R.string.search_favorite_scene;
                requestUrl = ATConstants.USER_FAVORITE_SCENE;
                break;
        }
        view.findViewById(R.id.ate_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets the same sceneType as this list.
                SearchSceneActivity.start(getContext(), sceneType);
            }
        });
        TextView tvSearchHint = (TextView) view.findViewById(R.id.tv_search_hint);
        tvSearchHint.setText(searchHintStrId);
    }
    private OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // An empty cursor asks for the first page, which userJoinedList treats as a reset and
            // clears the list.
            userJoinedList("","");
        }
    };
    private OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Sends the cursor saved from the last non-empty page. Before any such page both
            // values are "", so load-more behaves like a refresh.
            userJoinedList(nextid_more,nextsign_more);
        }
    };

    @Override
    protected void initListener() {
        swipeLayout.setOnRefreshListener(onRefreshListener);
        swipeLayout.setOnLoadMoreListener(onLoadMoreListener);
    }

    @Override
    protected void initData() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new MySceneDetailAdapter(mContext);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new LeftSpaceItemDecoration(
                ScreenUtils.dp2px(getContext(), 67), 0, getContext().getResources().getColor(R.color.divider_light)));

        // The first load runs outside any swipe gesture, so loadStatus finds no active indicator
        // and leaves both texts unchanged.
        userJoinedList("","");
        adapter.setOnItemClickListener(new MySceneDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int id) {

            }

            @Override
            public void onItemclick(ProfileBean joinScene) {
                // Invited mode casts the host to ATMySceneActivity, so the fragment must be hosted
                // by that activity in this mode.
                if (isInvited) {
                    ((ATMySceneActivity) getActivity()).invitedFriendEnterScene(joinScene);
                } else {
                    //点击进入场景的相关的主页
                    SceneHomepageActivity.start(getContext(), String.valueOf(joinScene.getId()), null);
                }
            }

        });
    }

    /**
     * Builds the response handler, then posts the request. The result decides the list contents,
     * the stored cursor and the status text.
     */
    private void userJoinedList(final String nextid, final String nextsign) {
        AbstractResponse<String> stringAbstractResponse = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int errno = object.optInt("errno");
                    // errno 0 is success. errno 3 and an empty page are both shown as "no more
                    // data". Other errno values are shown as a load failure.
                    if (errno == 0) {
                        Gson gson=new Gson();
                        UserJoinBean bean=gson.fromJson(result,UserJoinBean.class);
                        // An empty page leaves the list, the adapter and the saved cursor
                        // untouched, and only reports no more data.
                        if (bean.getData().getList().size() > 0) {
                            // Example: refresh returns 10 items, so the list holds 10. Load-more
                            // adds 10 for 20. Another refresh clears the list and shows the fresh
                            // first page.
                            if("".equals(nextid)) {
                                list.clear();
                            }
                            list.addAll(bean.getData().getList());
                            // The adapter is given the same list object after every successful
                            // page.
                            adapter.setData(list);
                            // The server's next cursor is stored as a string for the next
                            // load-more call.
                            nextid_more = String.valueOf(bean.getData().getNextid());
                            nextsign_more = bean.getData().getNextsign();
                            loadStatus(R.string.load_more_success);
                        } else {
                            loadStatus(R.string.no_more_data);
                        }
                    }else if(errno == 3){
                        loadStatus(R.string.no_more_data);
                    }else{
                        loadStatus(R.string.no_more_failure);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged, and loadStatus is not called
                    // for it.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailed() {
                loadStatus(R.string.no_more_failure);
            }
        };
            // All three params are always sent, with empty strings for the first page.
            IRequest.post(mContext, requestUrl)
                    .params("user_id", userId)
                    .params("nextid", nextid)
                    .params("nextsign", nextsign)
                    .execute(stringAbstractResponse);

        }

    /**
     * Paging cursor from the last non-empty page. It is reset to "" in onDetach.
     */
    private String nextid_more="";
    private String nextsign_more="";

    /**
     * Checks refresh and load-more separately, stopping each one that is running and writing the
     * same message under it. If neither is active, nothing changes.
     */
    private void loadStatus(int str_id) {
        if(swipeLayout.isRefreshing()){
            swipeLayout.setRefreshing(false);
            headerView.setText(str_id);
        }
        if(swipeLayout.isLoadingMore()){
            swipeLayout.setLoadingMore(false);
            footerView.setText(str_id);
        }
    }

    @Override
    public void onDetach() {
        // Clears the cursor and the items, so a reattached fragment pages again from the start.
        super.onDetach();
        nextid_more="";
        nextsign_more="";
        if(list!=null){
            list.clear();
        }
    }
}
