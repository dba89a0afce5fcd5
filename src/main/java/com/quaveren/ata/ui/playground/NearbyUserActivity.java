/*
 * Lists users near the location saved earlier in the "Location" preferences and opens a user's
 * homepage on tap. initView parses the stored latitude and longitude, hands them to the adapter
 * and starts the swipe layout refreshing. A refresh posts with no cursor and passes the whole
 * response data to setData, while load-more posts the saved nextid and nextsign and passes only
 * data.list to addData. Each successful page replaces both cursor fields.
 */
package com.quaveren.ata.ui.playground;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.NearbyUserAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.module.bean.NearbyUserBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.user.HomepageActivity;
import com.quaveren.ata.utils.SPUtils;
import com.yanzhenjie.nohttp.rest.Response;

public class NearbyUserActivity extends ATBaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private RecyclerView listNearby;
    private static final String TAG = "NearbyUserActivity";
    private NearbyUserAdapter adapter;

    /**
     * Both cursor fields stay null until a response succeeds, and are then sent by every
     * load-more.
     */
    private String nextsign;
    private String nextid;
    private SwipeToLoadLayout swipeLayout;


    public static void start(Context context) {
        Intent starter = new Intent(context, NearbyUserActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_nearby_user;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        listNearby = (RecyclerView) findViewById(R.id.swipe_target);
        // Both values are read as strings from the "Location" preferences file and converted
        // below.
        String longitude = new SPUtils(this,"Location").getString("longitude");
         String latitude=new SPUtils(this,"Location").getString("latitude");

        // Double.valueOf throws if either stored string is missing or not a number, so a location
        // must be saved before this screen opens.
        adapter=new NearbyUserAdapter(Double.valueOf(latitude),Double.valueOf(longitude));
        listNearby.setLayoutManager(new LinearLayoutManager(this));

        listNearby.setAdapter(adapter);

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        // initData is empty, so the first list load depends on this refreshing state and the
        // listener set above.
        swipeLayout.setRefreshing(true);
    }

    @Override
    protected void initListener() {
        // The adapter must already exist from initView, so this relies on initView running before
        // initListener.
        adapter.setOnItemClickListener(new NearbyUserAdapter.OnItemClickListener() {
            @Override
            public void onClick(String userId) {
                HomepageActivity.start(NearbyUserActivity.this,userId);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onRefresh() {
        // Sends no cursor, so each refresh starts again from the first page.
        IRequest.post(this, ATConstants.NEARBY_USER_LIST)
                .execute(new AbstractResponse<NearbyUserBean>() {
                    @Override
                    public void onSuccess(NearbyUserBean nearbyUserBean) {
                        swipeLayout.setRefreshing(false);
                        if (nearbyUserBean.errno==0){
                            // Unlike load-more, the whole data object goes to setData, replacing
                            // the list.
                            adapter.setData(nearbyUserBean.data);
                            nextsign=nearbyUserBean.data.nextsign;
                            nextid=nearbyUserBean.data.nextid;
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<NearbyUserBean> response) {
                        super.onFailed(what, response);
                        // The base handling runs first, then the spinner is stopped so another
                        // refresh can be started.
                        swipeLayout.setRefreshing(false);
                    }
                });

    }

    @Override
    public void onLoadMore() {
        // Sends the cursor pair saved by the last successful refresh or load-more.
        IRequest.post(this, ATConstants.NEARBY_USER_LIST)
                .params("nextid", nextid)
                .params("nextsign", nextsign)
                .execute(new AbstractResponse<NearbyUserBean>() {
                    @Override
                    public void onSuccess(NearbyUserBean nearbyUserBean) {
                        // Like refresh, this step checks errno before using the data
                        // field. The spinner is stopped first, before any data is
                        // handled.
                        swipeLayout.setLoadingMore(false);
                        if (nearbyUserBean.errno==0){
                            // Only the list part of this page is passed on and added to the
                            // current rows.
                            adapter.addData(nearbyUserBean.data.list);
                            nextsign=nearbyUserBean.data.nextsign;
                            nextid=nearbyUserBean.data.nextid;
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<NearbyUserBean> response) {
                        super.onFailed(what, response);
                        swipeLayout.setLoadingMore(false);
                    }
                });

    }
}
