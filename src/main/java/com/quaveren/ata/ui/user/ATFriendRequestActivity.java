/*
 * Shows incoming friend requests in a list. initData starts a post request with the nextid cursor,
 * then creates and attaches the adapter. On an errno of 0, the response list is kept in fData,
 * handed to the adapter, and its nextid is stored for the next call. onSuccess uses the adapter,
 * so the adapter must be set before a response is delivered.
 */
package com.quaveren.ata.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.adapter.FriendRequestAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.module.bean.FriendRequestBean;
import com.quaveren.ata.ui.base.ATBaseActivity;

import java.util.List;

public class ATFriendRequestActivity extends ATBaseActivity{

    /**
     * The paging cursor is empty on the first call and is updated from each successful response.
     */
    private String nextid = "";
    private Toolbar toolbar;
    private ListView lvFriends;
    private FriendRequestAdapter adapter;
    /**
     * The most recent list that was handed to the adapter.
     */
    private List<FriendRequestBean.DataBean.ListBean> fData;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_atfriend_request;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        lvFriends = (ListView) findViewById(R.id.lv_friends);
        ((TextView)findViewById(R.id.tb_title)).setText(R.string.friend_request);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        loadFriendList();
        adapter = new FriendRequestAdapter(this);
        lvFriends.setAdapter(adapter);
    }

    private void loadFriendList() {
        AbstractResponse<FriendRequestBean> resp = new AbstractResponse<FriendRequestBean>() {
            @Override
            public void onSuccess(FriendRequestBean result) {
                // Only errno 0 changes the screen; errno 3 and every other code leave the list and
                // cursor as they were.
                if (result.getErrno() == 0) {
                    fData = result.getData().getList();
                    adapter.setData(fData);
                    nextid = String.valueOf(result.getData().getNextid());
                } else if (result.getErrno() == 3) {
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        };
        // nextid is the only parameter sent.
        PostRequest request = (PostRequest) IRequest.post(this, ATConstants.FRIEND_REQUEST)
                .params("nextid", nextid);
        request.execute(resp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
