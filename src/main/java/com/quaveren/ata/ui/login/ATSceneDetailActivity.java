/*
 * Shows one scene's detail screen and lets the user act on it. initView finds the views and
 * initListener wires them; initData then posts getSceneDetail, stores the reply in sceneDetail,
 * and bindData fills the views before loadData fetches the online-user avatars. The fields
 * sceneDetail, scene_id, isOwner and isEnterThisScene are shared by the click handlers, so most
 * actions assume bindData has already run. Owners can change the background
 * (showChoicePhotoDialog, loadPicture, updatePicture) or the icon (choiceSceneAvatar,
 * uploadSceneAvatar); both routes upload to Qiniu and then report the key to the server. The
 * bottom button joins or leaves, the toolbar likes or shares, and the switch posts the blocking
 * choice.
 */
package com.quaveren.ata.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventScene;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.UpCompletionHandlerWrapper;
import com.quaveren.ata.module.bean.OnlineUserBean;
import com.quaveren.ata.module.bean.SceneDetailBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.dialog.SceneDetailMoreDialog;
import com.quaveren.ata.ui.dialog.SelectPhotoDialog;
import com.quaveren.ata.ui.dialog.ShareDialog;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.ATSceneAnnounceActivity;
import com.quaveren.ata.utils.DisplayUtil;
import com.quaveren.ata.utils.UploadPictureToQiNiu;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.ATSwitchButton;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onInnerClick switches on the ids of the views registered with setOnClickListener(this), and
 * onCheckedChanged receives the shielding switch changes.
 */
@Deprecated
public class ATSceneDetailActivity extends ATBaseActivity implements ATSwitchButton.OnCheckedChangeListener {
    private ImageView ivSceneBg;
    private RelativeLayout rlTop, rlChoiceSceneAvatar, rlLocation, rlSceneAnnounce, rlMore;
    private Button sceneBtn;
    /**
     * Stays null until getSceneDetail succeeds; the like menu item checks for null, but the click
     * cases in onInnerClick read it directly.
     */
    private SceneDetailBean.DataBean sceneDetail;
    /**
     * Starts as the intent extra and is overwritten in bindData with the server profile id as a
     * string; every later request sends this value.
     */
    private String scene_id;
    private TextView tvJoined, tvSceneName, tvJoinDetail, tvSceneIntroduce, tvSceneCreator, tvSceneLocationDetail;
    private ATSwitchButton sbtnShielding;
    private Toolbar toolbar;
    private ShareDialog shareDialog;

    /**
     * Copied from ATMainActivity.sUserId only when the intent carries extras, otherwise 0;
     * bindData compares it with the team owner to set isOwner.
     */
    private int userId;
    /**
     * isOwner gates background and icon editing, isJoined mirrors user_status joined == 1 for the
     * joined label and the more dialog, and isEnterThisScene decides whether the bottom button
     * leaves or joins.
     */
    private boolean isOwner, isJoined, isEnterThisScene;
    /**
     * Held as a field so onActivityResult can forward picker results to whichever
     * SelectPhotoDialog is currently open.
     */
    private SelectPhotoDialog dialog;
    private HorizontalScrollView cvSceneList;
    private ATCircleImageView atcAvatar;
    /**
     * Rebuilt by loadData with one OnlineUserBean per entry of the server's online list.
     */
    private List<OnlineUserBean> onlineUserBeenList;
    private ImageView ivHandler;

    @Override
    public int getLayoutResId() {
        setFillStatusBar(false);
        return R.layout.activity_atscenario_setting;
    }

    /**
     * Puts the id under "scene_id", the key initView reads back.
     */
    public static void start(Context context, String scene_id) {
        Intent starter = new Intent(context, ATSceneDetailActivity.class);
        starter.putExtra("scene_id", scene_id);
        context.startActivity(starter);
    }

    @Override
    protected void initView(Bundle onSaveInstanceState) {
        // Extras can be null if the activity is started without start(); scene_id then stays null
        // until bindData sets it.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            scene_id = data.getString("scene_id");
            userId = ATMainActivity.sUserId;
        }
        ivSceneBg = (ImageView) findViewById(R.id.iv_scene_bg);
        rlTop = (RelativeLayout) findViewById(R.id.rl_top);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rlChoiceSceneAvatar = (RelativeLayout) findViewById(R.id.rl_choice_scene_avatar);
        sceneBtn = (Button) findViewById(R.id.btn_scene);
        atcAvatar = (ATCircleImageView) findViewById(R.id.iv_scene_avatar);
        tvJoined = (TextView) findViewById(R.id.tv_joined);
        sbtnShielding = (ATSwitchButton) findViewById(R.id.sbtn_shielding);
        tvSceneName = (TextView) findViewById(R.id.tv_scene_name);
        tvJoinDetail = (TextView) findViewById(R.id.tv_join_detail);
        tvSceneIntroduce = (TextView) findViewById(R.id.tv_scene_introduce);
        tvSceneCreator = (TextView) findViewById(R.id.tv_scene_creator);
        rlLocation = (RelativeLayout) findViewById(R.id.rl_location);
        cvSceneList = (HorizontalScrollView) findViewById(R.id.cv_scene_list);
        rlMore = (RelativeLayout) findViewById(R.id.rl_more);
        rlSceneAnnounce = (RelativeLayout) findViewById(R.id.rl_scene_announce);
        tvSceneLocationDetail = (TextView) findViewById(R.id.tv_scene_location_detail);
        // The toolbar_share menu supplies the scene_like and scene_share items handled by the
        // listener below.
        toolbar.setNavigationIcon(R.drawable.return_icon);
        toolbar.inflateMenu(R.menu.toolbar_share);
        ivHandler = (ImageView) findViewById(R.id.iv_handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initListener() {
        sbtnShielding.setOnCheckedChangeListener(this);
        rlLocation.setOnClickListener(this);
        sceneBtn.setOnClickListener(this);
        rlMore.setOnClickListener(this);
        rlSceneAnnounce.setOnClickListener(this);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.scene_like:
                        // Before the detail has loaded there is no liked state to flip, so the
                        // click is left unconsumed.
                        if (sceneDetail == null) {
                            return false;
                        }
                        // The icon is flipped before the server answers. Example: liked is 0, so
                        // like is false, changeLikeIcon(true) shows the pressed icon and
                        // addToFavorite(true) sends the request.
                        boolean like = sceneDetail.profile.getUser_status().getLiked() == 1;
                        changeLikeIcon(!like);
                        addToFavorite(!like);
                        break;
                    case R.id.scene_share:
                        shareScene();
                        break;
                }
                return true;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlChoiceSceneAvatar.setOnClickListener(this);
        // The mask view opens the member list (see the view_mask case in onInnerClick).
        findViewById(R.id.view_mask).setOnClickListener(this);
    }

    /**
     * Sends act "0" to like and "1" to unlike. The local liked flag changes only when errno is 0,
     * so the next tap reads the state the server accepted.
     */
    private void addToFavorite(final boolean like) {
        String act = like ? "0" : "1";
        PostRequest request = IRequest.post(this, ATConstants.addSceneToFavorite).params("act", act).params("scene_id", scene_id);
        request.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws when errno is absent, which lands in the catch below and skips
                    // the toast.
                    int errno = jsonObject.getInt("errno");
                    if (errno == 0) {
                        int messageId = like ? R.string.scene_add_fav_success : R.string.scene_del_fav_success;
                        Toast.makeText(ATSceneDetailActivity.this, messageId, Toast.LENGTH_SHORT).show();
                        sceneDetail.profile.getUser_status().setLiked(like ? 1 : 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void changeLikeIcon(boolean like) {
        int resId = like ? R.drawable.scenecollect_iocn_pre : R.drawable.scenecollect_iocn_nor;
        toolbar.getMenu().findItem(R.id.scene_like).setIcon(resId);
    }

    private void shareScene() {
        // A new ShareDialog is built on each tap with the type "scene_share" and the current
        // scene_id.
        shareDialog = new ShareDialog(this, "scene_share", scene_id);
        shareDialog.show();
    }

    @Override
    protected void initData() {
        getSceneDetail();
    }

    private void getSceneDetail() {
        // Uses NoHttp's DEFAULT cache mode; only a successful reply reaches bindData, while a
        // failure just shows a toast.
        PostRequest saveOrGetBaseInfo = IRequest.post(this, ATConstants.getSceneDetail)
                .params("scene_id", scene_id).cacheMode(CacheMode.DEFAULT);
        saveOrGetBaseInfo.execute(new AbstractResponse<SceneDetailBean>() {
            @Override
            public void onSuccess(SceneDetailBean result) {
                sceneDetail = result.getData();
                bindData();
            }

            @Override
            public void onFailed() {
                Toast.makeText(ATSceneDetailActivity.this, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindData() {
        // Example: owner 42 with userId 42 makes isOwner true, which shows the avatar row and the
        // handler icon and makes the top area clickable.
        isOwner = sceneDetail.getProfile().getTeam().getOwner() == userId;
        isJoined = sceneDetail.getProfile().getUser_status().getJoined() == 1;
        // From here on, requests use the id the server returned rather than the one passed in the
        // intent.
        scene_id = String.valueOf(sceneDetail.getProfile().getId());
        tvSceneLocationDetail.setText(sceneDetail.getProfile().getGeo_name());
        rlChoiceSceneAvatar.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        tvJoined.setText(isJoined ? R.string.has_join : R.string.no_join);
        // A blocked value of 1 shows the switch as on.
        sbtnShielding.setChecked(sceneDetail.getProfile().getUser_status().getBlocked() == 1);
        tvSceneName.setText(getString(R.string.scene_name, sceneDetail.getProfile().getTitle(), sceneDetail.getProfile().getUser_no()));
        tvJoinDetail.setText(getString(R.string.join_num, sceneDetail.getProfile().getId()));
        tvSceneIntroduce.setText(sceneDetail.getProfile().getBrief());
        tvSceneCreator.setText(String.valueOf(sceneDetail.getProfile().getTeam().getOwner()));

        updateSceneBg(sceneDetail.getProfile().getTheme_url());
        // When ATMainActivity.currentScene is null, the user counts as not in this scene and gets
        // the join button.
        isEnterThisScene = ATMainActivity.currentScene != null && sceneDetail.getProfile().getId() == ATMainActivity.currentScene.getId();
        updateBottomButton(isEnterThisScene);
        // The icon is loaded only when its URL is non-null, while the background is always
        // attempted and falls back to the cjbg drawable on error.
        if (sceneDetail.getProfile().getIcon_url() != null) {
            updateSceneAvatar(sceneDetail.getProfile().getIcon_url());
        }
        // Runs after scene_id has been reset above, so the online list is requested for the
        // server's id.
        loadData();
        // Non-owners get no click listener on the top area or the handler, and onInnerClick checks
        // isOwner again before opening the picker.
        if (isOwner) {
            rlTop.setOnClickListener(this);
            ivHandler.setOnClickListener(this);
        }
        ivHandler.setVisibility(isOwner ? View.VISIBLE : View.INVISIBLE);
        // Only the liked case changes the icon; otherwise the menu keeps its default drawable.
        if (sceneDetail.getProfile().getUser_status().getLiked() == 1) {
            changeLikeIcon(true);
        }
    }

    /**
     * The parameter means "currently in this scene": true gives the exit style and text, false the
     * join style and text.
     */
    private void updateBottomButton(boolean isJoined) {
        if (isJoined) {
            sceneBtn.setBackgroundResource(R.drawable.selector_sign_out);
            sceneBtn.setText(R.string.exit);
        } else {
            sceneBtn.setBackgroundResource(R.drawable.selected_blue_btn);
            sceneBtn.setText(R.string.join_scene);
        }

    }

    /**
     * Builds a horizontal row of 30dp circular avatars inside cvSceneList; each successful call
     * adds one more LinearLayout to that scroll view.
     */
    private void loadData() {
        PostRequest getOnlineUserList = IRequest.post(this, ATConstants.getOnAllLineList).params("scene_id", scene_id);
        getOnlineUserList.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // A reply without a data object adds nothing to the screen.
                        if (data != null) {
                            JSONArray jsonArray = data.optJSONArray("list");
                            onlineUserBeenList = new ArrayList<OnlineUserBean>();
                            LinearLayout llParent = new LinearLayout(ATSceneDetailActivity.this);
                            llParent.setGravity(Gravity.CENTER_VERTICAL);
                            llParent.setHorizontalGravity(LinearLayout.HORIZONTAL);
                            llParent.setOnClickListener(ATSceneDetailActivity.this);
                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            // The whole row is inset 20dp from the start edge.
                            params1.setMarginStart(DisplayUtil.dp2px(ATSceneDetailActivity.this, 20));
                            llParent.setLayoutParams(params1);
                            cvSceneList.addView(llParent);
                            // One LayoutParams object, 30dp by 30dp with a 10dp start margin, is
                            // shared by every avatar in the row.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dp2px(ATSceneDetailActivity.this, 30), DisplayUtil.dp2px(ATSceneDetailActivity.this, 30));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject onlineUser = jsonArray.optJSONObject(i);
                                String head_img = onlineUser.optString("head_img");
                                // The optX getters give "" or 0 for missing fields, so an
                                // incomplete entry still yields a bean and an avatar.
                                onlineUserBeenList.add(new OnlineUserBean(head_img, onlineUser.optString("initial"), onlineUser.optLong("initial_id"), onlineUser.optString("nickname"), onlineUser.optInt("user_id")));
                                ATCircleImageView userIconLists = new ATCircleImageView(ATSceneDetailActivity.this);
                                Glide.with(ATSceneDetailActivity.this).load(head_img).into(userIconLists);
                                params.setMarginStart(DisplayUtil.dp2px(ATSceneDetailActivity.this, 10));
                                userIconLists.setLayoutParams(params);
                                llParent.addView(userIconLists);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results are forwarded so the dialog can hand the chosen path back through its
        // OnResult callback.
        if (dialog != null) {
            dialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Changes the background in three steps: request an upload token and key for type "theme";
     * upload the local file with UploadManager.put; then, if Qiniu reports OK, pass the key to
     * updatePicture and show the URL the server returns.
     */
    private void loadPicture(final String path) {
        PostRequest getNewScenarioToken = ((PostRequest) IRequest.post(this, ATConstants.uploadSceneAvatar).params("scene_id", scene_id).params("upload_type", "theme").params("extension ", "jpg")
        ).loading(true);
        getNewScenarioToken.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String token = data.optString("token");
                        final String key = data.optString("key");
                        UploadManager uploadManager = new UploadManager();
                        uploadManager.put(path, key, token, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // Only a successful Qiniu upload goes on to the server update; any
                                // other result shows a fixed failure toast.
                                if (info.isOK()) {
                                    updatePicture(key, new OnSuccess() {
                                        @Override
                                        public void onSuccess(String url) {
                                            updateSceneBg(url);
                                        }
                                    });
                                } else {
                                    Toast.makeText(ATSceneDetailActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, null);

                    } else if (errno == 4) {
                        Toast.makeText(ATSceneDetailActivity.this, "生成Token失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Shared by the background and icon routes: both send their key as theme_url, and on errno 0
     * the callback receives the theme_url from the reply data.
     */
    private void updatePicture(final String path, final OnSuccess onSuccess) {
        PostRequest getNewScenarioToken = (PostRequest) IRequest.post(this, ATConstants.updateSceneBg).params("scene_id", scene_id).params("theme_url", path);
        getNewScenarioToken.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        onSuccess.onSuccess(data.optString("theme_url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void updateSceneBg(String url) {
        // Loads with the application context, so the request is not tied to this activity's
        // lifecycle; cjbg is shown if loading fails.
        Glide.with(MyApplication.getInstance()).load(url).error(R.drawable.cjbg).into(ivSceneBg);
    }

    // Receives the picture URL returned by the server after an update
    public interface OnSuccess {
        void onSuccess(String url);
    }

    @Override
    public void onInnerClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top:
            case R.id.iv_handler:
                if (isOwner) {
                    showChoicePhotoDialog();
                }
                break;
            case R.id.view_mask:
                // The members screen reads the id under "sceneId", not "scene_id".
                Intent intent = new Intent(ATSceneDetailActivity.this, ATSceneMembersActivity.class);
                intent.putExtra("sceneId", scene_id);
                startActivity(intent);
                break;
            case R.id.rl_choice_scene_avatar:
                choiceSceneAvatar();
                break;
            case R.id.rl_location:
                Intent locationIntent = new Intent(this, ATLocationActivity.class);
                // Only the first two coordinate entries are copied into the "location" array,
                // along with the geo name and its alias.
                List<Double> geo_coordinate = sceneDetail.getProfile().getGeo_coordinate();
                double[] coordinate = new double[geo_coordinate.size()];
                coordinate[0] = geo_coordinate.get(0);
                coordinate[1] = geo_coordinate.get(1);
                locationIntent.putExtra("location", coordinate);
                String geo_name_alias = sceneDetail.getProfile().getGeo_name_alias();
                String geo_name = sceneDetail.getProfile().getGeo_name();
                locationIntent.putExtra("geo_name_alias", geo_name_alias);
                locationIntent.putExtra("geo_name", geo_name);
                startActivity(locationIntent);
                break;
            case R.id.rl_scene_announce:
                startAnnounceActivity();
                break;
            case R.id.rl_more:
                showMoreDialog();
                break;
            // isEnterThisScene, set in bindData and then by updateStatus, decides whether a tap
            // leaves or joins.
            case R.id.btn_scene:
                if (isEnterThisScene) {
                    exitScene(scene_id);
                } else {
                    joinScene(scene_id);
                }
                break;
        }
    }

    /**
     * On errno 0, this activity closes, ATMainActivity opens, an EventScene carrying the profile
     * and false is posted, and the local state is marked joined. On any other errno, the tip is
     * looked up in the "errno" preferences under the errno as a string. For example, errno 5 reads
     * key "5", and an empty result shows nothing.
     */
    private void joinScene(String scene_id) {
        AbstractResponse<String> enterSceneListener = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (errno == 0) {
                        int status = data.optInt("status");
                        String tip = data.optString("tip");
                        // finish() only schedules the close, so the startActivity and event post
                        // that follow still run.
                        finish();
                        startActivity(new Intent(ATSceneDetailActivity.this, ATMainActivity.class));
                        EventBus.getDefault().post(new EventScene(sceneDetail.getProfile(), false));
                        updateStatus(true);
                    } else {
                        SharedPreferences sp = getSharedPreferences("errno", MODE_PRIVATE);
                        String tip = sp.getString(String.valueOf(errno), "");
                        if (!TextUtils.isEmpty(tip)) {
                            Toast.makeText(ATSceneDetailActivity.this, tip, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Network failures are ignored here, and the loading indicator requested below is the
            // only feedback.
            @Override
            public void onFailed() {

            }
        };
        PostRequest joinScene = ((PostRequest) IRequest.post(this, ATConstants.enterSceneDetail).params("scene_id", scene_id)).loading(true);
        joinScene.execute(enterSceneListener);
    }

    /**
     * Passes the title and the server id, both read from the loaded profile.
     */
    private void startAnnounceActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ATSceneAnnounceActivity.class);
        Bundle args = new Bundle();
        args.putString("scene_title", sceneDetail.getProfile().getTitle());
        args.putString("scene_id", String.valueOf(sceneDetail.getProfile().getId()));
        intent.putExtras(args);
        startActivity(intent);
    }

    private void showMoreDialog() {
        // Receives the isJoined value computed in bindData.
        SceneDetailMoreDialog dialog = new SceneDetailMoreDialog(this, scene_id, isJoined);
        dialog.show();
    }

    /**
     * Reuses the existing dialog if there is one and passes true to showWithCallback, where
     * showChoicePhotoDialog passes false.
     */
    private void choiceSceneAvatar() {
        if (dialog == null) {
            dialog = new SelectPhotoDialog(this);
        }
        dialog.showWithCallback(new SelectPhotoDialog.OnResult() {
            @Override
            public void onResult(String path) {
                // A null path skips the upload.
                if (path != null) {
                    uploadSceneAvatar(path);
                }
            }
        }, true);
    }

    /**
     * Uploads through UploadPictureToQiNiu with type "icon"; on completion the key goes to
     * updatePicture and the returned URL goes into the avatar.
     */
    private void uploadSceneAvatar(String path) {
        UploadPictureToQiNiu qiNiu = new UploadPictureToQiNiu(this);
        qiNiu.getSceneUrl(scene_id, "icon", path, new UpCompletionHandlerWrapper() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response, String domian) {
                updatePicture(key, new OnSuccess() {
                    @Override
                    public void onSuccess(String url) {
                        updateSceneAvatar(url);
                    }
                });
            }
        });
    }

    private void updateSceneAvatar(String url) {
        // Uses the application context like the background, with cjbg as the error drawable.
        Glide.with(getApplication()).load(url).error(R.drawable.cjbg).into(atcAvatar);
    }


    /**
     * Unlike joinScene, this keeps the activity open. On errno 0 it posts an EventScene with true
     * and marks the user as out; errno 12004 shows a toast, and any other errno is ignored.
     */
    private void exitScene(String scene_id) {
        PostRequest request = IRequest.post(this, ATConstants.LEAVE_SCENE).params("scene_id", scene_id).loading(true);
        request.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        EventBus.getDefault().post(new EventScene(sceneDetail.getProfile(), true));
                        updateStatus(false);
                    } else if (errno == 12004) {
                        Toast.makeText(ATSceneDetailActivity.this, "退出失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Records the new state in isEnterThisScene so the next tap on the bottom button does the
     * opposite action.
     */
    private void updateStatus(boolean isJoin) {
        updateBottomButton(isJoin);
        tvJoined.setText(isJoined ? R.string.has_join : R.string.no_join);
        isEnterThisScene = isJoin;
    }

    private void showChoicePhotoDialog() {
        // Always replaces the field, so onActivityResult forwards results to this newest dialog.
        dialog = new SelectPhotoDialog(this);
        dialog.showWithCallback(new SelectPhotoDialog.OnResult() {
            @Override
            public void onResult(String path) {
                if (path != null) {
                    loadPicture(path);
                }
            }
        }, false);
    }

    /**
     * When checked, sends block_scene_msg "0"; when unchecked, sends "1". Errno 0 shows a toast.
     * Errno 1, errno 2 and a network failure put the switch back, and errno 2 also opens the login
     * screen; any other errno leaves the switch as the user set it.
     */
    @Override
    public void onCheckedChanged(ATSwitchButton view, final boolean isChecked) {
        PostRequest request = IRequest.post(this, ATConstants.setSceneBlocked).params("scene_id", scene_id).params("block_scene_msg", String.valueOf(isChecked ? 0 : 1));
        request.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        Toast.makeText(ATSceneDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    } else if (errno == 2) {
                        // Example: the user turns the switch on, errno 2 arrives,
                        // restoreBtn(false) turns it off again, and the login activity starts.
                        restoreBtn(!isChecked);
                        startActivity(new Intent(ATSceneDetailActivity.this, ATLoginAndRegisterActivity.class));
                    } else if (errno == 1) {
                        restoreBtn(!isChecked);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
                restoreBtn(!isChecked);
            }
        });
    }

    /**
     * Sets the switch directly; used only to undo a change the server did not accept.
     */
    private void restoreBtn(boolean b) {
        sbtnShielding.setChecked(b);
    }
}
