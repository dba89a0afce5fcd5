/*
 * Shows the shop's text-sticker list: it fetches the user's own tools list, then the shop list.
 * The fragment registers with the EventBus in init and unregisters in onDetach. initData sets up
 * the RecyclerView and starts the chain: loadUserData posts userToolsList with type 0 and collects
 * the item ids, then loadData posts toolsList with the paging cursor held in nextId and nextSign.
 * Each successful shop response replaces the cursor and the list. An EventUpdate posted anywhere
 * reruns the whole chain.
 */
package com.quaveren.ata.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaveren.ata.R;
import com.quaveren.ata.adapter.StickerAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventUpdate;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.module.bean.TextStickerBean;
import com.quaveren.ata.module.bean.ToolsDetailBean;
import com.quaveren.ata.module.bean.UserDownloadListBean;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.widget.MyDecoration;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ATShopTextFragment extends ATBaseFragment {


    private RecyclerView recyclerView;
    /**
     * Paging cursor sent as nextid/nextsign with every shop request. Each errno 0 response
     * overwrites both, so a later reload, such as one set off by an EventUpdate, sends the cursor
     * from the previous response instead of the starting values.
     */
    private String nextId = "";
    private String nextSign = "";
    /**
     * Replaced, not appended, by each successful shop response.
     */
    private List<ToolsDetailBean> list;
    private StickerAdapter adapter;

    public static ATShopTextFragment newInstance() {
        return new ATShopTextFragment();
    }

    @Override
    protected void init() {
        // Without this registration onEvent is never called; it is paired with the unregister in
        // onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_atsticker_list, container, false);
        return view;
    }

    @Override
    public void initView(View view) {
        // Turns off the base class's swipe-back gesture for this screen.
        getSwipeBackLayout().setEnableGesture(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_album);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // The layout manager and divider are set before any data request starts.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new MyDecoration(mContext, 1));
        loadUserData();

    }

    private void loadUserData() {
        // A fresh list on each call. It stays empty when the user list returns errno 3 or the
        // request fails, and loadData is still called with it.
        List<String> userDownload = new ArrayList<>();
        PostRequest<UserDownloadListBean> request = (PostRequest<UserDownloadListBean>) IRequest.post(mContext, ATConstants.userToolsList)
                .params("type", "0");
        request.execute(new AbstractResponse<UserDownloadListBean>() {
            @Override
            public void onSuccess(UserDownloadListBean result) {
                // errno 0 fills userDownload before the shop list is requested. The shop list is
                // also requested on errno 3 or on request failure.
                if (result.getErrno() == 0) {
                    // Copies each returned item's id in server order.
                    for (int i = 0; i < result.getData().getList().size(); i++) {
                        userDownload.add(result.getData().getList().get(i).getId());
                    }
                    loadData(userDownload);
                } else if (result.getErrno() == 3) {
                    loadData(userDownload);
                }
            }

            @Override
            public void onFailed() {
                loadData(userDownload);
            }
        });
    }


    private void loadData(List<String> userDownload) {

        // CacheMode.DEFAULT is NoHttp's cache mode, applied here to the shop request only.
        PostRequest<TextStickerBean> request = (PostRequest<TextStickerBean>) IRequest.post(mContext, ATConstants.toolsList)
                .cacheMode(CacheMode.DEFAULT)
                .params("type", "0")
                .params("nextid", nextId)
                .params("nextsign", nextSign);
        request.execute(new AbstractResponse<TextStickerBean>() {
            @Override
            public void onSuccess(TextStickerBean result) {
                Log.d("onSuccess", "onSuccess: ------>" + result.getErrno());
                if (result.getErrno() == 0) {
                    // nextid is turned into text with String.valueOf so it can be sent back as a
                    // string parameter.
                    nextId = String.valueOf(result.getData().getNextid());
                    nextSign = result.getData().getNextsign();
                    list = result.getData().getList();

                } else if (result.getErrno() == 1) {

                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Delivered on the main thread, so the reload begins there whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventUpdate eventUpdate) {
        Log.d("EventUpdate", "onEvent: " + eventUpdate.getEventUpdate());
        loadUserData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering here stops events after detach, when mContext may no longer be usable.
        EventBus.getDefault().unregister(this);
    }
}
