/*
 * Scene search screen with three lists: hot scenes in a five-column grid, an in-memory search
 * history, and a result list under one header. On start it loads the first page of hot scenes, and
 * btn_next fetches the next page using the cursor pair the server returned last. Typing filters
 * the history and hides hot scenes; clearing the text brings them back. Submitting a search adds
 * the term to the history and queries scenes of the given type, and tapping a hot scene or a
 * result opens SceneHomepageActivity.
 */
package com.quaveren.ata.ui.scene;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.adapter.HeaderAndFooterWrapper;
import com.quaveren.ata.adapter.HotSceneAdapter;
import com.quaveren.ata.adapter.MySceneDetailAdapter;
import com.quaveren.ata.adapter.SceneSearchHistoryAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.module.bean.HotSceneBean;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.SearchSceneBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.widget.ATSearchEditText;
import com.quaveren.ata.widget.ATViewHolder;
import com.quaveren.ata.widget.LeftSpaceItemDecoration;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.LinkedList;
import java.util.List;

public class SearchSceneActivity extends ATBaseActivity {
    private RecyclerView mListSearchHistory;
    private RecyclerView mListHotScene;
    private RecyclerView mListSearchResult;

    /**
     * Search history, newest first; only searches submitted from the keyboard add to it, and it
     * lasts as long as this activity.
     */
    private LinkedList<String> data = new LinkedList<>();
    private SceneSearchHistoryAdapter historyAdapter;
    private HotSceneAdapter hotSceneAdapter;
    private MySceneDetailAdapter mySceneDetailAdapter;
    private HeaderAndFooterWrapper wrapper;
    private View llHotScene;
    private ATSearchEditText editText;
    /**
     * Reused buffer for the filtered history; it is cleared and refilled on each text change and
     * then handed to the adapter.
     */
    private LinkedList<String> dataInput = new LinkedList<>();

    /**
     * Scene type sent as a string with every search; start() supplies it, and JOIN is used when
     * the intent lacks it.
     */
    private int type;

    public static final int BUILD = 1;
    public static final int JOIN = 2;
    public static final int FAVORITE = 3;
    /**
     * Paging cursor for hot scenes: nextid starts null and nextsign starts empty for the first
     * page, and each successful response replaces both.
     */
    private String nextid;
    private String nextsign = "";
    private List<HotSceneBean.DataBean.ListBean> listBeans;


    public static void start(Context context,int type) {
        Intent starter = new Intent(context, SearchSceneActivity.class);
        starter.putExtra("type", type);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_search_scene;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", JOIN);

        mListSearchHistory = (RecyclerView) findViewById(R.id.list_search_history);
        mListSearchHistory.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListSearchHistory.setNestedScrollingEnabled(false);
        historyAdapter = new SceneSearchHistoryAdapter(this);
        mListSearchHistory.setAdapter(historyAdapter);

        mListSearchHistory.addItemDecoration(new LeftSpaceItemDecoration(ScreenUtils.dp2px(this, 20), 1));

        mListHotScene = (RecyclerView) findViewById(R.id.list_hot_scene);
        mListHotScene.setLayoutManager(new GridLayoutManager(this, 5));
        mListHotScene.setNestedScrollingEnabled(false);
        hotSceneAdapter = new HotSceneAdapter(this);
        mListHotScene.setAdapter(hotSceneAdapter);
        // Adds 20 dp above every grid cell, first row included.
        mListHotScene.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = ScreenUtils.dp2px(SearchSceneActivity.this,20);
            }
        });

        mListSearchResult = (RecyclerView) findViewById(R.id.list_search_result);
        mListSearchResult.setLayoutManager(new LinearLayoutManager(this));
        mySceneDetailAdapter = new MySceneDetailAdapter(this);
        // Wraps the results adapter so one header row labelled with the search title sits above
        // the results. setHeaderCount(1) tells the inner adapter about that single header view.
        wrapper = new HeaderAndFooterWrapper(mySceneDetailAdapter) {
            @Override
            protected void onBindHeaderHolder(ATViewHolder holder, int headerPos, int layoutId, Object o) {
                holder.setText(R.id.tv_search_header, "搜索结果");
            }
        };
        wrapper.setHeaderView(R.layout.header_search_scene, null);
        mySceneDetailAdapter.setHeaderCount(1);
        mListSearchResult.setAdapter(wrapper);

        llHotScene = findViewById(R.id.ll_hot_scene);
        editText = (ATSearchEditText) findViewById(R.id.at_input);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        hotSceneAdapter.setOnItemClickListener(new HotSceneAdapter.OnItemClickListener() {
            @Override
            public void onClick(String sceneId) {
                jumpToSceneDetail(sceneId);
            }
        });
        // Tapping a history term fills the box and searches again, without adding the term to the
        // history a second time.
        historyAdapter.setOnItemClickListener(new SceneSearchHistoryAdapter.OnItemClickListener() {
            @Override
            public void onClick(String str) {
                editText.requestFocus();
                editText.setText(str);
                doSearch(str);
            }
        });

        editText.setOnTextChangeListener(new ATSearchEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(final String text) {
                // Substring filter, case-sensitive as String.contains is. Example: with history
                // [cat, Cats], text at keeps both entries and text Ca keeps only Cats. Hot scenes
                // hide while text is present, but the visibility of the history and result lists
                // is left as it is.
                if (!TextUtils.isEmpty(text)) {
                    dataInput.clear();
                    for (String datum : data) {
                        if (datum.contains(text)) {
                            dataInput.add(datum);
                        }
                    }

                    historyAdapter.setData(dataInput);
                    llHotScene.setVisibility(View.GONE);
                } else {
                    // Empty text returns to the start state: the full history and hot scenes are
                    // shown and the results are hidden.
                    historyAdapter.setData(data);
                    llHotScene.setVisibility(View.VISIBLE);
                    mListSearchHistory.setVisibility(View.VISIBLE);
                    mListSearchResult.setVisibility(View.GONE);
                }

            }

        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action with non-empty text records history and runs a
                // search. Returning false leaves the event unconsumed, so default handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = editText.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        data.addFirst(text);

                        historyAdapter.setData(data);

                        doSearch(text);
                    }
                }
                return false;
            }
        });

        mySceneDetailAdapter.setOnItemClickListener(new MySceneDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemclick(ProfileBean bean) {

            }

            @Override
            public void onItemClick(int id) {
                // Result items open the scene homepage by numeric id, with no profile passed.
                SceneHomepageActivity.start(SearchSceneActivity.this,String.valueOf(id),null);
            }
        });
    }

    /**
     * Sends the request first, then empties the result list at once. The response arrives
     * asynchronously and fills the list, so old results are cleared while the request is pending.
     */
    private void doSearch(String text) {
        requestUserScene(text);
        mySceneDetailAdapter.setData(null);
        wrapper.notifyDataSetChanged();
        llHotScene.setVisibility(View.GONE);
        mListSearchHistory.setVisibility(View.GONE);
        mListSearchResult.setVisibility(View.VISIBLE);
    }

    /**
     * Posts keyword and type. On success the result list is replaced with result.data.list and
     * redrawn through the wrapper, so the header stays in place.
     */
    private void requestUserScene(String text) {
        PostRequest postRequest = IRequest.post(this, ATConstants.getUserScene);
        postRequest.params("keyword",text);
        postRequest.params("type",String.valueOf(type));
        postRequest.execute(new AbstractResponse<SearchSceneBean>() {
            @Override
            public void onSuccess(SearchSceneBean result) {
                mySceneDetailAdapter.setData(result.data.list);
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void jumpToSceneDetail(String sceneId) {
        SceneHomepageActivity.start(this,sceneId,null);
    }


    @Override
    protected void initData() {
        requestHostScene();
    }

    /**
     * Sends the stored cursor. On success the grid is replaced by the new page rather than
     * extended, and the returned nextid and nextsign become the cursor for the next tap of
     * btn_next. A failed call leaves the cursor unchanged, so the same page is requested again.
     */
    private void requestHostScene() {
        PostRequest postRequest = IRequest.post(this, ATConstants.getHotScene);
        postRequest.params("nextid",nextid);
        postRequest.params("nextsign",nextsign);
        postRequest.execute(new AbstractResponse<HotSceneBean>() {
            @Override
            public void onSuccess(HotSceneBean result) {
                listBeans = result.data.list;
                hotSceneAdapter.setData(listBeans);
                nextid = result.data.nextid;
                nextsign = result.data.nextsign;
            }

            @Override
            public void onFailed(int what, Response<HotSceneBean> response) {

            }
        });
    }

    @Override
    public void onInnerClick(View v) {
        super.onInnerClick(v);
        switch (v.getId()) {
            // cancel closes the screen; btn_next loads the next page of hot scenes.
            case R.id.cancel:
                finish();
                break;
            case R.id.btn_next:
                requestHostScene();
                break;
            default:
                break;
        }
    }
}
