/*
 * Lets the user invite a friend into the scene the user is currently in. start packs the friend's
 * id and name and the scene profile into the intent, and initData reads them back, shows the
 * scene's title and icon, and disables the invite button when no scene was passed. A tap posts a
 * "scene_share" request with the scene id and, on a usable answer, hands the returned udmsg to
 * NIMManager to send to the friend. A successful send shows a toast and closes the screen. The
 * button is disabled while the request and the send are pending and comes back when the answer
 * lacks a udmsg or the send fails.
 */
package com.quaveren.ata.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.manager.NIMManager;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.ShareRequestBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.widget.ATCircleImageView;

/**
 * 邀请好友进入场景: shows the scene the user is in and sends the friend its share card (the udmsg
 * the share API returns for "scene_share") as a chat message.
 */
public class ATInviteFriendActivity extends ATBaseActivity {

    private String userId;
    private ProfileBean sceneInfo;
    private View btnInvite;

    /**
     * The scene profile may be null; initData treats a missing "scene_info" as the user being in
     * no scene.
     */
    public static void start(Context context, String userId, String userName, ProfileBean sceneInfo) {
        Intent intent = new Intent(context, ATInviteFriendActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("user_name", userName);
        intent.putExtra("scene_info", sceneInfo);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_invite_friend;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tb_title)).setText(R.string.invite_friend);
        btnInvite = findViewById(R.id.btn_invite);
    }

    @Override
    protected void initListener() {
        btnInvite.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        userId = getIntent().getStringExtra("user_id");
        sceneInfo = getIntent().getParcelableExtra("scene_info");
        String userName = getIntent().getStringExtra("user_name");
        TextView tvUserName = findViewById(R.id.tv_user_name);
        // Falls back to empty text when no name extra was given.
        tvUserName.setText(userName != null ? userName : "");
        TextView tvSceneName = findViewById(R.id.tv_scene_name);
        ATCircleImageView civSceneIcon = findViewById(R.id.civ_scenario_icon);
        if (sceneInfo != null) {
            tvSceneName.setText(sceneInfo.getTitle());
            GlideImageLoader.loadSceneAvatar(this, sceneInfo.getIcon_url(), civSceneIcon);
        } else {
            // 不在场景中, 没有可邀请的场景
            tvSceneName.setText(R.string.invite_no_scene);
            // With the button disabled the click handler never runs, so the request below always
            // has a scene to share.
            btnInvite.setEnabled(false);
        }
    }

    @Override
    public void onInnerClick(View v) {
        if (v.getId() == R.id.btn_invite && sceneInfo != null) {
            // Disabled before the request goes out so a second tap cannot start another share
            // while the first is pending.
            btnInvite.setEnabled(false);
            IRequest.post(this, ATConstants.SHARE)
                    .params("act", "scene_share")
                    .params("scene_id", String.valueOf(sceneInfo.getId()))
                    .execute(new AbstractResponse<ShareRequestBean>() {
                        @Override
                        public void onSuccess(ShareRequestBean result) {
                            // A non-zero errno, a missing data object or a missing udmsg all count
                            // as a failed share; each of these only re-enables the button and
                            // shows no message.
                            if (result.errno == 0 && result.data != null && result.data.udmsg != null) {
                                sendInvite(result.data.udmsg.toString());
                            } else {
                                btnInvite.setEnabled(true);
                            }
                        }
                    });
        }
    }

    private void sendInvite(String udmsg) {
        // Only RES_SUCCESS counts as sent; any other code leaves the screen open with the button
        // usable again so the user can retry.
        NIMManager.getInstance().sendShareMsgToFriend(userId, udmsg, new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                if (code == ResponseCode.RES_SUCCESS) {
                    Toast.makeText(ATInviteFriendActivity.this, R.string.invite_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    btnInvite.setEnabled(true);
                }
            }
        });
    }
}
