/*
 * Shows a list loaded from the userToolsList endpoint with type 2. After views are set up it
 * requests one page and hands the returned list to a StickerTextAdapter inside a vertical
 * RecyclerView. The reply's nextid and nextsign are kept as a paging cursor and sent with the next
 * request. The fragment registers on the default EventBus in init and unregisters in onDetach, and
 * in between each EventUpdate resets the cursor and reloads.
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
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.module.bean.TextStickerBean;
import com.quaveren.ata.module.bean.ToolsDetailBean;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.widget.MyDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ATMeDecorateFragment extends ATBaseFragment {


    private StickerTextAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Empty strings stand for the first page. loadData sends them as nextid and nextsign, and a
     * successful reply overwrites them with the next cursor.
     */
    private String nextId = "";
    private String nextSign = "";
    private List<ToolsDetailBean> list;
    public ATMeDecorateFragment() {
        // Required empty public constructor
    }

    public static ATMeDecorateFragment newInstance() {
        ATMeDecorateFragment fragment = new ATMeDecorateFragment();
        return fragment;
    }

    @Override
    protected void init() {
        // Paired with the unregister in onDetach, so update events stop reaching the fragment once
        // it is detached.
        EventBus.getDefault().register(this);

    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        getSwipeBackLayout().setEnableGesture(false);
        View view = inflater.inflate(R.layout.fragment_atsticker_list, container, false);
        return view;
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
        // The layout manager and adapter are set before loadData because its callback calls
        // adapter.setData, which needs the adapter to exist.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new MyDecoration(mContext, 1));
        adapter = new StickerTextAdapter(mContext);
        recyclerView.setAdapter(adapter);
        loadData();
    }
    private void loadData(){
        ((PostRequest) ((PostRequest) IRequest.post(mContext, ATConstants.userToolsList)
                .params("type",2+""))
                .params("nextid",nextId)
                .params("nextsign",nextSign)).execute(new AbstractResponse<TextStickerBean>() {
            @Override
            public void onSuccess(TextStickerBean result) {
                if(result.getErrno()==0){
                    // String concatenation turns nextid into text whatever its type, so it can be
                    // sent back as a request parameter.
                    nextId = result.getData().getNextid()+"";
                    nextSign = result.getData().getNextsign();
                    // Only a reply with errno 0 reaches the adapter, and it passes just this
                    // page's list.
                    list = result.getData().getList();
                    adapter.setData(list);
                }else if(result.getErrno()==1){
                    // TODO: 表情贴画为空时的界面
                }
            }
        });
    }
    /**
     * Each update event reloads on the main thread from the first page, clearing the saved cursor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventUpdate update){
        nextId = "";
        nextSign = "";
        loadData();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
