/*
 * Shows the card messages of one chat and lets the user reply to them. start packs the chat id,
 * user name and user id into the Intent, and initData reads them back, builds the reply and send
 * dialogs and asks for the first page. Each pull-to-refresh posts the chat id with the
 * nextsign/nextid cursor from the previous response, so successive refreshes walk back through the
 * history. A confirmed reply is posted and, once the server accepts it, is appended to the list
 * locally instead of reloading the chat.
 */
package com.quaveren.ata.ui.playground;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.CardDetailAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.module.bean.CardDetailBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.dialog.ReplyCardDialog;
import com.quaveren.ata.ui.dialog.SendCardDialog;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CardDetailActivity extends ATBaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private static final String TAG = "CardDetailActivity";
    private TextView tvTitle;
    private RecyclerView list;
    private CardDetailAdapter adapter;
    private SwipeToLoadLayout swipeLayout;
    /**
     * Paging cursor sent with every refresh; it starts empty, which asks for the first page, and
     * is replaced by the values in each successful response.
     */
    private String nextsign = "";
    private String nextid = "";
    private View newCardView;
    private String chat_id;
    private View replyView;
    private ReplyCardDialog replyCardDialog;
    private SendCardDialog sendCardDialog;
    /**
     * Extra keys shared by start, which writes them, and initData, which reads them back.
     */
    public static final String CHAT_ID = "chat_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_ID = "user_id";

    /**
     * The chat id must be non-empty or initData throws; the user id is stored as an int and read
     * back with a default of 0.
     */
    public static void start(Context context, String chat_id, String user_name, int user_id) {
        Intent starter = new Intent(context, CardDetailActivity.class);
        starter.putExtra(CHAT_ID, chat_id);
        starter.putExtra(USER_NAME, user_name);
        starter.putExtra(USER_ID, user_id);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_card_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setLightStatusBar();
        tvTitle = (TextView) findViewById(R.id.title);
        list = (RecyclerView) findViewById(R.id.swipe_target);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CardDetailAdapter();
        list.setAdapter(adapter);
        // Only the refresh listener is registered here, so pulling down is the one gesture that
        // loads more cards.
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        newCardView = findViewById(R.id.ll_new_card);
        replyView = findViewById(R.id.ll_reply);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.fl_bottom).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The values come from the Intent built by start.
        chat_id = getIntent().getStringExtra(CHAT_ID);
        String user_name = getIntent().getStringExtra(USER_NAME);
        int user_id = getIntent().getIntExtra(USER_ID, 0);
        // TextUtils.isEmpty is true for both null and "", so a missing extra fails here before any
        // request is sent.
        if (TextUtils.isEmpty(chat_id)) {
            throw new IllegalStateException("chat_id can not be null");
        }
        // Relies on initView having already looked up tvTitle.
        tvTitle.setText(user_name);
        replyCardDialog = new ReplyCardDialog();
        // The dialog hands back the typed text, and replyCard posts it for the current chat.
        replyCardDialog.setOnConfirmListener(new ReplyCardDialog.OnConfirmListener() {
            @Override
            public void onConfirm(String content) {
                replyCard(content);
            }
        });
        // The send dialog is built with the peer's name and id.
        sendCardDialog = new SendCardDialog(user_name, user_id);
        // The cursor is still empty here, so this call fetches the first page and scrolls to its
        // end.
        onRefresh();
    }

    private void replyCard(final String content) {
        // Posts the reply with type "1"; nothing is added to the list until the server answers
        // with errno 0.
        IRequest.post(CardDetailActivity.this, ATConstants.REPLY_CARD)
                .params("chat_id", chat_id)
                .params("content", content)
                .params("type", "1")
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int errno = jsonObject.getInt("errno");
                            if (errno == 0) {
                                // The item is built locally from the sent text, the server's
                                // created time and the signed-in user's avatar and sex, with
                                // send_type 1, rather than being fetched again.
                                long created = jsonObject.getJSONObject("data").getLong("created");
                                CardDetailBean.DataBean.CardListBean cardListBean = new CardDetailBean.DataBean.CardListBean();
                                cardListBean.content = content;
                                cardListBean.created = created;
                                cardListBean.send_type = 1;
                                cardListBean.head_img = ATMainActivity.userInfoBean.getData().getHead_img();
                                cardListBean.sex = ATMainActivity.userInfoBean.getData().getSex();
                                adapter.addNewItem(cardListBean);
                                // Scrolls to the appended item; with 12 items now in the adapter
                                // this is position 11.
                                list.scrollToPosition(adapter.getItemCount() - 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    public void onInnerClick(View v) {
        super.onInnerClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.fl_bottom:
                // The same dialog instance, created once in initData, is shown on every tap.
                replyCardDialog.show(getSupportFragmentManager(), "ReplyCardDialog");
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Each call sends the cursor left by the previous success, so repeated pulls fetch further
        // pages in turn.
        IRequest.post(this, ATConstants.CARD_DETAIL)
                .params("chat_id", chat_id)
                .params("nextsign", nextsign)
                .params("nextid", nextid)
                .execute(new AbstractResponse<CardDetailBean>() {
                    @Override
                    public void onSuccess(CardDetailBean cardDetailBean) {
                        if (cardDetailBean.errno == 0) {
                            adapter.addData(cardDetailBean.data.card_list);
                            // An empty nextsign means this is the first page; scrolling to its
                            // last item, position 19 for 20 cards, shows the newest cards.
                            if (TextUtils.isEmpty(nextsign)) {
                                list.scrollToPosition(cardDetailBean.data.card_list.size() - 1);
                            }
                            // The cursor is updated only after the data is added, so the check
                            // above still sees the old value.
                            nextsign = cardDetailBean.data.nextsign;
                            nextid = cardDetailBean.data.nextid;
                            swipeLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<CardDetailBean> response) {
                        super.onFailed(what, response);
                        swipeLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onLoadMore() {

    }
}
