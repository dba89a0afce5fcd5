/*
 * Shows and edits one scene's settings from a ProfileBean passed in the launching intent:
 * background, avatar, name, brief and, for one category, deletion. Image changes go through a
 * photo-picker dialog, then an upload that yields a key, then a POST of that key. Text changes go
 * through an input screen whose result comes back in onActivityResult and is posted after a short
 * delay. Each successful update writes the server's new value into the shared profile, rebinds its
 * view and sets RESULT_OK with that profile, so a caller that used start() receives the latest
 * copy. Deletion instead returns RESULT_DEL and closes the screen.
 */
package com.quaveren.ata.ui.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiniu.android.http.ResponseInfo;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventDelScene;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.UpCompletionHandlerWrapper;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.classification.ATAddFriendMessageActivity;
import com.quaveren.ata.ui.dialog.ConfirmDialog;
import com.quaveren.ata.ui.dialog.SelectPhotoDialog;
import com.quaveren.ata.utils.NetworkUtils;
import com.quaveren.ata.utils.UploadPictureToQiNiu;
import com.quaveren.ata.widget.ATCircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneSettingActivity extends ATBaseActivity {
    private ATCircleImageView iv_scene_avatar;
    private LinearLayout ll_scene_avatar;
    private ImageView iv_scene_bg;
    private LinearLayout ll_scene_bg;
    private TextView tv_scene_name;
    private LinearLayout ll_scene_name;
    private LinearLayout ll_scene_summary;
    private TextView tv_scene_id;
    private TextView tv_scene_summary;
    private FrameLayout btn_del_scene;
    
    /**
     * Request code for the name input screen; onActivityResult matches it, or the brief code
     * below, to decide which field to post.
     */
    private static final int REQUEST_SCENE_NAME = 123;
    private ImageButton btn_back;
    /**
     * Working copy of the scene. initData requires it, the bind methods read it, and
     * handleSuccessResult updates it before handing it back to the caller.
     */
    private ProfileBean profile;
    /**
     * String form of the profile id, sent as scene_id in every request this screen makes.
     */
    private String sceneId;
    private static final String TAG = "SceneSettingActivity";
    /**
     * Most recent photo dialog; kept in a field so onActivityResult can forward results to it.
     */
    private SelectPhotoDialog dialog;
    /**
     * Created in initData and used only to delay the posts for text fields.
     */
    private Handler handler;
    private static final int REQUEST_SCENE_BRIEF = 124;
    private ImageView ivNextSceneName;

    /**
     * Request code used by start(); the caller gets RESULT_DEL after a deletion, or
     * Activity.RESULT_OK with KEY_PROFILE after an edit.
     */
    public static final int REQUEST_CODE = 201;
    public static final int RESULT_DEL = 8309;
    public static final String KEY_PROFILE = "key_profile";

    @Override
    public int getLayoutResId() {
        return R.layout.activity_scene_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setLightStatusBar();
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        iv_scene_avatar = (ATCircleImageView) findViewById(R.id.iv_scene_avatar);
        ll_scene_avatar = (LinearLayout) findViewById(R.id.ll_scene_avatar);
        iv_scene_bg = (ImageView) findViewById(R.id.iv_scene_bg);
        ll_scene_bg = (LinearLayout) findViewById(R.id.ll_scene_bg);
        tv_scene_name = (TextView) findViewById(R.id.tv_scene_name);
        ll_scene_name = (LinearLayout) findViewById(R.id.ll_scene_name);
        ll_scene_summary = (LinearLayout) findViewById(R.id.ll_scene_summary);
        tv_scene_id = (TextView) findViewById(R.id.tv_scene_id);
        tv_scene_summary = (TextView) findViewById(R.id.tv_scene_summary);
        btn_del_scene = (FrameLayout) findViewById(R.id.btn_del_scene);
        ivNextSceneName = (ImageView) findViewById(R.id.iv_next_scene_name);
    }

    @Override
    protected void initListener() {
        btn_back.setOnClickListener(this);
        ll_scene_avatar.setOnClickListener(this);
        ll_scene_bg.setOnClickListener(this);
        ll_scene_summary.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        handler = new Handler();
        profile = (ProfileBean) getIntent().getParcelableExtra(KEY_PROFILE);
        // A missing extra fails at once, because none of the views can be bound without a profile.
        if (profile == null) throw new IllegalArgumentException("profile can not be null");
        sceneId = String.valueOf(profile.getId());
        // 删除场景按钮是否显示
        if (profile.getCate() == 0) {
            // With category 0 only deletion is enabled, and the name row gets no listener, so the
            // name cannot be edited. Any other category makes the name editable, shows its arrow
            // and hides the delete button. Avatar, background and brief stay editable in both
            // cases.
            btn_del_scene.setOnClickListener(this);
        } else {
            ivNextSceneName.setVisibility(View.VISIBLE);
            ll_scene_name.setOnClickListener(this);
            btn_del_scene.setVisibility(View.GONE);
        }

        // Each bind method reads the current profile, so handleSuccessResult reuses the same
        // methods after an update.
        bindBg();

        bindAvatar();

        bindName();

        tv_scene_id.setText(String.valueOf(profile.getId()));

        bindBrief();
    }

    private void bindBrief() {
        tv_scene_summary.setText(profile.getBrief());
    }

    private void bindName() {
        tv_scene_name.setText(profile.getTitle());
    }

    private void bindAvatar() {
        // Falls back to the default avatar drawable when the icon fails to load; the background
        // has no such fallback.
        Glide.with(this)
                .load(profile.getIcon_url())
                .error(R.drawable.touxiang80x80)
                .into(iv_scene_avatar);
    }

    private void bindBg() {
        Glide.with(this)
                .load(profile.getTheme_url())
                .into(iv_scene_bg);
    }


    @Override
    public void onInnerClick(View v) {
        super.onInnerClick(v);
        // The name and delete cases fire only when initData attached their listeners, which
        // depends on the category.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.ll_scene_avatar:
                choseSceneAvatar();
                break;
            case R.id.ll_scene_bg:
                choseSceneBg();
                break;
            case R.id.ll_scene_name:
                changeSceneName();
                break;

            case R.id.ll_scene_summary:
                changeSceneBrief();
                break;

            case R.id.btn_del_scene:
                // Deletion runs only after the user confirms in this dialog.
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.show();
                dialog.setContent(getString(R.string.del_scene), getString(R.string.del_scene_tip));
                dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteScene(sceneId);
                    }
                });
                break;
        }
    }

    private void deleteScene(String sceneId) {
        // Posts scene_id to the delete endpoint. The errno in the response decides the outcome:
        // any nonzero value is shown through NetworkUtils and leaves the screen open.
        PostRequest postRequest = IRequest.post(this, ATConstants.deleteScene);
        postRequest.params("scene_id", sceneId);
        postRequest.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.getInt("errno");
                    if (errno != 0) {
                        NetworkUtils.showErrnoInfo(SceneSettingActivity.this, errno);
                        return;
                    }
                    Toast.makeText(SceneSettingActivity.this, "删除场景成功", Toast.LENGTH_SHORT).show();
                    // The result and finish happen only when errno is 0.
                    setResult(RESULT_DEL);
                    // Code after finish() still runs. Listeners receive the team id through
                    // EventDelScene, and the matching ChatRoom recent contact and local chat
                    // history are removed.
                    finish();

                    // 发送删除通知
                    EventBus.getDefault().post(new EventDelScene(profile.getTeam().getTid()));

                    // 删除最近联系列表
                    NIMClient.getService(MsgService.class).deleteRecentContact2(profile.getTeam().getTid(), SessionTypeEnum.ChatRoom);
                    // 清空聊天记录
                    NIMClient.getService(MsgService.class).clearChattingHistory(profile.getTeam().getTid(), SessionTypeEnum.ChatRoom);

                } catch (JSONException e) {
                    // A body that cannot be parsed is only logged; no result is set and the screen
                    // stays open.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Opens the shared text-input screen with a limit of 5 to 140 characters. The entered text
     * comes back in onActivityResult under REQUEST_SCENE_BRIEF as input_content.
     */
    private void changeSceneBrief() {
        Intent intent = new Intent(this, ATAddFriendMessageActivity.class);
        intent.putExtra("max_length", 140);
        intent.putExtra("min_length", 5);
        intent.putExtra("title", "修改场景简介");
        startActivityForResult(intent, REQUEST_SCENE_BRIEF);
    }

    /**
     * Uses the same input screen with a limit of 2 to 20 characters for the name, returned under
     * REQUEST_SCENE_NAME.
     */
    private void changeSceneName() {
        Intent intent = new Intent(this, ATAddFriendMessageActivity.class);
        intent.putExtra("max_length", 20);
        intent.putExtra("min_length", 2);
        intent.putExtra("title", "修改场景名称");
        startActivityForResult(intent, REQUEST_SCENE_NAME);
    }

    /**
     * Picks a background image, uploads it with type theme and saves the returned key as
     * theme_url. The avatar picker passes true instead of false as the dialog's flag.
     */
    private void choseSceneBg() {
        dialog = new SelectPhotoDialog(this);
        dialog.showWithCallback(new SelectPhotoDialog.OnResult() {
            @Override
            public void onResult(final String path) {
                uploadSceneImage(path, "theme", "theme_url");
            }
        }, false);
    }

    private void choseSceneAvatar() {
        dialog = new SelectPhotoDialog(this);
        dialog.showWithCallback(new SelectPhotoDialog.OnResult() {
            @Override
            public void onResult(final String path) {
                uploadSceneImage(path, "icon", "icon_url");
            }
        }, true);
    }

    /**
     * Upload step: type selects what getSceneUrl uploads for this scene, and key1 names the field
     * that receives the resulting key. Example: choosing an avatar calls this with icon and
     * icon_url, then posts icon_url set to the returned key. Only the key reaches updateSceneInfo;
     * info, response and domian are ignored.
     */
    private void uploadSceneImage(String path, String type, final String key1) {
        UploadPictureToQiNiu qiNiu = new UploadPictureToQiNiu(this);
        qiNiu.getSceneUrl(sceneId, type, path, new UpCompletionHandlerWrapper() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response, String domian) {
                updateSceneInfo(key1, key);
            }
        });
    }

    /**
     * Posts scene_id plus one field to the same update endpoint for every field, not only
     * backgrounds. optInt yields 0 when errno is absent, so a body without errno counts as success
     * and its data object is applied.
     */
    private void updateSceneInfo(final String key, final String value) {
        PostRequest postRequest = IRequest.post(this, ATConstants.updateSceneBg)
                .params("scene_id", sceneId).params(key, value);
        postRequest.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        handleSuccessResult(data);
                    } else {
                        NetworkUtils.showErrnoInfo(SceneSettingActivity.this, errno);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Applies only the first of theme_url, icon_url, title and brief that data contains, in that
     * order, because each request changes one field. Example: data holding only title sets the
     * profile title and rebinds the name view.
     */
    private void handleSuccessResult(JSONObject data) {
        if (data == null) return;
        if (data.has("theme_url")) {
            String theme_url = data.optString("theme_url");
            profile.setTheme_url(theme_url);
            bindBg();
        } else if (data.has("icon_url")) {
            String icon_url = data.optString("icon_url");
            profile.setIcon_url(icon_url);
            bindAvatar();
        } else if (data.has("title")) {
            String title = data.optString("title");
            profile.setTitle(title);
            bindName();
        }else if (data.has("brief")) {
            String brief = data.optString("brief");
            profile.setBrief(brief);
            bindBrief();
        }

        // Runs for any non-null data, even when it holds none of the four keys. Each success
        // replaces the pending result, so the caller receives the profile as of the last update.
        Intent intent = new Intent();
        intent.putExtra(KEY_PROFILE,profile);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Starts this screen for a result from an Activity, with the profile extra, so REQUEST_CODE
     * and RESULT_DEL or RESULT_OK reach that caller.
     */
    public static void start(Activity activity, ProfileBean profile) {
        Intent starter = new Intent(activity, SceneSettingActivity.class);
        starter.putExtra(KEY_PROFILE, profile);
        activity.startActivityForResult(starter, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including those from the text-input screens, is also passed to the most
        // recent photo dialog when one has been opened.
        super.onActivityResult(requestCode, resultCode, data);
        //选择图片
        if (dialog != null)
            dialog.onActivityResult(requestCode, resultCode, data);

        // A cancelled input screen returns a different result code and changes nothing. The new
        // title is posted 200 ms later on the handler, and the view shows it only after the server
        // echoes it back in data.
        if (requestCode == REQUEST_SCENE_NAME && resultCode == Activity.RESULT_OK) {
            final String content = data.getStringExtra("input_content");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSceneInfo("title", content);
                }
            }, 200);
        }else if (requestCode == REQUEST_SCENE_BRIEF && resultCode == Activity.RESULT_OK) {
            // The brief follows the same path: a 200 ms delay, then a post with the key brief.
            final String content = data.getStringExtra("input_content");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSceneInfo("brief", content);
                }
            }, 200);
        }
    }
}
