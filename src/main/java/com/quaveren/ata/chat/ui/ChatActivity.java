/*
 * Hosts a one-to-one chat with a single friend, who is named by the "account" extra, and embeds a
 * ChatFragment that does the messaging. initView reads the friend's nickname and avatar from the
 * local ObjectBox store and decides whether the friend belongs to the scene open in
 * ATMainActivity. It passes that flag and the P2P session type to the fragment through its
 * arguments. initData then gives the fragment the scene's team id and scene id, either at once
 * from the current scene or after a scene-detail request. The header opens chat settings for a
 * result, and the scene button hands mProfile to ATMainActivity through EventBus.
 */
package com.quaveren.ata.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventScene;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.SceneDetailBean;
import com.quaveren.ata.module.bean.UserPersonalBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.user.ChatSettingActivity;
import com.quaveren.ata.ui.user.HomepageActivity;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.widget.ATCircleImageView;

import io.objectbox.Box;

import org.greenrobot.eventbus.EventBus;

public class ChatActivity extends ATBaseActivity {

    /**
     * The anchor is optional and is only put in the intent when non-null. The flags bring an
     * existing ChatActivity in the task back to the top and clear everything above it, instead of
     * stacking a second chat screen.
     */
    public static void start(Context context, String contactId, IMMessage anchor) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("account", contactId);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Answers false for every touch passed to the base hook.
     */
    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_chat;
    }

    private ChatFragment mChatFragment;
    private boolean inThisScene;
    private String sessionId;
    private Box<UserPersonalBean> mFriendBox;
    /**
     * Request code 39 is shared with ChatFragment.onActivityResult, which clears the message list
     * when the settings screen returns RESULT_OK under it.
     */
    public static final int REQUEST_DEL_CHAT_HISTORY = 0x27;
    /**
     * Read by enterScene. It stays null until initData copies the current scene or the
     * scene-detail request succeeds.
     */
    public ProfileBean mProfile;

    @Override
    protected void initView(Bundle savedInstanceState) {
        mFriendBox = MyApplication.getBoxStore().boxFor(UserPersonalBean.class);
        Bundle extras = getIntent().getExtras();
        // The account must be a decimal number, because it is parsed with Long.parseLong below as
        // the ObjectBox id of the friend.
        sessionId = extras.getString("account");
        ProfileBean currentScene = ATMainActivity.currentScene;
        // True only for a cate 1 scene whose team id has this account as its first or last
        // "|"-separated part. For example, account "42" matches "42|77" and "7|42" but not
        // "142|77", because the prefix checked is "42|".
        inThisScene = currentScene != null && currentScene.getCate() == 1
                && (currentScene.getTeam().getTid().startsWith(sessionId + "|") || currentScene.getTeam().getTid().endsWith(
                "|" + sessionId));
        ATCircleImageView civMyAvatar = (ATCircleImageView) findViewById(R.id.civ_my_avatar);
        ATCircleImageView civFriendAvatar = (ATCircleImageView) findViewById(R.id.civ_friend_avatar);
        GlideImageLoader.loadImage(this, ATMainActivity.userInfoBean.getData().getHead_img(), civMyAvatar);
        // A missing friend record leaves the title empty and loads an empty avatar path instead of
        // failing.
        UserPersonalBean friend = mFriendBox.get(Long.parseLong(sessionId));
        ((TextView) findViewById(R.id.title)).setText(friend != null ? friend.getNickname() : "");
        GlideImageLoader.loadImage(this, friend != null ? friend.getHead_img() : "", civFriendAvatar);
        // The same extras bundle, now holding the scene flag and the P2P type, becomes the
        // fragment arguments that ChatFragment.parseIntent reads.
        extras.putBoolean("inThisScene", inThisScene);
        extras.putSerializable("type", SessionTypeEnum.P2P);

        mChatFragment = new ChatFragment();
        mChatFragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction().replace(R.id.chat_container, mChatFragment).commitAllowingStateLoss();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_enter_scene).setOnClickListener(this);
        findViewById(R.id.chat_header).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Dereferences mChatFragment, so it depends on initView having created the fragment first.
        if (inThisScene) {
            mChatFragment.setTid(ATMainActivity.currentScene.getTeam().getTid());
            mChatFragment.setSceneId(ATMainActivity.currentScene.getId());
            mProfile = ATMainActivity.currentScene;
        } else {
            //初始化profile
            requestSceneProfile(sessionId);
        }
    }

    private void requestSceneProfile(String friendId) {
        // Asynchronous: until onSuccess runs, the fragment has no team id or scene id and mProfile
        // is null. A nonzero errno leaves them that way.
        IRequest.<SceneDetailBean>post(this, ATConstants.getSceneDetail)
                .params("fuser_id", friendId)
                .execute(new AbstractResponse<SceneDetailBean>() {
                    @Override
                    public void onSuccess(SceneDetailBean result) {
                        if (result.getErrno() == 0) {
                            mProfile = result.getData().getProfile();
                            mChatFragment.setTid(mProfile.getTeam().getTid());
                            mChatFragment.setSceneId(mProfile.getId());
                        }
                    }

                });
    }

    @Override
    public void onBackPressed() {
        if (mChatFragment == null || !mChatFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishing does not skip the forward below, so the fragment still receives the same
        // result.
        if (requestCode==REQUEST_DEL_CHAT_HISTORY&&resultCode==HomepageActivity.RESULT_DEL_FRIEDN){
            finish();
        }
        if (mChatFragment != null) {
            mChatFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onInnerClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter_scene:
                enterScene();
                break;
            case R.id.chat_header:
                ChatSettingActivity.startForResult(this, sessionId,REQUEST_DEL_CHAT_HISTORY);
                break;
            default:
                break;
        }
    }

    /**
     * 进入场景
     */
    public void enterScene() {
        // Does nothing until a scene profile is known. The event carries the profile with a false
        // flag and is posted right after the main screen is started.
        if (mProfile == null) return;
        startActivity(new Intent(this, ATMainActivity.class));
        EventBus.getDefault().post(new EventScene(mProfile, false));
    }
}
