/*
 * Shows a scene's announcement board: a list of posts paged backwards by a server cursor, plus an
 * input box where the scene owner can publish new posts. Scene details come from intent extras.
 * When only an id is passed, they come from a scene-detail request whose response refills the
 * fields and reruns initSceneData. initData relies on views found in initSceneData, so initView
 * must run before it. Each pull-to-refresh fetches the next older page until an empty page sets
 * isLoadFinish. Tapping a nickname opens an add-friend dialog, and a confirmed result for request
 * code 196 sends a friend request.
 */
package com.quaveren.ata.ui.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.SceneAnnounceListAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.module.bean.AnnounceListBean;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.SceneDetailBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.dialog.AddFriendsDialog;
import com.quaveren.ata.ui.user.ChatSettingActivity;
import com.quaveren.ata.widget.ATLimitEditText;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ATSceneAnnounceActivity extends ATBaseActivity {

    private ImageButton ivBtn;
    private boolean isShowButton;
    private RecyclerView rvAnnounceList;
    private TextView footerView;
    private SwipeToLoadLayout stlLayout;
    private TextView headerView;
    private Button btnConfirm;
    private ATLimitEditText editText;
    /**
     * Paging cursor sent as nextid; it starts empty and each successful list response replaces it
     * with the server's nextid.
     */
    private String nextid = "";
    private AnnounceListBean announceListBean;
    private SceneAnnounceListAdapter adapter;
    private String sceneId;
    private int userId;
    private String sceneName;
    /**
     * Set when a list response has no items, after which refreshes only close the spinner instead
     * of requesting again; any page with items clears it.
     */
    private boolean isLoadFinish = false;
    private View inputLayout;
    /**
     * Scene category; the value 1 together with a non-empty tid makes the top-right button open
     * chat settings instead of the scene homepage.
     */
    private int scene_type = 0;
    /**
     * Team id, handed to the adapter and split by getFUserIdByTid.
     */
    private String tid;
    public static final String SCENE_ID = "scene_id";
    public static final String USER_ID = "user_id";
    public static final String SHOW_BUTTON = "show_button";
    public static final String SCENE_TITLE = "scene_title";
    public static final String SCENE_TYPE = "scene_type";
    /**
     * When this extra is present, initView ignores the other scene extras and loads them from the
     * server instead.
     */
    public static final String ID_ONLY = "id_only";
    public static final String SCENE_TEAM_ID = "scene_team_id";

    /**
     * Scene type and team id are not put here, so initView reads them as 0 and null.
     */
    public static void start(Context context, String sceneTitle, String sceneId, int userId) {
        Intent starter = new Intent(context, ATSceneAnnounceActivity.class);
        starter.putExtra(SCENE_TITLE, sceneTitle);
        starter.putExtra(SCENE_ID, sceneId);
        starter.putExtra(USER_ID, userId);
        context.startActivity(starter);
    }

    /**
     * Only the id is passed; title, owner, category and team id are fetched in initView.
     */
    public static void start(Context context, String sceneId){
        Intent starter = new Intent(context, ATSceneAnnounceActivity.class);
        starter.putExtra(ID_ONLY, sceneId);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_atscene_announce;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle sceneDetail = intent.getExtras();
        if (sceneDetail != null) {
            String id = sceneDetail.getString(ID_ONLY, null);
            if(id != null){
                sceneId = id;
                // When the response arrives, onSuccess fills the scene fields and calls
                // initSceneData a second time; the call below runs first with sceneName null and
                // userId 0.
                requestSceneInfo(sceneId);
            } else {
                sceneId = sceneDetail.getString(SCENE_ID);
                sceneName = sceneDetail.getString(SCENE_TITLE);
                userId = sceneDetail.getInt(USER_ID);
                scene_type = sceneDetail.getInt(SCENE_TYPE);
                tid = sceneDetail.getString(SCENE_TEAM_ID);
            }
            // Read on both launch paths, but neither start method sets it, so it is false unless
            // the caller adds SHOW_BUTTON itself.
            isShowButton = sceneDetail.getBoolean(SHOW_BUTTON,false);
        }
        initSceneData();
    }

    private void requestSceneInfo(String id) {
        IRequest.post(this, ATConstants.getSceneDetail)
                .params("scene_id", id)
                .loading(true)
                .execute(new AbstractResponse<SceneDetailBean>(){
                    @Override
                    public void onSuccess(SceneDetailBean result) {
                        // Copies title, owner id, category and team id from the profile; getTeam()
                        // must return a team here.
                        ProfileBean profile = result.getData().getProfile();
                        sceneName = profile.getTitle();
                        userId = profile.getUser_id();
                        scene_type = profile.getCate();
                        tid = profile.getTeam().getTid();
                        initSceneData();
                    }
                });
    }

    /**
     * Binds views and applies the current scene fields, so running it again after the detail
     * request updates the title, button visibility and input box. The send button and edit text
     * are only looked up when userId equals ATMainActivity.sUserId, so they stay null for other
     * viewers.
     */
    private void initSceneData() {
        stlLayout =  findViewById(R.id.swipe_layout);
        stlLayout.setOnRefreshListener(refreshListener);
        // Only pull-down refresh is used, and it loads older announcements.
        stlLayout.setLoadMoreEnabled(false);
        footerView = findViewById(R.id.tv_drop_down);
        headerView = findViewById(R.id.pull_up_status);
        rvAnnounceList  = (RecyclerView) findViewById(R.id.swipe_target);
        TextView sceneTitle = findViewById(R.id.tb_title);
        sceneTitle.setText(sceneName);
        ivBtn = findViewById(R.id.iv_btn);
        ivBtn.setVisibility(isShowButton? View.VISIBLE:View.INVISIBLE);
        inputLayout = findViewById(R.id.input_layout);
        if(userId == ATMainActivity.sUserId){
            inputLayout.setVisibility(View.VISIBLE);
            btnConfirm = findViewById(R.id.btn_confirm);
            btnConfirm.setOnClickListener(this);
            editText = findViewById(R.id.edit_text);
        }

    }

    @Override
    protected void initListener() {
        // The top-right button gets a listener only when it is shown.
        if(isShowButton)
            ivBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A nickname tap opens an AddFriendsDialog for that user id.
        adapter = new SceneAnnounceListAdapter(this, sceneId, tid, new SceneAnnounceListAdapter.OnNickNameClickListener() {
            @Override
            public void showUserinfo(String userId) {
                AddFriendsDialog addFriendsDialog = new AddFriendsDialog(ATSceneAnnounceActivity.this, null);
                addFriendsDialog.setUserId(userId);
                addFriendsDialog.show();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        rvAnnounceList.setLayoutManager(layoutManager);
        rvAnnounceList.setAdapter(adapter);
        // The first page is requested with the empty cursor.
        getSceneAnnounce();
        if(isShowButton)
            ivBtn.setImageResource(R.drawable.topmenu_xiangqicon);
    }

    @Override
    public void onInnerClick(View v) {
        switch (v.getId()){
            case R.id.iv_btn:
                // Category 1 with a team id opens chat settings for the other member of the team,
                // and anything else opens the scene homepage.
                if(scene_type == 1 && !TextUtils.isEmpty(tid)) {
                    ChatSettingActivity.start(this,getFUserIdByTid(userId+""));
                }else {
                    SceneHomepageActivity.start(ATSceneAnnounceActivity.this, sceneId, null);
                }
                break;
            case R.id.btn_confirm:
                // Posts need at least 10 characters: a 9-character text only shows a toast and
                // nothing is sent, while 10 characters is accepted.
                int length = editText.getText().toString().length();
                if (length < 10) {
                    Toast.makeText(ATSceneAnnounceActivity.this, "请输入大于10个字的内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The content param is read from editText while the request is built, before the
                // next line clears the box.
                addSceneAnnounce();
                editText.setText("");
                break;
            default:break;
        }
    }

    // The team id holds both user ids separated by '|'; returns the one that is not userId.
    private String getFUserIdByTid(String userId) {
        String[] split = tid.split("\\|");
        // Example: with tid "12|34" and userId "12" it returns "34"; any other userId returns
        // "12".
        if(split[0].equals(userId)){
            return split[1];
        }else
            return split[0];
    }

    private void addSceneAnnounce(){
        IRequest.post(ATSceneAnnounceActivity.this, ATConstants.ADD_SCENE_ANNOUNCE)
                .params("scene_id",sceneId)
                .params("content",editText.getText().toString())
                .execute(new AbstractResponse<String>(){
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // On errno 0 the data object is parsed as one list item, appended at
                            // the end, and the list scrolls to the last position.
                            JSONObject jsonObject = new JSONObject(result);
                            int errno = jsonObject.getInt("errno");
                            if(errno == 0){
                                Gson gson = new Gson();
                                AnnounceListBean.DataBean.ListBean item = gson.fromJson(jsonObject.getString("data"), AnnounceListBean.DataBean.ListBean.class);
                                adapter.addData(item);
                                rvAnnounceList.smoothScrollToPosition(adapter.getItemCount()-1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<String> response) {
                        super.onFailed(what, response);
                        Toast.makeText(ATSceneAnnounceActivity.this,"发布场景失败",Toast.LENGTH_SHORT).show();
                    }
                });
    }
    private void getSceneAnnounce(){
        // Requests the page after the current nextid. On success it stores the new cursor and
        // inserts the items ahead of existing ones through addDataBefore, which also receives the
        // layout manager.
        AbstractResponse<String> abstractResponse = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if(errno == 0){
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // StringConverter is registered for every String field parsed into
                        // AnnounceListBean.
                        gsonBuilder.registerTypeAdapter(String.class, new AnnounceListBean.StringConverter());

                        Gson gson = gsonBuilder.create();
                        announceListBean = gson.fromJson(result, AnnounceListBean.class);
                        nextid = announceListBean.getData().getNextid();
                        if(announceListBean.getData().getList().size() > 0){
                            isLoadFinish = false;
                            adapter.addDataBefore(announceListBean.getData().getList(), (LinearLayoutManager) rvAnnounceList.getLayoutManager());
                        } else {
                            isLoadFinish = true;
                        }
                        // Both errno branches close the refresh spinner if one is showing.
                        loadStatus();
                    } else {
                        loadStatus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        IRequest.post(this, ATConstants.SCENE_ANNOUNCE_LIST)
                .params("scene_id",sceneId)
                .params("nextid",nextid)
                .execute(abstractResponse);
    }

    /**
     * Each pull loads the next older page; once an empty page has arrived, a pull just stops the
     * spinner.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(isLoadFinish) {
                loadStatus();
            } else {
                getSceneAnnounce();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the paging cursor when the screen is destroyed.
        nextid = "";
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 196 with RESULT_OK carries the greeting text and the target user id;
            // without a user id nothing is sent.
            case 196: {
                if (resultCode == Activity.RESULT_OK) {
                    final String extras = data.getStringExtra("input_content");
                    final String userId = data.getStringExtra("f_user_id");
                    if(userId != null) {
                        // The friend request runs 300 ms later on a Handler bound to the current
                        // thread's looper.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pushAddFriendRequest(extras, userId);
                            }
                        }, 300);
                    }
                }
                break;
            }
        }
    }

    /**
     * Sends fuser_id and greet; only errno 0 shows a success toast, and other outcomes get no
     * toast here.
     */
    private void pushAddFriendRequest(String extras, String userId) {
        IRequest.post(ATSceneAnnounceActivity.this, ATConstants.addFriend).params("fuser_id", userId)
                .params("greet", extras)
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int errno = jsonObject.getInt("errno");
                            if (errno == 0) {
                                Toast.makeText(ATSceneAnnounceActivity.this, "发送好友请求成功", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<String> response) {
                        super.onFailed(what, response);
                    }
                });
    }

    /**
     * Stops the pull-to-refresh animation only if it is running.
     */
    private void loadStatus() {
        if (stlLayout.isRefreshing()) {
            stlLayout.setRefreshing(false);
        }
    }
}
