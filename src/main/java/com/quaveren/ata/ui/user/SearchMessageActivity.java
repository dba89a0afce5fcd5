package com.quaveren.ata.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.ATMessageAdapter;
import com.quaveren.ata.adapter.TextWatcherAdapter;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.ui.base.ATBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search in a scene's chat ("chat_history" from the scene chat): the messages whose text or sender
 * name holds the typed words, shown as in the scene chat.
 */
public class SearchMessageActivity extends ATBaseActivity {

    private EditText etSearch;
    private View emptyView;
    private ATMessageAdapter adapter;
    private List<IMMessage> history;
    private final List<IMMessage> results = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_search_message;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        etSearch = findViewById(R.id.et_search);
        emptyView = findViewById(R.id.tv_empty);
        RecyclerView rvResult = findViewById(R.id.rv_search_result);
        rvResult.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ATMessageAdapter(this, false);
        adapter.setData(results);
        rvResult.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        etSearch.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        adapter.setOnSpanClickListener(new ATMessageAdapter.OnSpanClickListener() {
            @Override
            public void onSpanClick(String id) {
                HomepageActivity.start(SearchMessageActivity.this, id);
            }

            @Override
            public void onRedPacketClick() {
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {
        ProfileBean sceneInfo = getIntent().getParcelableExtra("scene_info");
        history = (List<IMMessage>) getIntent().getSerializableExtra("chat_history");
        if (history == null) {
            history = new ArrayList<>();
        }
        if (sceneInfo != null) {
            etSearch.setHint(sceneInfo.getTitle());
        }
    }

    private void search(String keyword) {
        results.clear();
        if (!TextUtils.isEmpty(keyword)) {
            for (IMMessage message : history) {
                try {
                    JSONObject content = new JSONObject(message.getContent());
                    if (content.optString("content").contains(keyword) || content.optString("name").contains(keyword)) {
                        results.add(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        adapter.setData(results);
        emptyView.setVisibility(!TextUtils.isEmpty(keyword) && results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onInnerClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            finish();
        }
    }
}
