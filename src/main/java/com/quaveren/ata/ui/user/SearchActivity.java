package com.quaveren.ata.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.TextWatcherAdapter;
import com.quaveren.ata.module.bean.SceneEntity;
import com.quaveren.ata.module.bean.SceneEntity_;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.scene.ATSceneAnnounceActivity;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Search of the scene notices page: the user's scenes kept in ObjectBox whose name holds the typed
 * text; a result opens that scene's notices.
 */
public class SearchActivity extends ATBaseActivity {

    private EditText etSearch;
    private View emptyView;
    private final List<SceneEntity> results = new ArrayList<>();
    private SceneAdapter adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        etSearch = findViewById(R.id.et_search);
        emptyView = findViewById(R.id.tv_empty);
        RecyclerView rvResult = findViewById(R.id.rv_search_result);
        rvResult.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SceneAdapter();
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
    }

    @Override
    protected void initData() {
    }

    private void search(String keyword) {
        results.clear();
        if (!TextUtils.isEmpty(keyword)) {
            results.addAll(MyApplication.getBoxStore().boxFor(SceneEntity.class).query()
                    .contains(SceneEntity_.name, keyword).build().find());
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(!TextUtils.isEmpty(keyword) && results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onInnerClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            finish();
        }
    }

    private class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_scene, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final SceneEntity scene = results.get(position);
            holder.tvTitle.setText(scene.name);
            GlideImageLoader.loadSceneAvatar(SearchActivity.this, scene.avatarUrl, holder.ivAvatar);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ATSceneAnnounceActivity.start(SearchActivity.this, String.valueOf(scene.sceneId));
                }
            });
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ATCircleImageView ivAvatar;
            final TextView tvTitle;

            Holder(View itemView) {
                super(itemView);
                ivAvatar = itemView.findViewById(R.id.iv_avatar);
                tvTitle = itemView.findViewById(R.id.tv_title);
            }
        }
    }
}
