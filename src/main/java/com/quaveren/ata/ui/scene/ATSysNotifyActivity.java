/*
 * Lists system notifications fetched by one request and opens an item's jump target when it is
 * tapped. initData creates the adapter before sending the request, so the shared response callback
 * has an adapter to fill and can toggle the empty-state layout. nextid is never changed here, so
 * every request sends an empty cursor.
 */
package com.quaveren.ata.ui.scene;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.adapter.SceneNotifyAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.jump.JumpHelper;
import com.quaveren.ata.module.bean.SceneNotifyBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ATSysNotifyActivity extends ATBaseActivity implements SceneNotifyAdapter.OnItemClickListener {
    private RecyclerView rvSysList;
    private String nextid = "";
    private TextView tvTitle;
    private SceneNotifyAdapter adapter;
    private ConstraintLayout sys_notify_empty_cl;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_atsys_notify;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        rvSysList = findViewById(R.id.rv_sys_list);
        tvTitle = findViewById(R.id.tb_title);
        sys_notify_empty_cl = findViewById(R.id.sys_notify_empty_cl);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        tvTitle.setText(R.string.notice);
        // The adapter exists before getSysList runs, so the response callback always has a target.
        adapter = new SceneNotifyAdapter(this);
        getSysList();
        LinearLayoutManager lm = new LinearLayoutManager(ATSysNotifyActivity.this, LinearLayoutManager.VERTICAL, false);
        rvSysList.setLayoutManager(lm);
        adapter.setOnItemClickListener(this);
        rvSysList.setAdapter(adapter);
    }

    private void getSysList() {
        IRequest.post(ATSysNotifyActivity.this, ATConstants.SYSTEM_NOTIFY)
                .params("nextid",nextid)
                .execute(abstractResponse);
    }

    /**
     * Only errno 0 updates the list. The empty-state layout shows when the list is null or has no
     * items and hides otherwise, and other errnos leave the screen unchanged.
     */
    private AbstractResponse<SceneNotifyBean> abstractResponse = new AbstractResponse<SceneNotifyBean>() {
        @Override
        public void onSuccess(SceneNotifyBean result) {
            if(result.getErrno() == 0){
                adapter.setData(result.getData().getList());
                if(result.getData().getList() != null && result.getData().getList().size() > 0){
                    sys_notify_empty_cl.setVisibility(View.GONE);
                }else {
                        sys_notify_empty_cl.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onFailed(int what, Response<SceneNotifyBean> response) {
            super.onFailed(what, response);
        }
    };

    @Override
    public void onClickListener(SceneNotifyBean.DataBean.ListBean listBean, int position) {
        // The jump value's string form is parsed as JSON and passed to JumpHelper. An empty string
        // is skipped, and text that is not a JSON object only logs the exception.
        String jump = listBean.getRecord().getNotify().getJump().toString();
        if(!TextUtils.isEmpty(jump)){
            try {
                JSONObject jsonObject = new JSONObject(jump);
                JumpHelper.handleJump(this,jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
