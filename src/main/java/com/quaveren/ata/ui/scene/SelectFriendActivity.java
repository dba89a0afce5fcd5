/*
 * Shows the user's friends in an indexed list with a search header and lets one be picked. On open
 * it reads a saved paging cursor, requests friends from the server page by page, and stores each
 * page in the local box. It then redraws the list from stored entries with status 0. A pick either
 * returns the friend's id, avatar and nickname as the activity result, or, when started for
 * sharing, asks for confirmation, sends the share content as a chat message and closes. `initData`
 * must set `sp` and `beanBox` before `loadUserData`, and `notifyData` must build `wrapper`,
 * `mDecoration` and `helper` before any `setData` call uses them.
 */
package com.quaveren.ata.ui.scene;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.RequestCallback;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.ContactsAdapter;
import com.quaveren.ata.adapter.HeaderAndFooterWrapper;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.IndexDataHelperImpl;
import com.quaveren.ata.manager.NIMManager;
import com.quaveren.ata.module.bean.FriendsBean;
import com.quaveren.ata.module.bean.UserPersonalBean;
import com.quaveren.ata.module.bean.UserPersonalBean_;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.dialog.ConfirmDialog;
import com.quaveren.ata.utils.ToastUtils;
import com.quaveren.ata.widget.ATSearchEditText;
import com.quaveren.ata.widget.ATSuspensionDecoration;
import com.quaveren.ata.widget.ATViewHolder;
import com.yanzhenjie.nohttp.rest.Response;

import io.objectbox.Box;
import io.objectbox.query.Query;

import java.util.List;

public class SelectFriendActivity extends ATBaseActivity {

    private RecyclerView recyclerView;
    private ContactsAdapter mAdapter;
    private HeaderAndFooterWrapper wrapper;
    private Box<UserPersonalBean> beanBox;
    /**
     * Paging cursor sent with each list request; it starts empty and is later filled from the
     * saved preferences and from each response.
     */
    private String nextid = "";
    private String nextsign = "";
    private SharedPreferences sp;
    /**
     * Status-0 entries last read from the box; an empty search text restores the list to these.
     */
    private List<UserPersonalBean> localList;
    private List<UserPersonalBean> searchBean;

    private ATSuspensionDecoration mDecoration;
    private IndexDataHelperImpl helper;

    public static final String PREVIOUS_SHARE_URL = "previous_share_url";

    public static final String PREVIOUS_TYPE = "previous_type";


    /**
     * When `PREVIOUS_TYPE` holds this value, a click confirms and shares instead of returning a
     * result; any other value, including the default 0, returns the pick.
     */
    public static final int PREVIOUS_TYPE_SHARE = 1;

    private int previousType = 0;


    /**
     * Each successful page stores its list, redraws from the local store and at once requests the
     * next page with the new cursor, so paging runs on until a page is empty, a response has a
     * nonzero errno or a request fails.
     */
    private AbstractResponse<FriendsBean> getUserListListener = new AbstractResponse<FriendsBean>() {
        @Override
        public void onSuccess(FriendsBean result) {
            if (result.getErrno() == 0) {
                nextid = result.getData().getNextid();
                nextsign = result.getData().getNextsign();
                List<UserPersonalBean> list = result.getData().getList();
                beanBox.put(list);
                // Only entries with status 0 are shown, so stored entries with another status stay
                // in the box but are left out of the list.
                Query<UserPersonalBean> query = beanBox.query().equal(UserPersonalBean_.status, 0).build();
                localList = query.find();

                setData(localList);
                if (!list.isEmpty()) {
                    ((PostRequest) ((PostRequest) IRequest.post(SelectFriendActivity.this, ATConstants.USER_LIST).params("nextid", nextid)).params("nextsign", nextsign)).execute(getUserListListener);
                }
            }
        }

        @Override
        public void onFailed(int what, Response<FriendsBean> response) {
            Query<UserPersonalBean> query = beanBox.query().equal(UserPersonalBean_.status, 0).build();
            localList = query.find();

            setData(localList);
            // Only this failure path writes the cursor to preferences, so the next `loadUserData`
            // resumes from the page that failed.
            sp.edit().putString("friend_request_next_id", nextid).putString("friend_request_next_sign", nextsign).apply();
        }
    };
    private long shareToId;
    private ConfirmDialog confirmDialog;

    private ConfirmDialog.OnConfirmListener onConfirmListener=new ConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            // The friend id goes as a string account id, and the content is the URL extra read in
            // `initData`.
            NIMManager.getInstance().sendShareMsgToFriend(String.valueOf(shareToId), shareContent, new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    // Uses the application context because the activity finishes at once below,
                    // without waiting for this callback.
                    ToastUtils.showToastCenter(MyApplication.getContext(),MyApplication.getContext().getString(R.string.share_scene_success));
                }

                @Override
                public void onFailed(int code) {

                }

                @Override
                public void onException(Throwable exception) {

                }
            });
            SelectFriendActivity.this.finish();
        }
    };
    private String shareContent;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_select_friend;
    }

    @Override
    protected void initView(Bundle mSavedInstanceState) {
        recyclerView = (RecyclerView) findViewById(R.id.lv_friends);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        sp = getSharedPreferences("app", 0);
        beanBox = MyApplication.getBoxStore().boxFor(UserPersonalBean.class);

        mAdapter = new ContactsAdapter(this);
        loadUserData();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter.setOnItemClickListener(new ContactsAdapter.SimpleOnItemClickListener() {
            @Override
            public void onItemClickListener(View view, long id) {
                // Looks up the clicked friend by user id; the first match supplies the nickname
                // and avatar.
                Query<UserPersonalBean> query = beanBox.query().equal(UserPersonalBean_.user_id, id).build();
                List<UserPersonalBean> beans = query.find();
                if (previousType==PREVIOUS_TYPE_SHARE) {
                      shareToId = id;
                      confirmDialog = new ConfirmDialog(SelectFriendActivity.this);
                      confirmDialog.show();
                      // Fills the dialog text by formatting the friend's nickname into the
                      // confirm-share string.
                      confirmDialog.setContent(getString(R.string.confirm_tips),String.format(getString(R.string.confiem_share_to_friend),beans.get(0).getNickname()));
                      confirmDialog.setOnConfirmListener(onConfirmListener);

                }else {
                    Intent intent = new Intent();
                    intent.putExtra("id", id);
                    intent.putExtra("img", beans.get(0).getHead_img());
                    intent.putExtra("name", beans.get(0).getNickname());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Read after the click listener is set, but clicks can only arrive later, so the listener
        // always sees these values.
        previousType = getIntent().getIntExtra(PREVIOUS_TYPE, 0);
        shareContent = getIntent().getStringExtra(PREVIOUS_SHARE_URL);
    }

    private void loadUserData() {
        // Both default to empty when nothing was saved, so the first request starts without a
        // cursor.
        nextid = sp.getString("friend_request_next_id", "");
        nextsign = sp.getString("friend_request_next_sign", "");
        // On the first call this builds the wrapper, decoration and helper with a null list; real
        // data comes later through `setData` from the response callbacks.
        notifyData(null);

        ((PostRequest) ((PostRequest) IRequest.post(this, ATConstants.USER_LIST).params("nextid", nextid)).params("nextsign", nextsign)).execute(getUserListListener);

    }

    private void notifyData(List<UserPersonalBean> list) {
        // Builds everything only once; later calls with an existing wrapper do nothing.
        if (wrapper == null) {
            wrapper = new HeaderAndFooterWrapper(mAdapter) {

                @Override
                protected void onBindHeaderHolder(ATViewHolder holder, int headerPos, int layoutId, Object o) {
                    switch (layoutId) {
                        case R.layout.include_searchview:
                            ATSearchEditText editText = holder.getView(R.id.at_search);
                            editText.setOnTextChangeListener(new ATSearchEditText.OnTextChangeListener() {
                                @Override
                                public void onTextChange(String text) {
                                    // An empty query shows the status-0 list again.
                                    if (TextUtils.isEmpty(text)) {
                                        setData(localList);
                                    }else {
                                         // Searches nicknames across every stored entry, not only
                                         // the status-0 ones.
                                         searchBean = beanBox.query().contains(UserPersonalBean_.nickname,text).build().find();
                                         setData(searchBean);
                                    }

                                }
                            });
                            break;
                    }

                }


            };

            recyclerView.setAdapter(mAdapter);
            // The second call replaces the first, so the wrapper is the attached adapter and it
            // puts the header rows in front of `mAdapter`'s rows.
            recyclerView.setAdapter(wrapper);
            mDecoration = new ATSuspensionDecoration(this, list);
            // Tells the decoration how many header rows come before the data, so its section
            // titles line up with the friend rows.
            mDecoration.setHeaderViewCount(wrapper.getHeaderViewCount());
            //如果add两个，那么按照先后顺序，依次渲染。
            recyclerView.addItemDecoration(mDecoration);
            helper = new IndexDataHelperImpl(this);
            setData(list);
        }
    }

    private void setData(List<UserPersonalBean> list) {

        // Clearing and re-adding keeps exactly one search header on each redraw, instead of a new
        // one per call.
        wrapper.clearHeaderView();
        wrapper.setHeaderView(R.layout.include_searchview, null);
        // Sorting runs first, so the decoration and the adapter both receive the list after the
        // helper has processed it.
        helper.sortSourceData(list);
        mDecoration.setHeaderViewCount(wrapper.getHeaderViewCount()).setDatas(list);
        mAdapter.setData(list);
        wrapper.notifyDataSetChanged();
    }
}
