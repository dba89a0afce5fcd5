/*
 * Lists the common scenes of the user whose id arrives in the "user_id" intent extra. initView
 * looks up the views, initListener makes the toolbar back button close the screen, and initData
 * sets the title and icon, attaches an empty adapter and, only when an id is present, posts a
 * single request. A successful response fills the adapter and stores the nextid and nextsign
 * paging cursor. initData uses the toolbar found in initView, so initView must run first.
 */
package com.quaveren.ata.ui.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.adapter.CommonSceneAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.module.bean.UserJoinBean;
import com.quaveren.ata.ui.base.ATBaseActivity;

public class ATCommonSceneActivity extends ATBaseActivity {

    /**
     * The paging cursor is empty on the first request and is replaced by each successful response.
     */
    private String nextid = "";
    private String nextsign = "";

    private Toolbar toolbar;
    private ListView rvCommon;
    private String fUserId;
    private CommonSceneAdapter adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_atcommond_scene;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        fUserId = getIntent().getStringExtra("user_id");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rvCommon = (ListView) findViewById(R.id.rv_common);
    }

    @Override
    protected void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ATCommonSceneActivity.this.finish();
            }
        });
    }

    private void getCommonSceneList(String fUserId) {
        AbstractResponse<UserJoinBean> resp = new AbstractResponse<UserJoinBean>() {
            @Override
            public void onSuccess(UserJoinBean result) {
                // Responses with a non-zero errno leave the list and the cursor unchanged.
                if (result.getErrno() == 0) {
                    adapter.setData(result.getData().getList());
                    // The numeric nextid is turned into a string so it can be sent back as a
                    // request parameter.
                    nextid = String.valueOf(result.getData().getNextid());
                    nextsign = result.getData().getNextsign();
                }
            }
        };
        // return_count is fixed at "0", and the cursor and user id go with every request.
        PostRequest request = (PostRequest) IRequest.post(this, ATConstants.USER_COMMON_SCENE)
                .params("return_count", "0")
                .params("nextid", nextid)
                .params("nextsign", nextsign)
                .params("fuser_id", fUserId);
        request.execute(resp);
    }

    @Override
    protected void initData() {
        ((TextView)findViewById(R.id.tb_title)).setText(R.string.common_scene);
        toolbar.setNavigationIcon(R.drawable.return_icon);

        adapter = new CommonSceneAdapter(this);
        rvCommon.setAdapter(adapter);

        // Without a user id, no request is made and the list stays empty.
        if (fUserId != null) {
            getCommonSceneList(fUserId);
        }
    }

}
