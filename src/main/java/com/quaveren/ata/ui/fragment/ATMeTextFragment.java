/*
 * Lists the user's text stickers: initData sets up a vertical RecyclerView with dividers and calls
 * loadData, which posts to userToolsList with type "0" and the paging cursor nextId and nextSign.
 * On errno 0 the response's next cursor is stored and its list is passed to adapter.setData. An
 * EventUpdate clears the cursor and loads again. The EventBus registration made in init is undone
 * in onDetach.
 */
package com.quaveren.ata.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaveren.ata.R;
import com.quaveren.ata.adapter.StickerTextAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventUpdate;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.module.bean.TextStickerBean;
import com.quaveren.ata.module.bean.ToolsDetailBean;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.widget.MyDecoration;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ATMeTextFragment extends ATBaseFragment {

    private List<ToolsDetailBean> list;
    private RecyclerView recyclerView;
    private StickerTextAdapter adapter;
    /**
     * Empty cursor values request the first page; after each success they hold the server's next
     * values, so a further loadData without a reset asks for the following page.
     */
    private String nextId = "";
    private String nextSign = "";

    public static ATMeTextFragment newInstance() {
        ATMeTextFragment fragment = new ATMeTextFragment();
        return fragment;
    }

    @Override
    protected void init() {
        // Needed for onEvent to receive EventUpdate.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_atsticker_list, container, false);
    }

    @Override
    public void initView(View view) {
        getSwipeBackLayout().setEnableGesture(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_album);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // The layout manager, divider and adapter are set before loadData, so the adapter exists
        // when the response arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new MyDecoration(mContext, LinearLayoutManager.VERTICAL));
        adapter = new StickerTextAdapter(mContext);
        recyclerView.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        IRequest.post(mContext, ATConstants.userToolsList).cacheMode(CacheMode.DEFAULT).params("type", "0").params("nextid", nextId).params("nextsign", nextSign).execute(new AbstractResponse<TextStickerBean>() {
            @Override
            public void onSuccess(TextStickerBean result) {
                if (result.getErrno() == 0) {
                    // getNextid is turned into a string so it can be sent back as the nextid
                    // parameter.
                    nextId = String.valueOf(result.getData().getNextid());
                    nextSign = result.getData().getNextsign();
                    list = result.getData().getList();
                    // The received list is kept in the field and passed to the adapter as its
                    // data.
                    adapter.setData(list);
                } else if (result.getErrno() == 1) {

                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventUpdate update) {
        // Reloads from the first page.
        nextId = "";
        nextSign = "";
        loadData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in init so no update events arrive after the fragment leaves
        // its activity.
        EventBus.getDefault().unregister(this);
    }
}
