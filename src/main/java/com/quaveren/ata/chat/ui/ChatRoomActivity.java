/*
 * Shows the chat room of one scene, looking the scene up in the local ObjectBox store by the room
 * id passed at launch. The header gets the scene's title and avatar, then up to eight member
 * avatars and an online count fetched from the server, while a ChatRoomFragment hosts the
 * messages. Tapping the avatar opens the scene homepage for a result, the online area opens the
 * member list, and the enter button either returns to the main screen or loads the scene from the
 * server and switches to it. Scene switches and deletions are announced through EventBus.
 */
package com.quaveren.ata.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventDelScene;
import com.quaveren.ata.event.EventScene;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.module.bean.SceneDetailBean;
import com.quaveren.ata.module.bean.SceneEntity;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.dialog.ConfirmDialog;
import com.quaveren.ata.ui.login.ATSceneMembersActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.SceneHomepageActivity;
import com.quaveren.ata.ui.scene.SceneSettingActivity;
import com.quaveren.ata.utils.DisplayUtil;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.widget.ATCircleImageView;

import io.objectbox.Box;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomActivity extends ATBaseActivity {

    /**
     * Request code for the scene homepage; onActivityResult finishes this room when that screen
     * answers with SceneSettingActivity.RESULT_DEL.
     */
    public static final int REQUEST_FINISH = 0x1E6;

    private ChatRoomFragment mChatFragment;
    private static final String EXTRA_ROOM_ID = "ROOM_ID";

    /**
     * Room id from the launch intent; it doubles as the SceneEntity key and as the chat room
     * account given to the fragment and to NIM.
     */
    private String roomId;
    /**
     * Server-side scene id read from the stored entity; used for every request and screen this
     * activity opens.
     */
    private long mSceneId;
    private Box<SceneEntity> mSceneBox;

    /**
     * Room id must be a numeric string naming a stored SceneEntity, because initView parses it
     * with Long.parseLong. FLAG_ACTIVITY_SINGLE_TOP keeps a second copy from being stacked when
     * this activity is already on top.
     */
    public static void start(Context context, String roomId) {
        Intent intent = new Intent();
        intent.setClass(context, ChatRoomActivity.class);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_chat_room;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        mSceneBox = MyApplication.getBoxStore()
                .boxFor(SceneEntity.class);

        roomId = getIntent().getStringExtra(EXTRA_ROOM_ID);

        // The box key is the parsed room id, while mSceneId comes from the entity, so the two ids
        // can differ.
        SceneEntity scene = mSceneBox.get(Long.parseLong(roomId));
        mSceneId = scene.sceneId;
        // The fragment gets true only when the globally current scene has this room's scene id.
        boolean inThisScene = ATMainActivity.currentScene != null
                && ATMainActivity.currentScene.getId() == mSceneId;

        TextView titleTV = findViewById(R.id.title);
        titleTV.setText(scene.name);

        findViewById(R.id.btn_enter_scene).setOnClickListener(this);

        initHeader(scene);

        initChatRoomFragment(inThisScene, scene.ownerId);
    }

    private void initChatRoomFragment(boolean inThisScene, long ownerId) {
        // The launch extras, which still hold ROOM_ID, are extended with the session keys the
        // fragment reads and then passed on as its arguments.
        Bundle extras = getIntent().getExtras();
        extras.putSerializable("type", SessionTypeEnum.ChatRoom);
        extras.putString("account", roomId);
        extras.putLong("sceneOwnerId", ownerId);
        extras.putBoolean("inThisScene", inThisScene);
        mChatFragment = new ChatRoomFragment();
        mChatFragment.setArguments(extras);
        // commitAllowingStateLoss lets the transaction go through even if the activity state was
        // already saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.chat_container, mChatFragment)
                .commitAllowingStateLoss();
    }

    private void initHeader(SceneEntity scene) {
        ATCircleImageView sceneIcon = findViewById(R.id.civ_scenario_icon);
        GlideImageLoader.loadSceneAvatar(this, scene.avatarUrl, sceneIcon);

        final TextView tvOnlineNum = findViewById(R.id.tv_online_num);
        final LinearLayout llJoinParent = findViewById(R.id.ll_join_parent);
        sceneIcon.setOnClickListener(this);
        findViewById(R.id.fl_online).setOnClickListener(this);

        // The icon list and online count load asynchronously, so the header shows the title and
        // scene avatar first and the rest fills in when the response arrives.
        PostRequest request = IRequest.post(this, ATConstants.JOIN_ICON_LIST)
                .params("scene_id", String.valueOf(scene.sceneId));
        request.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");

                        JSONArray array = data.optJSONArray("list");

                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                // Only indices 0 to 7 get a view, so a list of 12 entries adds 8
                                // avatars of 30dp each and ignores the rest.
                                if (i <= 7) {
                                    JSONObject jsonObject1 = array.optJSONObject(i);
                                    String head_img = jsonObject1.optString("head_img");

                                    ATCircleImageView atCircleImageView = new ATCircleImageView(getContext());
                                    atCircleImageView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dp2px(getContext(),30),DisplayUtil.dp2px(getContext(),30)));
                                    GlideImageLoader.loadImage(getContext(), head_img, atCircleImageView);

                                    llJoinParent.addView(atCircleImageView);
                                }
                            }
                        }

                        // optInt yields 0 when online_no is absent, so the label shows zero
                        // instead of failing.
                        int online_no = data.optInt("online_no");

                        tvOnlineNum.setText(getString(R.string.online_num,online_no));
                    } else {
                        // Any non-zero errno shows zero online and adds no avatars.
                        tvOnlineNum.setText(getString(R.string.online_num,0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inside the anonymous callbacks "this" is the callback, so this helper supplies the activity
     * as a Context.
     */
    private Context getContext() {
        return this;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first; the activity closes only when it returns false or was
        // never created.
        if (mChatFragment == null || !mChatFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8309: result code from the scene homepage asking this room to close
        if (requestCode == REQUEST_FINISH && resultCode == SceneSettingActivity.RESULT_DEL) {
            finish();
        } else if (mChatFragment != null) {
            mChatFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onInnerClick(View v) {
        // Only the three views registered in initView and initHeader reach this switch.
        switch (v.getId()) {
            case R.id.btn_enter_scene:
                enterScene();
                break;
            case R.id.civ_scenario_icon:
                navigateSceneHomepage();
                break;
            case R.id.fl_online:
                navigateSceneMembers();
                break;
        }
    }

    public void enterScene() {
        if (ATMainActivity.currentScene != null && ATMainActivity.currentScene.getId() == mSceneId) {
            // 当前在该场景中，回到首页
            startActivity(new Intent(getContext(), ATMainActivity.class));
            // Posts the already-current scene again with the same false flag that
            // enterSceneIfNotIn uses after loading a scene.
            EventBus.getDefault().post(new EventScene(ATMainActivity.currentScene, false));
        } else {
            // 当前不在该场景中，需要进入
            enterSceneIfNotIn();
        }
    }

    private void enterSceneIfNotIn() {
        PostRequest request = IRequest.post(this, ATConstants.getSceneDetail)
                .params("scene_id", String.valueOf(mSceneId))
                .loading(true);
        request.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws when errno is missing, which lands in the catch below and
                    // shows the server-error toast.
                    int errno = jsonObject.getInt("errno");
                    if (errno == 0) {
                        SceneDetailBean sceneDetailBean = new Gson().fromJson(result, SceneDetailBean.class);

                        // This room finishes before the main screen starts and the event is
                        // posted, so it does not stay under the main screen.
                        finish();

                        startActivity(new Intent(getContext(), ATMainActivity.class));

                        EventBus.getDefault().post(new EventScene(sceneDetailBean.getData().profile, false));
                    } else {
                        // Error text is looked up in the "errno" preferences, keyed by the errno
                        // as a string, defaulting to empty.
                        SharedPreferences sp = getSharedPreferences("errno", Context.MODE_PRIVATE);
                        String tip  = sp.getString(String.valueOf(errno), "");
                        // For these two codes a confirm dialog replaces the toast; confirming
                        // removes the room from NIM's recent contacts, posts EventDelScene with
                        // the room id and closes the room.
                        if (errno == 12010 || errno == 12025) {
                            final ConfirmDialog dialog = new ConfirmDialog(ChatRoomActivity.this);
                            dialog.show();
                            dialog.setContent("提示",tip);
                            dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    NIMClient.getService(MsgService.class)
                                            .deleteRecentContact2(roomId, SessionTypeEnum.ChatRoom);
                                    EventBus.getDefault().post(new EventDelScene(roomId));

                                    finish();
                                }
                            });
                        } else if (!TextUtils.isEmpty(tip)) {
                            Toast.makeText(getContext(),
                                    tip, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChatRoomActivity.this, "服务器异常...",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 跳转场景主页
     */
    private void navigateSceneHomepage() {
        // Passing REQUEST_FINISH routes the homepage's result back to onActivityResult.
        SceneHomepageActivity.startForResult(this, String.valueOf(mSceneId),
                null, REQUEST_FINISH);
    }

    /**
     * 跳转场景成员
     */
    private void navigateSceneMembers() {
        Intent intent = new Intent(this, ATSceneMembersActivity.class);
        // The scene id travels as a string under the key "sceneId".
        intent.putExtra("sceneId", String.valueOf(mSceneId));
        startActivity(intent);
    }


}
