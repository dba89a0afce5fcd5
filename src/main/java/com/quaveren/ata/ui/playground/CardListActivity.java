/*
 * Shows a paged list of card chats, one row per user. A refresh asks for the first page with an
 * empty cursor and replaces the adapter data, while load-more sends the nextid kept from the last
 * success and hands that page to adapter.addData. Tapping a row opens CardDetailActivity for that
 * chat and subtracts the row's unread count from the total kept in the "unread_msg" preferences.
 * The total is floored at zero.
 */
package com.quaveren.ata.ui.playground;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.CardListAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.module.bean.CardListBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.yanzhenjie.nohttp.rest.Response;

public class CardListActivity extends ATBaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private RecyclerView list;
    private CardListAdapter adapter;
    private SwipeToLoadLayout swipeLayout;
    /**
     * Cursor for load-more; a refresh ignores it and sends "", then overwrites it with the new
     * first page's value.
     */
    private String nextid = "";
    /**
     * Holds the shared unread total under the key "card_msg_count".
     */
    private SharedPreferences unreadSp;

    public static void start(Context context) {
        Intent starter = new Intent(context, CardListActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_card_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setLightStatusBar();
        list = (RecyclerView) findViewById(R.id.swipe_target);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CardListAdapter();
        adapter.setOnItemClickListener(new CardListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String chatId, String name, int userId, int cardMsgCount) {
                // The chat is opened first; the count change below follows whether or not the user
                // reads anything there.
                CardDetailActivity.start(CardListActivity.this, chatId, name, userId);
                //清除该用户未读数
                if (cardMsgCount != 0) {
                    //更新未读数
                    int cardMsgCountOld = unreadSp.getInt("card_msg_count", 0);
                    // For example, a stored 5 minus a row's 3 leaves 2, while a stored 2 minus 3
                    // gives -1, which is clamped to 0.
                    cardMsgCountOld -= cardMsgCount;
                    if (cardMsgCountOld < 0) {
                        cardMsgCountOld = 0;
                    }
                    // apply writes the new total in the background without blocking the click.
                    unreadSp.edit().putInt("card_msg_count", cardMsgCountOld).apply();
                }
            }
        });
        list.setAdapter(adapter);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        // initData requests nothing, so the first page arrives through the refresh listener set
        // just above.
        swipeLayout.setRefreshing(true);
        // Set after the click listener is created, which is fine because the listener reads it
        // only when a row is tapped.
        unreadSp = getSharedPreferences("unread_msg",MODE_PRIVATE);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onRefresh() {
        IRequest.post(this, ATConstants.CARD_LIST)
                .params("nextid", "")
                .execute(new AbstractResponse<CardListBean>() {
                    @Override
                    public void onSuccess(CardListBean cardListBean) {
                        // The spinner is stopped before errno is checked, so it also stops when
                        // the server reports an error.
                        swipeLayout.setRefreshing(false);
                        if (cardListBean.errno == 0) {
                            // setData swaps in the fresh first page in place of whatever was
                            // loaded before.
                            adapter.setData(cardListBean.data.card_list);
                            nextid = cardListBean.data.nextid;
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<CardListBean> response) {
                        super.onFailed(what, response);
                        swipeLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        IRequest.post(this, ATConstants.CARD_LIST)
                .params("nextid", nextid)
                .execute(new AbstractResponse<CardListBean>() {
                    @Override
                    public void onSuccess(CardListBean cardListBean) {
                        // As with refresh, the loading indicator stops whatever errno says.
                        swipeLayout.setLoadingMore(false);
                        if (cardListBean.errno == 0) {
                            // The page goes to addData, and nextid moves on so the next pull asks
                            // for the following page.
                            adapter.addData(cardListBean.data.card_list);
                            nextid = cardListBean.data.nextid;
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<CardListBean> response) {
                        super.onFailed(what, response);
                        swipeLayout.setLoadingMore(false);
                    }
                });
    }
}
