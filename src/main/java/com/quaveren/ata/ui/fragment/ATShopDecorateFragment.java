/*
 * Loads the decoration-sticker list in two chained requests: first the ids of the user's
 * downloaded tools of type 2, then a page of the type 2 tool list. The second request runs after
 * the first whether it succeeds or fails, and receives whatever ids were collected. Each
 * successful page stores its list and the nextid/nextsign cursor for the following request.
 */
package com.quaveren.ata.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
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

/**
 * 贴图列表
 */
public class ATShopDecorateFragment extends ATBaseFragment {
    private RecyclerView recyclerView;

    private List<ToolsDetailBean> list;
    /**
     * Paging cursor sent with each list request; both values start empty and are replaced from
     * every errno 0 reply.
     */
    private String nextId = "", nextSign = "";

    public static ATShopDecorateFragment newInstance() {
        return new ATShopDecorateFragment();
    }

    @Override
    protected void init() {
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        // Swipe-back is turned off here and again in initView.
        getSwipeBackLayout().setEnableGesture(false);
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
        // The layout manager and divider are set before loading starts.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new MyDecoration(mContext, 1));
        loadUserData();
    }

    private void loadUserData() {
        // Filled inside the callback; it is final so both callbacks can pass it on to loadData.
        final List<String> userDownload = new ArrayList<>();
        PostRequest userRequest = IRequest.post(mContext, ATConstants.userToolsList)
                .params("type", "2");
        userRequest.execute(new AbstractResponse<UserDownloadListBean>() {
            @Override
            public void onSuccess(UserDownloadListBean response) {
                // A non-zero errno adds no ids, but loadData still runs.
                if (response.getErrno() == 0) {
                    for (int i = 0; i < response.getData().getList().size(); i++) {
                        userDownload.add(response.getData().getList().get(i).getId());
                    }
                }
                loadData(userDownload);
            }

            @Override
            public void onFailed() {
                // A failed request still loads the list, passing an empty id list.
                loadData(userDownload);
            }
        });
    }

    private void loadData(final List<String> userDownload) {
        // The nextid/nextsign pair selects the page; the first call sends the initial values.
        PostRequest request = IRequest.post(mContext, ATConstants.toolsList)
                .cacheMode(CacheMode.DEFAULT)
                .params("type", "2")
                .params("nextid", nextId)
                .params("nextsign", nextSign);
        request.execute(new AbstractResponse<TextStickerBean>() {
            @Override
            public void onSuccess(TextStickerBean textStickerBean) {
                if (textStickerBean.getErrno() == 0) {
                    // getNextid is turned into text with String.valueOf for the next request. Each
                    // page replaces list instead of appending to it.
                    nextId = String.valueOf(textStickerBean.getData().getNextid());
                    nextSign = textStickerBean.getData().getNextsign();
                    list = textStickerBean.getData().getList();

                } else if (textStickerBean.getErrno() == 1) {

                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
