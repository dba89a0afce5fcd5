/*
 * Shows a paged list of planes with pull-to-refresh and load-more through SwipeToLoadLayout, plus
 * a button that marks every plane read. A refresh always requests with an empty cursor and
 * replaces the adapter data. Load-more sends the nextId saved from the last successful response
 * and appends. Both paths share requestPlaneList, which stops whichever spinner the caller started
 * before handling the response. A confirmed result from PlaneMapActivity is passed back to this
 * screen's caller, which also closes it.
 */
package com.quaveren.ata.ui.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.PlaneListAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.module.bean.PlaneListBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.widget.LeftSpaceItemDecoration;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaneListActivity extends ATBaseActivity implements OnRefreshListener,
        OnLoadMoreListener {
    private Toolbar toolbar;
    private RecyclerView list;
    private SwipeToLoadLayout swipeLayout;
    private PlaneListAdapter adapter;
    private Handler handler;
    /**
     * Cursor for load-more, replaced on every successful response, including refreshes.
     */
    private String nextId = "";
    private View noDataView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_plane_list;
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, PlaneListActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.topmenu_fanhuiicon);

        noDataView = findViewById(R.id.no_data);
        list = findViewById(R.id.swipe_target);
        swipeLayout = findViewById(R.id.layout_plane_list);
    }

    @Override
    protected void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_tab_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markPlaneAllRead();
            }
        });


        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        // Both spinners close 300 ms after being told to stop.
        swipeLayout.setLoadMoreCompleteDelayDuration(300);
        swipeLayout.setRefreshCompleteDelayDuration(300);

    }

    @Override
    protected void initData() {
        handler = new Handler();

        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlaneListAdapter(this);
        list.setAdapter(adapter);
        // Rows get a left inset of 68 dp, converted to pixels for this screen.
        list.addItemDecoration(new LeftSpaceItemDecoration(ScreenUtils.dp2px(this, 68), 0));

        // Posting defers setRefreshing(true) until the layout is attached; the first page is then
        // requested through onRefresh.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    /**
     * isLoadMore must stay effectively final because both anonymous callbacks read it.
     */
    private void requestPlaneList(String id, boolean isLoadMore) {
        IRequest.post(PlaneListActivity.this, ATConstants.PLANE_LIST).params("nextid", id).execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                // The spinner for the calling path is stopped before parsing, so it closes even
                // when the JSON cannot be parsed.
                if (isLoadMore) {
                    swipeLayout.setLoadingMore(false);
                } else {
                    swipeLayout.setRefreshing(false);
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // errno must be present and equal to 0; a missing errno is handled like an
                    // error.
                    if (jsonObject.has("errno") && jsonObject.optInt("errno") == 0) {
                        PlaneListBean planeListBean = new Gson().fromJson(jsonObject.optString("data"), PlaneListBean.class);
                        nextId = planeListBean.nextid;
                        // Brings the list back if an earlier empty first page had hidden it.
                        if (list.getVisibility() == View.GONE) {
                            list.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                        }
                        if (isLoadMore) {
                            adapter.addData(planeListBean.list);
                        } else {
                            adapter.setData(planeListBean.list);
                        }
                    } else {
                        // Only an empty cursor, as sent by a refresh, switches to the no-data
                        // view; a failed load-more keeps the current rows and just shows the
                        // toast.
                        if ("".equals(id)) {
                            list.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(PlaneListActivity.this, "没有更多内容", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (isLoadMore) {
                    swipeLayout.setLoadingMore(false);
                } else {
                    swipeLayout.setRefreshing(false);
                }
                Toast.makeText(PlaneListActivity.this, "获取内容失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void markPlaneAllRead() {
        // Sends the "plane_q" command with an empty JSON object, then marks the rows read locally
        // without waiting for any reply.
        notifyEngineClearPlane("");
        adapter.markAllRead();
    }

    private void notifyEngineClearPlane(String id) {
        String json = "{}";
        CommandManager.getInstance(this).handlerCommand("plane_q", json);
    }

    @Override
    public void onRefresh() {
        requestPlaneList("", false);
    }

    @Override
    public void onLoadMore() {
        requestPlaneList(nextId, true);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A confirmed map result is forwarded unchanged to this activity's caller, and this
            // screen finishes as well.
            case PlaneMapActivity.REQUEST_PLANE_MAP: {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
            }
        }
    }
}
