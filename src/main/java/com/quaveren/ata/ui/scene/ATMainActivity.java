/*
 * Runs the app's main screen: a native rendering surface with camera and AR processing, a
 * three-page pager of fragments layered over it, a draggable main-page container, and a bottom tab
 * bar. It routes launch and reused intents (push payloads, jump JSON, login and kick results) to
 * scene entry, pager page changes or other activities. Entering a scene goes through a server
 * request and then createNewScene, which hides the pager, loads a scenario fragment, points the
 * native engine at the scene's bundle directory and sends setup JSON through CommandManager;
 * switchMainScene undoes this. Shared state includes the static currentScene, userInfoBean and
 * sUserId, login_status (the errno of the user-info request, where 0 unlocks actions that
 * otherwise open the login screen), and isInitComplete. isInitComplete turns true only inside the
 * first surfaceCreated, and engine-facing calls such as switchScene, setUserInfoToEngineInit and
 * obtainRoundScene check it or are triggered after it.
 */
package com.quaveren.ata.ui.scene;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.Receiver.KickReceiver;
import com.quaveren.ata.adapter.CommandCallbackAdapter;
import com.quaveren.ata.adapter.InputPagerAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventDelFriend;
import com.quaveren.ata.event.EventDelScene;
import com.quaveren.ata.event.EventEnterOrExitScene;
import com.quaveren.ata.event.EventHasCalledStartApi;
import com.quaveren.ata.event.EventLogin;
import com.quaveren.ata.event.EventLogout;
import com.quaveren.ata.event.EventMsgUnreadCountChange;
import com.quaveren.ata.event.EventScene;
import com.quaveren.ata.event.ModifyUserAvatar;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.DownloadRequest;
import com.quaveren.ata.http.request.GetRequest;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.jump.JumpHelper;
import com.quaveren.ata.listener.OnDialogClick;
import com.quaveren.ata.manager.BackHandlerHelper;
import com.quaveren.ata.manager.BrushManger;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.manager.NIMManager;
import com.quaveren.ata.module.bean.BlacklistIdBean;
import com.quaveren.ata.module.bean.FriendRequestEnterBean;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.PushMessageItem;
import com.quaveren.ata.module.bean.SceneEntity;
import com.quaveren.ata.module.bean.SceneListBean;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.ui.SplashActivity;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.classification.ATAddFriendMessageActivity;
import com.quaveren.ata.ui.dialog.ATCreateSceneDialog;
import com.quaveren.ata.ui.dialog.AgreeDialog;
import com.quaveren.ata.ui.dialog.SceneDetailDialog;
import com.quaveren.ata.ui.fragment.ATAirportFragment;
import com.quaveren.ata.ui.fragment.ATLoginFragment;
import com.quaveren.ata.ui.fragment.ATMainFragment;
import com.quaveren.ata.ui.fragment.ATNewScenarioFragment;
import com.quaveren.ata.ui.fragment.MainFragment;
import com.quaveren.ata.ui.fragment.SceneMapFragment;
import com.quaveren.ata.ui.intro.IntroManager;
import com.quaveren.ata.ui.login.ATLoginAndRegisterActivity;
import com.quaveren.ata.ui.playground.PlaygroundFragment;
import com.quaveren.ata.ui.touch.DragController;
import com.quaveren.ata.ui.touch.DragLayer;
import com.quaveren.ata.ui.user.ATFriendRequestActivity;
import com.quaveren.ata.utils.ATLocationUtils;
import com.quaveren.ata.utils.ATViewPagerHelper;
import com.quaveren.ata.utils.ATViewPagerUtil;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata.utils.FileUtils;
import com.quaveren.ata_native.file.FileZip;
import com.quaveren.ata.utils.FriendUtils;
import com.quaveren.ata.utils.LogUtil;
import com.quaveren.ata.utils.NetworkUtils;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.utils.ToastUtils;
import com.quaveren.ata.widget.ATControlScrollViewPager;
import com.quaveren.ata.widget.ATTabView;
import com.quaveren.ata.widget.EmojiLayout;
import com.quaveren.ata_native.ATAJNIInterface;
import com.quaveren.ata_native.base.ATASize;
import com.quaveren.ata_native.file.ZipUtils;
import com.quaveren.ata_native.media.ATAMediaVideoProcessor;
import com.quaveren.ata_native.media.ATMediaSurface;
import com.quaveren.ata_native.media.vuforia.VuforiaProcessor;
import com.quaveren.demon.DeJNIInterface;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;

import io.objectbox.Box;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATMainActivity extends ATBaseActivity implements SurfaceHolder.Callback,
        VuforiaProcessor.OnARStateListener {
    /**
     * Page indexes in main_vp. They match the order in which setVPData adds fragments to
     * mFragments, so casts such as (PlaygroundFragment) mFragments.get(0) and (ATAirportFragment)
     * mFragments.get(2) depend on this order staying the same.
     */
    public static final int PLAYGROUND_SCENE = 0;
    public static final int MAIN_SCENE = 1;
    public static final int AIRPORT_SCENE = 2;

    /**
     * Request codes for startActivityForResult. When REQUEST_FOR_SHOW_AGREE_DIALOG or
     * REQUEST_FOR_ENTER_SCENE returns, onActivityResult refreshes the user, and getUserInfo
     * compares requestType with these two codes to replay the pending action after a successful
     * login.
     */
    public static final int REQUEST_FOR_ENTER_SCENE = 9054;
    public static final int REQUEST_FOR_SHOW_AGREE_DIALOG = 2361;
    public static final int REQUEST_FOR_USER = 8325;

    private static final String TAG = "ATMainActivity";

    /**
     * Key strings handed to VuforiaProcessor.init, together with the video processor and surface,
     * the first time surfaceCreated runs.
     */
    static final String[] mKeys = {"YOUR_VUFORIA_LICENSE_KEY", "YOUR_VUFORIA_ACCESS_KEY", "YOUR_VUFORIA_SECRET_KEY"};

    private AgreeDialog agreeDialog;
    private ATTabView atTabView;

    /**
     * If the pager is hidden (a scene or the map fragment is showing), main mode is restored first
     * and commandManager is re-registered as the native callback manager; only then is the pager
     * moved to the airport page.
     */
    public void switchPlaneScene() {
        if (main_vp != null && main_vp.getVisibility() == View.GONE) {
            switchMainScene();
            ATAJNIInterface.shared().nSetCallbackManager(commandManager);
        }
        main_vp.setCurrentItem(AIRPORT_SCENE);
    }

    /**
     * 用户信息
     */
    public boolean isGetUserInfo = false;
    /**
     * While true, the pager's touch listener passes every touch event to mDemonSurface before the
     * pager handles it; setIsInterceptorForC toggles it.
     */
    public boolean isInterceptorForC = true;
    /**
     * Set on a successful user-info response and cleared on a failed response or logout.
     * createNewScene calls userInfoBean.getData(), so a scene can only be built once user info has
     * loaded.
     */
    public static UserInfoBean userInfoBean;
    /**
     * Copied from the user-info data; openSceneList passes it as a string to the scene list
     * screen.
     */
    public static int sUserId;

    private Box<BlacklistIdBean> blacklistBeanBox;
    /**
     * Tracks whether the camera was stopped. It is flipped on the UI thread before the work is
     * queued, so repeated stop or start calls queue nothing further until the opposite call
     * happens.
     */
    private boolean cameraStopped;

    public CommandManager commandManager;
    /**
     * Single-thread executor created in initData. Camera start and stop and switchSceneNoPop
     * bundle selections all run on it, one at a time, in the order they were submitted.
     */
    private Executor executor;
    private IntroManager introManager;
    public ATMediaSurface mDemonSurface;
    public FrameLayout mDemonSurfaceParent;
    /**
     * Shown for scenes the user has not joined; its dismiss listener and its confirm button both
     * lead back into this activity.
     */
    private SceneDetailDialog sceneDetailDialog;
    /**
     * The last scene picked through a showScene lookup or a dialog click; the create branch of
     * onDialogClick reuses it when the dialog passes no object.
     */
    private ProfileBean sceneDetailsBean;
    private SceneMapFragment sceneMapFragment;
    /**
     * Set by an EventScene exit event and consumed in onStart, so the return to the main scene
     * happens once the activity is visible again.
     */
    private boolean shouldExitScene;
    private View main_bottom_mask_v;
    public ATControlScrollViewPager main_vp;
    public ATAMediaVideoProcessor mVideoProcessor;
    private boolean zipFileSuccess;
    private MainFragment mMainFragment;

    /**
     * Scan mode ends on dismiss only when scanSuccess reported 1; with any other scan result, scan
     * mode stays active after the dialog closes.
     */
    private SceneDetailDialog.OnSceneDetailDialogDismissListener onSceneDetailDialogDismissListener = new SceneDetailDialog.OnSceneDetailDialogDismissListener() {
        @Override
        public void onDismiss() {
            if (isScaning && scanResult == 1) {
                exitScanQRcodeMode();
            }
        }
    };


    /**
     * Applies light status-bar icons and the immersive navigation flags, and turns off the base
     * class's status-bar fill, before handing back the layout id.
     */
    @Override
    public int getLayoutResId() {
        setLightStatusBar(true);
        hideNavigationBar();
        super.setFillStatusBar(false);
        return R.layout.activity_main;
    }

    /**
     * Handles intents delivered to the running activity. A NetEase notification extra opens the
     * main page at scene messages; every other intent is routed on its intent_type_key value.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            mDragController.showMain(true);
            mDragController.lock(false);
            if (mMainFragment != null) {
                mMainFragment.showSceneMeg();
            }
        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Bundle.getInt returns 0 when the key is absent, so an extras bundle without it
                // matches no branch unless one of the compared constants is 0.
                int anInt = extras.getInt("intent_type_key");
                if (anInt == 1001) {
                    mDragController.showScene(true);
                    ProfileBean profileBean = intent.getParcelableExtra("private_scene_info");

                    // The profile is entered only when no scene is open or it differs from the
                    // current one, and a category of 1 is passed as the private flag.
                    if (currentScene == null || profileBean.getId() != currentScene.getId()) {
                        enterScene(profileBean, profileBean.getCate() == 1);
                    }
                } else if (anInt == 1000) {
                    pushPlaneFragment(intent);
                } else if (anInt == 1002) {
                    mDragController.showScene(true);
                    switchPlaneScene();
                } else if (anInt == SplashActivity.FRIEND_REQUEST) {
                    showAgreeDialog(intent);
                } else if (extras.getInt("intent_type_key") == SplashActivity.ENTER_SCENE) {
                    enterScene(intent);
                } else if (extras.getInt("intent_type_key") == 998) {
                    // The scene_detail profile is entered as non-private whatever its category,
                    // after the container has been dragged to show the scene.
                    ProfileBean profileBean = (ProfileBean) extras.get("scene_detail");
                    if (profileBean != null) {
                        hideMainLayout();
                        enterScene(profileBean, false);
                    }
                } else if (anInt == ATLoginFragment.LOGIN_SUCCESS) {
                    // After a login, user info is fetched again. If showMainScene deferred closing
                    // the tips while the user was logged out, they are closed now and the flag is
                    // cleared.
                    getUserInfo();
                    if (isHideAllTips) {
                        ((ATMainFragment) mFragments.get(1)).closeAllTips();
                        isHideAllTips = false;
                    }
                } else if (anInt == KickReceiver.KICK_EXIT) {
                    // Ends the whole process, not just this activity.
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } else if (anInt == KickReceiver.KICK_RE_LOGIN) {
                    startActivityForResult(new Intent(this, ATLoginAndRegisterActivity.class), REQUEST_FOR_USER);
                } else if (anInt == JumpHelper.GO_PIAZZA) {
                    mDragController.showScene(true);
                    switchPlaygroundScene();
                } else if (anInt == JumpHelper.GO_USER_PAGE) {
                    mDragController.showMain(true);
                    mMainFragment.showUserFragment();
                } else if (anInt == JumpHelper.GO_FRIEND_PAGE) {
                    mDragController.showMain(true);
                    mMainFragment.showFriendFragment();
                } else if (anInt == JumpHelper.GO_MESSAGE_PAGE) {
                    mDragController.showMain(true);
                    mMainFragment.showSceneMeg();
                } else if (anInt == JumpHelper.GO_SCENE_NOTIFY) {
                    mDragController.showMain(true);
                    mMainFragment.showSceneAnnounce();
                } else if (anInt == JumpHelper.GO_SCENE) {
                    mDragController.showScene(true);

                    // The jump JSON carries scene_id and an optional ext. If scene 42 is already
                    // open and ext is set, ext goes into its setup.json and a base_k command with
                    // setup true is sent without re-entering; if scene 7 is open, enterScene("42",
                    // ext) fetches the profile first. A missing scene_id throws JSONException, so
                    // the jump is dropped.
                    String json = extras.getString("jump");
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        final String scene_id = jsonObject.getString("scene_id");
                        String ext = jsonObject.optString("ext");
                        if (currentScene != null && scene_id.equals(String.valueOf(
                                currentScene.getId()))) {
                            if (!TextUtils.isEmpty(ext)) {
                                writeExtInfo(scene_id, ext);
                                JSONObject object = new JSONObject();
                                object.put("sceneId", scene_id);
                                object.put("sessionId", currentScene.getTeam().getTid());
                                object.put("setup", true);
                                CommandManager.getInstance(this).handlerCommand
                                        ("base_k", object.toString());
                            }
                        } else {
                            enterScene(scene_id, ext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (anInt == JumpHelper.SHOW_SCENE) {

                    mDragController.showScene(true);

                } else if (anInt == JumpHelper.GO_OPEN_FMESSAGE) {

                    mDragController.showScene(true);

                    switchPlaneScene();

                    final String fmsg_id = extras.getString("fmsg_id");

                    // onReceivePlane runs on the main thread 300 ms after the airport page was
                    // selected, not straight away; fmsg_id is final so the delayed runnable can
                    // read it.
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commandManager.onReceivePlane(fmsg_id, false);
                        }
                    }, 300);

                }
            }
        }
    }

    /*
        通过场景Id进入场景
     */
    private void enterScene(final String scene_id, final String ext) {
        // Posts scene_id to the enter-scene endpoint with a loading indicator. On errno 0, ext is
        // written first so setup.json is in place before createNewScene selects the scene bundle;
        // the profile comes from data.profile and is always entered as non-private.
        PostRequest postRequest = IRequest.post(this, ATConstants.enterSceneDetail);
        postRequest.params("scene_id", scene_id);
        postRequest.loading(true);
        postRequest.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int errno = object.getInt("errno");
                    if (errno == 0) {
                        if (!TextUtils.isEmpty(ext)) {
                            writeExtInfo(scene_id, ext);
                        }
                        JSONObject data = object.getJSONObject("data");
                        ProfileBean profile = new Gson().fromJson(data.getString("profile"), ProfileBean.class);
                        createNewScene(false, profile);
                    } else {
                        // Non-zero errno values are looked up as text keys in the "errno"
                        // preferences, e.g. errno 5 reads key "5". The empty default means no
                        // toast unless a tip was stored for that code.
                        SharedPreferences errno_table = getSharedPreferences("errno", MODE_PRIVATE);
                        String tip = errno_table.getString(String.valueOf(errno), "");
                        if (!TextUtils.isEmpty(tip)) {
                            Toast.makeText(ATMainActivity.this, tip, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showAgreeDialog(Intent intent) {
        // Reads the share ids, builds the dialog straight away and posts a friend-request-enter
        // call. The dialog is shown only in the success callback, and show is called before
        // setData fills it with the parsed bean.
        Bundle extras = intent.getExtras();
        assert extras != null;
        final String share_user_id = extras.getString("share_user_id");
        final String share_id = extras.getString("share_id");
        agreeDialog = new AgreeDialog(this);
        PostRequest postRequest = (PostRequest) IRequest.post(this, ATConstants.FRIEND_REQUEST_ENTER)
                .params("share_user_id", share_user_id).params("share_id", share_id);
        postRequest.execute(new AbstractResponse<FriendRequestEnterBean>() {
            @Override
            public void onSuccess(FriendRequestEnterBean friendRequestEnterBean) {
                agreeDialog.show();
                agreeDialog.setData(friendRequestEnterBean);
            }
        });
    }

    /**
     * Reads a PushMessageItem stored under "Umeng_Push" and picks an action from the act field of
     * its msgExtra JSON. optString returns "" when act is missing, which matches no branch.
     * surfaceCreated also calls this with the launch intent.
     */
    private void pushPlaneFragment(Intent intent) {

        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                PushMessageItem umengPush = (PushMessageItem) extras.getSerializable("Umeng_Push");

                if (umengPush != null) {
                    String msgExtra = umengPush.getMsgExtra();
                    JSONObject jsonObject = new JSONObject(msgExtra);

                    String act = jsonObject.optString("act");
                    if (act.equals("receive_fmessage_reply") || act.equals("receive_fmessage")) {
                        switchPlaneScene();
                    } else if (act.equals("sys_notify")) {
                        Intent intent1 = new Intent();
                        intent1.setClass(this, ATSysNotifyActivity.class);
                        startActivity(intent1);
                    } else if (act.equals("scene_invite")) {
                        // The scene object's id key is "Id" with a capital I; an empty id opens
                        // nothing.
                        String id = jsonObject.optJSONObject("scene").optString("Id");
                        if (id != null && !TextUtils.isEmpty(id)) {
                            SceneHomepageActivity.start(this, id, null);
                        }
                    } else if (act.equals("friend_request")) {
                        startActivity(new Intent(this, ATFriendRequestActivity.class));
                    } else if (act.equals("friend_request_agree")) {
                    } else if (act.equals("game_invite")) {
                        enterGameSceneByNotify(jsonObject);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ext object sits at notify.record.notify.ext. It is written as the scene's setup.json
     * before the scene object is turned into a ProfileBean and entered. Any missing key throws
     * JSONException, which is caught, so nothing is written or entered.
     */
    private void enterGameSceneByNotify(JSONObject jsonObject) {
        try {
            JSONObject scene = jsonObject.getJSONObject("scene");
            String scene_id = scene.getString("Id");
            JSONObject ext = jsonObject.getJSONObject("notify").getJSONObject("record")
                    .getJSONObject("notify").getJSONObject("ext");
            writeExtInfo(scene_id, ext.toString());
            ProfileBean profileBean = new Gson().fromJson(scene.toString(), ProfileBean.class);
            enterScene(profileBean, profileBean.getCate() == 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the scene's setup.json with ext: the old file is deleted, then the string is
     * written with append off. An id that is not a single path component never reaches
     * FileManager.getSceneDir.
     */
    private void writeExtInfo(String scene_id, String ext) {
        if (!isSingleFileName(scene_id)) {
            return;
        }
        String setupFilePath = FileManager.getSceneDir(scene_id) + "/setup.json";
        FileUtils.deleteFile(setupFilePath);
        FileUtils.writeFileFromString(setupFilePath, ext, false);
    }

    /**
     * Example: "42" passes. "a/42" fails because File.getName returns "42", which differs from the
     * input. "", "." and ".." are rejected outright.
     */
    private static boolean isSingleFileName(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    @Override
    public void onChange(VuforiaProcessor.ARRuntimeState state) {
        Log.d("Vuforia", "onChange: " + state);
    }

    /**
     * True from enterScanQRcodeMode until exitScanQRcodeMode. While it is set, setMainVpSlipable
     * returns early, so the lock applied for scanning is not undone by later slip requests.
     */
    private boolean isScaning = false;
    /**
     * Set by scanSuccess and cleared on exit. getScanResult exposes it, and a dialog confirm ends
     * scan mode first when it is set.
     */
    private boolean isScanModeWillFinish = false;
    /**
     * Last value passed to scanSuccess; it stays -1 until a scan reports.
     */
    private int scanResult = -1;
    /**
     * Back returns to the main scene. Home and create-scene act only when login_status is 0 and
     * open the login screen otherwise.
     */
    private ATTabView.OnTabClickListener onTabClickListener = new ATTabView.OnTabClickListener() {
        @Override
        public void onTabBackClick() {
            switchMainScene();
            ATAJNIInterface.shared().nSetCallbackManager(commandManager);
        }

        @Override
        public void onTabHomeClick() {
            if (login_status == 0) {
                mDragController.showMain(true);
                mDragController.lock(false);
            } else {
                Intent intent = new Intent(ATMainActivity.this, ATLoginAndRegisterActivity.class);
                startActivityForResult(intent, REQUEST_FOR_USER);
            }
        }

        @Override
        public boolean onAirportClick() {
            // Opens the user's scene list, or the login screen, and then reports false.
            openSceneList();
            return false;
        }

        @Override
        public void onCreateSceneClick() {
            if (login_status == 0) {
                createSceneDialog = new ATCreateSceneDialog(ATMainActivity.this);
                createSceneDialog.setOnDialogClick(onDialogClick);
                createSceneDialog.show();
                hideBtnTips();
            } else {
                Intent intent = new Intent(ATMainActivity.this, ATLoginAndRegisterActivity.class);
                startActivityForResult(intent, REQUEST_FOR_USER);
            }
        }
    };

    /**
     * Sum of the server's scene and system unread counts. The tab badge shows it added to
     * msgUnreadCount, which comes from EventMsgUnreadCountChange.
     */
    private int leftIconUnreadCount;

    /**
     * Builds the surface, dialogs, pager, page listeners and drag controller. initStatus runs
     * before commandManager is assigned, but the surface callback that uses commandManager fires
     * only after initView has finished.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        // When the activity is recreated from saved state, the launch intent is replaced with an
        // empty one. initData and surfaceCreated therefore find no extras and do not replay the
        // original push or jump.
        if (savedInstanceState != null) {
            setIntent(new Intent());
        }
        getSwipeBackLayout().setEnableGesture(false);

        mDemonSurfaceParent = (FrameLayout) findViewById(R.id.fl_container);
        atTabView = (ATTabView) findViewById(R.id.at_tab);
        atTabView.alwaysHideSceneAndAir(true);
        initStatus();
        commandManager = CommandManager.getInstance(getApplicationContext());

        sceneDetailDialog = new SceneDetailDialog(this);
        sceneDetailDialog.setOnSceneDetailDialogDismissListener(onSceneDetailDialogDismissListener);
        View decorView = getWindow().getDecorView();
        // Any system UI visibility change posts runnable, which hides the navigation bar again.
        decorView.setOnSystemUiVisibilityChangeListener(onSystemUiVisibilityChangeListener);

        introManager = IntroManager.getInstance();
        introManager.init(this, getSupportFragmentManager());

        EventBus.getDefault().register(this);

        main_bottom_mask_v = findViewById(R.id.main_bottom_mask_v);
        main_vp = (ATControlScrollViewPager) findViewById(R.id.main_vp);
        main_vp.canScrollHorizontally(1);
        // A limit of 2 with three pages keeps every page attached whichever one is current, so the
        // fragments cast through instantiateItem stay alive.
        main_vp.setOffscreenPageLimit(2);
        setVPData();
        // Swipe gating example: a gesture begins while swiping is allowed, so isAbleTouch becomes
        // true. The engine then calls setMainVpSlipable(false); isIntercepterSlip turns true but
        // the pager stays slipable for this gesture. On ACTION_UP, isAbleTouch is cleared and
        // setMainVpSlipable(false) finally blocks swiping. The pager's own onTouchEvent result is
        // returned so scrolling still works.
        main_vp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (isInterceptorForC) {
                    mDemonSurface.onTouch(mDemonSurface, event);
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isIntercepterSlip) {
                        isAbleTouch = false;
                    } else {
                        isAbleTouch = true;
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    isAbleTouch = false;
                    setMainVpSlipable(!isIntercepterSlip);
                }

                return main_vp.onTouchEvent(event);
            }
        });
        // The entering page gets a mask animation at the current scroll percent. At either end of
        // a scroll (percent 0 or 1) all three masks are closed.
        ATViewPagerUtil.bind(main_vp, new ATViewPagerHelper.OnPageScrollListener() {
            @Override
            public void onPageScroll(int enterPosition, int leavePosition, float percent) {
                switch (enterPosition) {
                    case PLAYGROUND_SCENE:
                        ((PlaygroundFragment) mFragments.get(0)).showMaskAnimation
                                (percent);
                        break;
                    case MAIN_SCENE:
                        ((ATMainFragment) mFragments.get(1)).showMaskAnimation(leavePosition,
                                percent);
                        break;
                    case AIRPORT_SCENE:
                        ((ATAirportFragment) mFragments.get(2)).showMaskAnimation(percent);
                        break;
                }

                if (percent >= 1.0f || percent <= 0.0f) {
                    ((PlaygroundFragment) mFragments.get(0)).closeMask();
                    ((ATMainFragment) mFragments.get(1)).closeMask();
                    ((ATAirportFragment) mFragments.get(2)).closeMask();

                }
            }

            // Logged out, any page other than the main one is sent back to it and the login screen
            // opens. Logged in, the engine bundle for that page is selected on the executor, and
            // swipe blocking is cleared on the playground and airport pages. The playground page
            // installs its own native callback manager, while the others use commandManager.
            @Override
            public void onPageSelected(int position) {
                if (login_status != 0) {
                    if (position != MAIN_SCENE) {
                        main_vp.setCurrentItem(MAIN_SCENE);

                        Intent intent = new Intent();
                        intent.setClass(ATMainActivity.this, ATLoginAndRegisterActivity.class);
                        startActivityForResult(intent, REQUEST_FOR_USER);
                    }
                } else {
                    if (position == PLAYGROUND_SCENE) {
                        switchSceneNoPop(FileManager.getPlaygroundSceneDir());
                        isIntercepterSlip = false;
                    } else if (position == MAIN_SCENE) {
                        switchSceneNoPop(FileManager.getMainSceneDir());
                        commandManager.registerCommand(commandListener);
                    } else if (position == AIRPORT_SCENE) {
                        switchSceneNoPop(FileManager.getPlaneSceneDir());
                        ((ATAirportFragment) mainPagerAdapter.instantiateItem(main_vp, AIRPORT_SCENE)).registCallbackAdapter();
                        isIntercepterSlip = false;
                    }

                    if (position == 0) {
                        ((PlaygroundFragment) mainPagerAdapter.instantiateItem(main_vp, 0)).setCallbackManagerForPlayground();
                    } else {
                        ATAJNIInterface.shared().nSetCallbackManager(commandManager);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mMainPageContainer = findViewById(R.id.main_page_container);
        // The container starts one full screen height down, off screen; DragController slides it
        // and reports progress through the listener below.
        mMainPageContainer.setTranslationY(ScreenUtils.getTotalScreenHeight(this));
        mDragController = new DragController(this);
        mDragController.setupViews(mMainPageContainer, ScreenUtils.getTotalScreenHeight(this));
        DragLayer dragLayer = (DragLayer) findViewById(R.id.root);
        dragLayer.setup(mDragController);
        // Dragging starts locked and is unlocked once the main page has fully shown, or through
        // home or notification routes.
        mDragController.lock(true);
        mDragController.setOnStatusChangeListener(new DragController.OnStatusChangeListener() {
            @Override
            public void showStatusBar() {
                // The visibility listener is detached before the fullscreen and hide-navigation
                // flags are cleared; otherwise it would post hideNavigationBar and hide the bars
                // again right away. hideStatusBar reattaches it.
                int flag = getWindow().getDecorView().getSystemUiVisibility();
                flag &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
                flag &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
                getWindow().getDecorView().setSystemUiVisibility(flag);
            }

            @Override
            public void hideStatusBar() {
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                        (onSystemUiVisibilityChangeListener);
                hideNavigationBar();
            }

            @Override
            public void onMainPageTotalShow() {
                // The camera stops 5 seconds after the main page fully covers the scene.
                // onStartDragDown cancels that pending stop, or restarts the camera if it has
                // already stopped.
                myHandler.postDelayed(stopCameraRunnable, 5000);
                mDragController.lock(false);
            }

            @Override
            public void onSceneTotalShow() {
                mMainFragment.showSceneMeg();
                // Once the scene is fully showing again, the drag lock follows the current
                // swipe-blocking state.
                lockDrag(isIntercepterSlip);
            }

            @Override
            public void onStartDragDown() {
                if (cameraStopped) {
                    startCamera();
                } else {
                    myHandler.removeCallbacks(stopCameraRunnable);
                }
            }

            @Override
            public void onProgressChanged(float progress) {
                // Alpha is 1 - progress: progress 0.25 gives 0.75, and progress 1 makes the mask
                // invisible.
                main_bottom_mask_v.setAlpha(1 - progress);
            }
        });
        // The main page fragment is declared in the layout and found by its id, not created
        // through the pager.
        mMainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /**
     * Any queued delayed stop is removed first so it cannot run a second time. Nothing happens
     * unless surfaceCreated has built mVideoProcessor and the camera is running; the stop itself
     * runs on the executor.
     */
    private void stopCamera() {
        myHandler.removeCallbacks(stopCameraRunnable);
        if (mVideoProcessor != null && !cameraStopped) {
            cameraStopped = true;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    VuforiaProcessor.getInstance().stop();
                    Log.d(TAG, "camera stop");
                }
            });
        }
    }

    /**
     * Mirror of stopCamera: only acts when a processor exists and the camera is stopped, and
     * queues start on the same executor, so start and stop run in the order requested.
     */
    private void startCamera() {
        if (mVideoProcessor != null && cameraStopped) {
            cameraStopped = false;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    VuforiaProcessor.getInstance().start();
                    Log.d(TAG, "camera start");
                }
            });
        }
    }

    /**
     * One shared instance, so removeCallbacks can cancel exactly the delayed stop that was posted.
     */
    Runnable stopCameraRunnable = new Runnable() {
        @Override
        public void run() {
            stopCamera();
        }
    };
    private DragController mDragController;
    private View mMainPageContainer;
    private MainPagerAdapter mainPagerAdapter;
    private int msgUnreadCount;

    /**
     * Compared in getUserInfo to replay an action after login, then reset to 0 so it runs only
     * once.
     */
    private int requestType;

    /**
     * Callbacks from CommandManager, registered in switchMainScene and whenever the main page is
     * selected.
     */
    public CommandCallbackAdapter commandListener = new CommandCallbackAdapter() {
        @Override
        public void onShowScene(String secneInfo) {
            showScene(secneInfo);
        }

        @Override
        public void updateStickerContent(JSONObject textJson) {
            // When the sticker JSON asks for the next batch, the scene list is requested again
            // using the current nextid and nextsign.
            if (textJson.optBoolean("next")) {
                obtainRoundScene();
            }
        }

        @Override
        public void commonCallback(String type, Object content) {

            // content must be a JSONObject. A display_time above 3 gives a long toast: 5 shows
            // LENGTH_LONG, while 3 or a missing value shows LENGTH_SHORT.
            JSONObject jsonObject = (JSONObject) content;
            String content1 = jsonObject.optString("content");

            if (jsonObject.optInt("display_time") > 3) {
                Toast.makeText(ATMainActivity.this, content1, Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(ATMainActivity.this, content1, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void makeViewPagerSlipable(boolean isSlipable) {
            setMainVpSlipable(isSlipable);
        }

        @Override
        public void backNormalAR() {
            exitScanQRcodeMode();
        }

        @Override
        public void scanScene(int interactiveData) {
            scanSuccess(interactiveData);
        }

        @Override
        public void turnToSceneafter(ProfileBean profile) {
            turnToScene(profile);
        }
    };
    /**
     * Filled once by setVPData and shared with MainPagerAdapter; its order defines the page
     * indexes.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * True while pager swiping and dragging should be blocked. setMainVpSlipable sets it,
     * selecting the playground or airport page clears it, and it is set to true after an
     * EventScene enters a new scene.
     */
    private boolean isIntercepterSlip = false;
    /**
     * True only between ACTION_DOWN and ACTION_UP of a gesture that began while swiping was
     * allowed.
     */
    private boolean isAbleTouch = false;
    /**
     * Set when a logged-out user taps a side page, so the tips can be closed after the login
     * result arrives.
     */
    private boolean isHideAllTips = false;

    /**
     * Same restore-then-select steps as switchPlaneScene, but for the playground page.
     */
    private void switchPlaygroundScene() {
        if (main_vp != null && main_vp.getVisibility() == View.GONE) {
            switchMainScene();
            ATAJNIInterface.shared().nSetCallbackManager(commandManager);
        }
        main_vp.setCurrentItem(PLAYGROUND_SCENE);
    }

    /**
     * Static and null in main mode. createNewScene sets it, switchMainScene clears it, and the
     * delete events compare against it.
     */
    public static ProfileBean currentScene;

    /**
     * Ignored while scanning. Otherwise it records the opposite of isSlipable in
     * isIntercepterSlip, keeps the pager slipable during a gesture that began slipable, and syncs
     * the drag lock only when logged in and the drag controller state is 0.
     */
    public void setMainVpSlipable(boolean isSlipable) {
        if (isScaning) {
            return;
        }
        isIntercepterSlip = !isSlipable;

        if (main_vp != null) {

            if (isAbleTouch) {
                main_vp.setSlipable(true);
            } else {
                main_vp.setSlipable(isSlipable);
            }
        }
        if (login_status == 0 && mDragController.getState() == 0) {
            lockDrag(isIntercepterSlip);
        }

    }

    /**
     * Logged out, this opens login. Logged in, JSON with more than one key is taken as a full
     * profile; a single key is read as {"Id":"12"} and looked up in the last fetched scene list,
     * and an id missing from that list gives null and the network toast. The analytics event is
     * recorded either way.
     */
    public void showScene(String sceneInfo) {
        try {
            if (login_status != 0) {
                Intent intent = new Intent();
                intent.setClass(this, ATLoginAndRegisterActivity.class);
                startActivityForResult(intent, REQUEST_FOR_USER);
            } else {

                JSONObject jsonObject = new JSONObject(sceneInfo);

                if (jsonObject.length() > 1) {
                    ProfileBean secneInfo = new Gson().fromJson(sceneInfo, ProfileBean.class);
                    turnToScene(secneInfo);
                } else {
                    String sceneId = jsonObject.optString("Id");
                    sceneDetailsBean = getSceneId(Integer.valueOf(sceneId));
                    turnToScene(sceneDetailsBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MobclickAgent.onEvent(this, "click_scene");
    }

    /**
     * A joined scene (joined == 1) is entered at once, ending scan mode first if it is active. An
     * unjoined scene opens the detail dialog, and null shows a network error toast.
     */
    private void turnToScene(ProfileBean secneInfo) {

        if (secneInfo != null) {
            if (secneInfo.getUser_status().getJoined() == 1) {
                if (isScaning) {
                    exitScanQRcodeMode();
                }
                enterScene(secneInfo, false);
            } else {
                sceneDetailDialog.setShow(secneInfo);
            }
        } else {
            Toast.makeText(this, "网络开小差了，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Linear search of the last fetched scene list; it returns the first match, or null when the
     * list is empty or has no such id.
     */
    private ProfileBean getSceneId(int sceneId) {
        ProfileBean profileBean = null;
        if (sceneListBeanData == null || sceneListBeanData.isEmpty()) {
            return null;
        }
        for (ProfileBean bean : sceneListBeanData) {
            if (bean.getId() == sceneId) {
                profileBean = bean;
                break;
            }
        }
        return profileBean;
    }

    /**
     * Selects the scene bundle on the calling thread, unlike switchSceneNoPop, which queues the
     * same call on the executor.
     */
    private void joinNewScene(String dsSessionId) {
        ATAJNIInterface.shared().nativeSelectBundleForPath(FileManager.getSceneDir(dsSessionId));
    }


    private List<ProfileBean> sceneListBeanData = new ArrayList<>();
    private ATCreateSceneDialog createSceneDialog;


    /**
     * Runs only when the native resource unzip succeeded. The brush folder is copied once; the
     * prefs flag is written only when copyDir returns true, so a failed copy is tried again on the
     * next launch. The surface uses a 720x1280 design size scaled to the real screen, and is
     * inserted at index 0 so it sits under the container's other children.
     */
    protected void initStatus() {
        zipFileSuccess = FileZip.isZipFileSuccess(this);
        if (zipFileSuccess) {

            SharedPreferences ata = getSharedPreferences("ata", MODE_PRIVATE);

            if (!ata.getBoolean("copy_bursh_done", false)) {
                String atafileDir = FileManager.getATAFileDir();
                String brushManagerDir = FileManager.getBrushDir();
                if (com.quaveren.ata_native.file.FileUtils.copyDir(atafileDir + "genericFile/module/brush", brushManagerDir)) {
                    ata.edit().putBoolean("copy_bursh_done", true).apply();
                }
            }

            BrushManger brushManger = BrushManger.getInstance();
            brushManger.getBrushList();

            mDemonSurface = new ATMediaSurface(this, new ATASize(720.0f, 1280.0f),
                    new ATASize(ScreenUtils.getScreenWidth(this),
                            ScreenUtils.getTotalScreenHeight(this)));
            Log.i(TAG, "initStatus: " + ScreenUtils.getScreenWidth(this) + ", " + ScreenUtils.getTotalScreenHeight(this)
                    + "," + getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                    .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mDemonSurfaceParent.addView(mDemonSurface, 0, params);
            mDemonSurface.getHolder().addCallback(this);
        } else {
            // On failure no surface is created, so surfaceCreated never runs, isInitComplete stays
            // false and the camera methods do nothing; the ata directory under the scene file
            // folder is removed.
            Toast.makeText(this, "资源初始化失败", Toast.LENGTH_SHORT).show();
            File file = new File(com.quaveren.ata_native.file.FileZip.getSceneFileDir(this) + "ata");
            if (file.exists() && file.isDirectory()) {
                com.quaveren.ata_native.file.FileUtils.deleteDir(file);
            }

        }
    }

    /**
     * An exit event only sets a flag for onStart. An enter event drags to the scene, and only if
     * the scene differs from the current one does it reset the pager to the main page, build the
     * scene and block swiping.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventScene eventScene) {

        if (eventScene.isExit) {
            shouldExitScene = true;
        } else {
            shouldExitScene = false;
            hideMainLayout();
            if (currentScene == null || currentScene.getId() != eventScene.profileBean.getId()) {

                if (main_vp != null) {
                    main_vp.setCurrentItem(MAIN_SCENE);
                }

                createNewScene(eventScene.profileBean.getCate() == 1, eventScene.profileBean);
                isIntercepterSlip = true;
            }
        }
    }

    /**
     * The null-scene broadcast is optional because createNewScene posts its own event right after.
     * commitAllowingStateLoss lets the removal go through even after the activity's state was
     * saved.
     */
    private void removeSceneFragment(boolean needUpdateScene) {
        if (needUpdateScene) {
            EventBus.getDefault().post(new EventEnterOrExitScene(null));
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ATNewScenarioFragment
                .class.getSimpleName());
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * initEngineAttr runs here only when the engine is already initialised; otherwise
     * surfaceCreated runs it when SplashActivity.hasCalledStartApi is set, so either order of the
     * two events is covered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalledStartApi(EventHasCalledStartApi event) {
        if (isInitComplete) {
            initEngineAttr();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyAvatar(ModifyUserAvatar event) {
        atTabView.setUserAvatar(event.avatarUrl);
    }

    /**
     * Clears user state and both badges, drags back to the scene, locks dragging and returns the
     * pager to the main page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(EventLogout event) {
        login_status = -1;
        userInfoBean = null;

        leftIconUnreadCount = 0;
        msgUnreadCount = 0;

        updateUI();

        atTabView.setMsgCount(0);
        atTabView.setFriendMsgCount(0);
        mDragController.showScene(true);
        mDragController.lock(true);
        main_vp.setCurrentItem(MAIN_SCENE);
    }

    @Override
    protected void initListener() {

        atTabView.setOnTabClickListener(onTabClickListener);
        sceneDetailDialog.setOnDialogClick(onDialogClick);
    }

    /**
     * btn_create marks the scene joined and adds it to sceneListBeanData so later showScene
     * lookups find it, then falls into btn_confirm. Confirm ends a finishing scan mode, enters the
     * scene as non-private and marks it joined.
     */
    private OnDialogClick onDialogClick = new OnDialogClick() {
        @Override
        public void onConfirmClick(View view, Object object) {
            switch (view.getId()) {
                case R.id.btn_create:

                    if (object != null) {
                        sceneDetailsBean = (ProfileBean) object;
                    }

                    sceneDetailsBean.getUser_status().setJoined(1);
                    sceneListBeanData.add(sceneDetailsBean);

                    // 创建后继续进入场景
                case R.id.btn_confirm:
                    if (object != null) {
                        if (isScanModeWillFinish) {
                            exitScanQRcodeMode();
                        }
                        sceneDetailsBean = (ProfileBean) object;

                        enterScene(sceneDetailsBean, false);
                        sceneDetailsBean.getUser_status().setJoined(1);
                    }

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTextClick(View view) {

        }
    };
    /**
     * Set once, in the first surfaceCreated, after the native engine and callbacks are wired.
     */
    private boolean isInitComplete = false;


    /**
     * Posts the scene id to the enter endpoint with a loading indicator. On errno 0 it removes the
     * map fragment and builds the scene; other errno values go to NetworkUtils.showErrnoInfo, and
     * a network failure is only logged.
     */
    private void enterScene(final ProfileBean profileBean, final boolean isPrivate) {
        AbstractResponse<String> enterSceneListener = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        int status = data.optInt("status");
                        String tip = data.optString("tip");
                        removeMapFragment();
                        createNewScene(isPrivate, profileBean);
                    } else {
                        NetworkUtils.showErrnoInfo(ATMainActivity.this, errno);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                LogUtil.d("%s", "------- enterScene-failed ------");
            }
        };
        PostRequest postRequest = (PostRequest) IRequest.post(this, ATConstants.enterSceneDetail).
                params("scene_id", String.valueOf(profileBean.getId()));
        postRequest.loading(true);
        postRequest.execute(enterSceneListener);
    }

    /**
     * The order matters: the old scene fragment is removed and the engine is told to prepare
     * releasing the old scene before currentScene is overwritten. Then the new fragment loads, the
     * bundle is selected, game zips are unpacked, setup JSON is sent as base_k, dragging is locked
     * and the new scene is broadcast. Private scenes (cate 1) are not stored in the ObjectBox.
     */
    private void createNewScene(boolean isPrivate, ProfileBean profileBean) {
        removeMapFragment();
        if (currentScene != null) {
            removeSceneFragment(true);
        }

        if (profileBean.getCate() != 1) {
            mSceneEntityBox.put(new SceneEntity(profileBean));
        }
        main_vp.setVisibility(View.GONE);

        if (currentScene != null) {
            ATAJNIInterface.shared().nativePrepareToReleaseScene();
        }

        copyLuaScript2SceneOnDebug(profileBean);

        currentScene = profileBean;
        atTabView.transformTab(false);
        loadFragment(ATNewScenarioFragment.getInstance(profileBean, userInfoBean.getData()), R.id.fl_container);
        joinNewScene(String.valueOf(profileBean.getId()));
        //先解压游戏资源目录中的zip包
        checkUnzipRes();
        commandManager.handlerCommand("base_k", setSceneType(profileBean, isPrivate));
        mDragController.lock(true);
        EventBus.getDefault().post(new EventEnterOrExitScene(currentScene));
        mMainFragment.showSceneMeg();
    }

    /**
     * For each ".zip" in the game resource folder, e.g. "maze.zip", the folder "maze" is deleted
     * and rebuilt from the archive, and the archive is deleted afterwards. An IOException skips
     * the deletion, so that zip is tried again on the next scene entry. A missing or unreadable
     * folder gives a null list and nothing happens. The work runs on the calling thread.
     */
    private void checkUnzipRes() {

        File gameDir = new File(FileManager.getGameResDir());
        String[] fileList = gameDir.list();
        if (fileList == null) {
            return;
        }
        for (String fileName : fileList) {

            if (fileName.endsWith(".zip")) {
                String name = fileName.substring(0, fileName.length() - 4);
                File resDir = new File(gameDir, name);
                if (resDir.exists()) {
                    com.quaveren.ata_native.file.FileUtils.deleteDir(resDir);
                }
                try {
                    File zipFile = new File(gameDir, fileName);
                    ZipUtils.unzipFile(zipFile, resDir);
                    com.quaveren.ata_native.file.FileUtils.deleteFile(zipFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void copyLuaScript2SceneOnDebug(ProfileBean profileBean) {
    }

    /**
     * Builds the base_k setup payload, e.g. id 42 and tid "t1" give
     * {"sceneId":"42","sessionId":"t1","private":false,"attr":"…","owner":"…"}, with attr and
     * owner sent as strings. It returns null if a put throws.
     */
    private String setSceneType(ProfileBean profileBean, boolean isPrivate) {
        boolean isFileExists = com.quaveren.ata_native.file.FileUtils.isFileExists(FileManager
                .getSceneDir(String.valueOf(profileBean.getId())) + "/setup.json");

        JSONObject jsonObject = null;
        String s = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("sceneId", String.valueOf(profileBean.getId()));
            jsonObject.put("sessionId", profileBean.getTeam().getTid());
            jsonObject.put("private", isPrivate);
            jsonObject.put("attr", String.valueOf(profileBean.getAttr()));
            jsonObject.put("owner", String.valueOf(profileBean.getUser_id()));
            s = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Names of entries found in the local snippet and sticker folders; the tool-list response
     * skips any server Id already present here.
     */
    private List<String> snippetList;
    private List<String> stickerList;

    /**
     * Fetches the user and location, then routes the launch intent's extras. The tool and
     * blacklist code reached from the user-info response reads snippetList, stickerList and the
     * boxes assigned at the end of this method; the executor is also created here.
     */
    @Override
    protected void initData() {

        getUserInfo();

        initLocation();

        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.getInt("intent_type_key") == SplashActivity.FRIEND_REQUEST) {
            showAgreeDialog(getIntent());
        } else if (extras != null && extras.getInt("intent_type_key") == SplashActivity.ENTER_SCENE) {
            enterScene(getIntent());

        } else if (extras != null && extras.getInt("intent_type_key") == SplashActivity.JUMP_FROM_OUTSIDE) {
            String jump = extras.getString("jump");
            try {
                JSONObject jsonObject = new JSONObject(jump);
                JumpHelper.handleJump(this, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        snippetList = new ArrayList<>();
        stickerList = new ArrayList<>();
        blacklistBeanBox = MyApplication.getBoxStore().boxFor(BlacklistIdBean.class);
        mSceneEntityBox = MyApplication.getBoxStore().boxFor(SceneEntity.class);
        executor = Executors.newSingleThreadExecutor();
        NIMManager.getInstance().registerObserver(true);
    }

    private Box<SceneEntity> mSceneEntityBox;

    /**
     * On errno 0 the stored blacklist is replaced as a whole: removeAll, then put. Ids [3, 9] are
     * also sent as base_u {"blacklist":{"list":[3,9]}}, but only if the engine is initialised;
     * otherwise they are just stored.
     */
    private void getBlacklist() {
        IRequest.post(this, ATConstants.GET_BLACKLIST_IDS).execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.getInt("errno");
                    if (errno == 0) {
                        blacklistBeanBox.removeAll();
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray idArray = data.optJSONArray("list");
                        HashSet<BlacklistIdBean> list = new HashSet<>();
                        for (int i = 0; i < idArray.length(); i++) {
                            long id = idArray.getLong(i);
                            BlacklistIdBean blacklistIdBean = new BlacklistIdBean(id);
                            list.add(blacklistIdBean);
                        }
                        blacklistBeanBox.put(list);
                        Log.d(TAG, "onSuccess: " + list);
                        //如果已经初始化完成,直接通知C
                        if (isInitComplete){
                            JSONObject list1 = new JSONObject().put("list", idArray);
                            JSONObject blacklist = new JSONObject().put("blacklist", list1);
                            commandManager.handlerCommand
                                    ("base_u", blacklist.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Local names are read before the two list requests, type 0 for snippets and 2 for stickers.
     * Each request passes its type as what, so the shared abstractResponse can tell the replies
     * apart.
     */
    public void getTools() {

        getUserLocalTools();//获取本地工具

        checkTools(0, FileManager.getSnippetDir());
        checkTools(2, FileManager.getStickerDir());

    }

    /**
     * For each listed tool, an Id not among the local names is downloaded from bundle_url as
     * "<Id>.zip". Example: local ["17"] with server Ids 17 and 18 downloads only 18.zip. A what
     * other than 0 or 2 is ignored.
     */
    AbstractResponse<String> abstractResponse = new AbstractResponse<String>() {

        @Override
        public void onSuccess(int what, final Response<String> response) {
            final String data = response.get();
            try {
                JSONObject jsonObject = new JSONObject(data);
                int errno = jsonObject.optInt("errno");

                if (errno == 0) {
                    JSONObject data1 = jsonObject.optJSONObject("data");
                    JSONArray jsonArray = data1.optJSONArray("list");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.optJSONObject(i);
                        String id = jsonObject2.optString("Id");
                        if (what == 0) {

                            if (!snippetList.contains(id)) { //如果列表中没有此工具,就去添加

                                String filname = jsonObject2.optString("Id") + ".zip";
                                downTools(jsonObject2.optString("bundle_url"), what, filname);
                            }
                        } else if (what == 2) {
                            if (!stickerList.contains(id)) {
                                String filname = jsonObject2.optString("Id") + ".zip";
                                downTools(jsonObject2.optString("bundle_url"), what, filname);
                            }
                        }

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onSuccess(String string) {

        }

    };


    private void checkTools(int type, String path) {

        IRequest.post(this, ATConstants.userToolsList).params("type", String.valueOf(type)).what(type).execute(abstractResponse);
    }

    /**
     * Type 0 saves to the snippet folder; any other type saves to the sticker folder.
     * CommandManager downloads and unpacks the file.
     */
    private void downTools(String path, int type, String filename) {

        DownloadRequest downloadRequest = IRequest.download(this, path)
                .fileFolder(type == 0 ? FileManager.getSnippetDir() : FileManager.getStickerDir()).fileName(filename);

        CommandManager.downloadFileAndUnzip(downloadRequest,this);
    }


    /**
     * A list is replaced only when its folder has entries, so an empty or missing folder keeps
     * whatever list was there before.
     */
    private void getUserLocalTools() {
        File file = new File(FileManager.getSnippetDir());
        String[] list = file.list();
        if (list != null && list.length > 0) {
            snippetList = Arrays.asList(list);

        }
        File file1 = new File(FileManager.getStickerDir());
        String[] list1 = file1.list();
        if (list1 != null && list1.length > 0) {
            stickerList = Arrays.asList(list1);
        }
    }

    /**
     * A scene id from the launch intent opens the scene homepage instead of entering the scene
     * directly.
     */
    private void enterScene(Intent intent) {
        String scene_id = intent.getExtras().getString("scene_id");
        SceneHomepageActivity.start(this, scene_id, null);
    }

    /*
        初始化定位参数
     */
    private void initLocation() {
        ATLocationUtils.getCurrentLocation(locationListener);
    }

    /**
     * A forced refresh clears the paging cursor, so the next scene list request starts from the
     * first page; the request is sent only once the engine is ready. The latitude and longitude
     * are always saved as floats in the "location" preferences.
     */
    private ATLocationUtils.LocationResult locationListener = new ATLocationUtils.LocationResult() {
        @Override
        public void locationResult(AMapLocation location, boolean forceRefreshScene) {
            if (forceRefreshScene) { //强制刷新
                nextid = "";
                nextsign = "";
                if (isInitComplete) {
                    obtainRoundScene();
                }
            }
            getSharedPreferences("location", MODE_PRIVATE).edit().putFloat("lat", (float)
                    location.getLatitude
                    ()).putFloat("lng", (float) location.getLongitude()).apply();
        }
    };

    /**
     * 登录状态
     */
    private int login_status = -1;

    /**
     * A GET with cache mode DEFAULT and a loading dialog that this request leaves open. errno
     * becomes login_status. On 0 it stores the user, pushes it to the engine if ready, replays a
     * pending action, fetches tools and the blacklist, posts EventLogin after 200 ms and refreshes
     * friends.
     */
    public void getUserInfo() {

        AbstractResponse<String> userInfoListener = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    login_status = jsonObject.optInt("errno");
                    if (login_status == 0) {

                        userInfoBean = gson.fromJson(result, UserInfoBean.class);

                        sUserId = userInfoBean.getData().getUser_id();
                        setUserInfoToEngineInit();

                        if (requestType == REQUEST_FOR_ENTER_SCENE) {
                            enterScene(getIntent());
                            requestType = 0;
                        } else if (requestType == REQUEST_FOR_SHOW_AGREE_DIALOG) {
                            showAgreeDialog(getIntent());
                            requestType = 0;
                        }
                        getTools();
                        getBlacklist();
                        myHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new EventLogin());
                            }
                        }, 200);
                        FriendUtils.refreshFriendList(ATMainActivity.this);
                    } else {
                        userInfoBean = null;
                    }
                    // Runs for a non-zero errno as well, so the fragments and avatar reflect the
                    // logged-out state. A network failure only marks isGetUserInfo.
                    upFragmentsDataAfterlogin();
                    updateUI();
                    showDiscoverIntro();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                showDiscoverIntro();
            }
        };

        GetRequest getRequest = (GetRequest) IRequest.get(this, ATConstants.getUserInfo).cacheMode
                (CacheMode.DEFAULT).loading(true).isCloseDialog(false);
        getRequest.execute(userInfoListener);
    }


    private void upFragmentsDataAfterlogin() {
        ((PlaygroundFragment) mFragments.get(0)).afterMainSceneLogin();
    }


    /**
     * The order added defines PLAYGROUND_SCENE, MAIN_SCENE and AIRPORT_SCENE.
     */
    private void setVPData() {
        mFragments.add(PlaygroundFragment.newInstance());
        mFragments.add(ATMainFragment.getInstance());
        mFragments.add(ATAirportFragment.getInstance());


        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), mFragments);
        main_vp.setAdapter(mainPagerAdapter);
        //默认为CenterFragment
        main_vp.setCurrentItem(MAIN_SCENE);
    }

    /**
     * 发现介绍
     */
    private void showDiscoverIntro() {
        // Only records that the user-info request has finished, whether it succeeded or not.
        isGetUserInfo = true;
    }

    /**
     * 有新的推荐文字时,记录其id
     */
    private void showRecommendText() {
        SharedPreferences sharedPreferences = getSharedPreferences("app", MODE_PRIVATE);
        int current_text_id = sharedPreferences.getInt("recommend_text_id", 0);
        int lastTime_text_id = sharedPreferences.getInt("last_time_text_id", 0);
        if (current_text_id != lastTime_text_id) {
            String recommend_text = sharedPreferences.getString("recommend_text", "");
            if (!TextUtils.isEmpty(recommend_text)) {
                sharedPreferences.edit().putInt("last_time_text_id", current_text_id).apply();
            }
        }
    }

    /**
     * 目前该方法无效
     */
    private void showBtnTips() {
    }

    private void hideBtnTips() {
    }


    /**
     * A null user clears the avatar.
     */
    private void updateUI() {

        atTabView.setUserAvatar(userInfoBean != null ? userInfoBean.getData().getHead_img() :
                null);

    }

    /**
     * Server keys "1" to "5" hold the scene, friend, system, airport and card counts, and optInt
     * gives 0 for a missing key. Example: {"1":2,"3":1} with msgUnreadCount 4 gives a badge of 7.
     * The counts are saved to "unread_msg" for setAirportCount.
     */
    private AbstractResponse<String> unreadMsgCount = new AbstractResponse<String>() {
        @Override
        public void onSuccess(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int errno = jsonObject.getInt("errno");
                if (errno == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    int sceneMsgCount = data.optInt("1");
                    int friendMsgCount = data.optInt("2");
                    int sysMsgCount = data.optInt("3");
                    int airportMsgCount = data.optInt("4");
                    int cardMsgCount = data.optInt("5");

                    setShowRed(airportMsgCount > 0 ? true : false);
                    atTabView.setFriendMsgCount(friendMsgCount);

                    leftIconUnreadCount = sceneMsgCount + sysMsgCount;
                    atTabView.setMsgCount(leftIconUnreadCount + msgUnreadCount);
                    setInfoCount(sceneMsgCount, friendMsgCount, sysMsgCount, airportMsgCount);

                    SharedPreferences sp = getSharedPreferences("unread_msg", MODE_PRIVATE);

                    sp.edit().putInt("scene_msg_count", sceneMsgCount).putInt("friend_msg_count", friendMsgCount)
                    .putInt("system_msg_count", sysMsgCount).putInt("airport_msg_count", airportMsgCount)
                    .putInt("card_msg_count", cardMsgCount).apply();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * The camera restarts unless the drag controller reports a state other than 0. An exit
     * deferred by EventScene is applied here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        if (mDragController == null || mDragController.getState() == 0) {
            startCamera();
        }
        if (shouldExitScene) {
            switchMainScene();
            shouldExitScene = false;
        }
    }


    @Override
    protected void onResume() {
        // Unread counts are fetched again every time the activity resumes.
        getUnReadMessageCount();
        ATLocationUtils.onResume();
        super.onResume();


    }


    @Override
    protected void onPause() {
        ATLocationUtils.onPause();
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera stops whenever the activity leaves the screen; onStart brings it back.
        stopCamera();
    }


    public void getUnReadMessageCount() {
        IRequest.post(this, ATConstants.getUnReadMsgCount).execute(unreadMsgCount);
    }

    public void setShowRed(boolean show) {

        if (show) {

            BitmapFactory.decodeResource(getResources(), R.drawable
                    .arscene_btn_zfjts_nor);

        } else {

            BitmapFactory.decodeResource(getResources(), R.drawable
                    .arscene_btn_zfj_nor);

        }
    }


    /**
     * The first creation builds the native engine on this surface with a 1280x720 video processor,
     * starts AR, wires callbacks and file paths, and then switches to the main scene. Later
     * creations, when the engine already reports itself initialised, only point its output at the
     * new surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        boolean isEngineInitSuccess = DeJNIInterface.shared().nDemonInitFinished();
        if (!isEngineInitSuccess) {

            if (!isEngineInitSuccess) {
                DeJNIInterface.shared().nInitDemon(mDemonSurface.getSize().intWidth(),
                        mDemonSurface.getSize().intHeight(), 30, mDemonSurface.getHolder()
                                .getSurface());
            } else {
                DeJNIInterface.shared().nResetOutputWindow(mDemonSurface.getHolder().getSurface());
            }
            mVideoProcessor = new ATAMediaVideoProcessor(new ATASize(1280.0f, 720.0f),
                    new ATASize(mDemonSurface.getSize().intWidth(), mDemonSurface.getSize().intHeight()));
            VuforiaProcessor.getInstance().init(this, mVideoProcessor,
                    mDemonSurfaceParent, mDemonSurface, mKeys);
            VuforiaProcessor.getInstance().setListener(this);
            VuforiaProcessor.getInstance().setInfoCallBack(commandManager);
            if (!isEngineInitSuccess) {
                ATAJNIInterface.shared().nativeSetupATDemonWrapper();
            }
            ATAJNIInterface.shared().nativeResetATDemonWrapper(mVideoProcessor.getNativeVideoProcessor());

            ATAJNIInterface.shared().nSetCallbackManager(commandManager);
            ATAJNIInterface.shared().nativeSetGenericFilePath(FileManager.getATAFileDir(),
                    FileManager.getGameResDir(),
                    FileManager.getToolsDir(),
                    FileManager.getTempDir());
            // The message is handled after this callback returns, when isInitComplete is already
            // true, so the user info and scene list requests it triggers pass their checks.
            myHandler.sendEmptyMessage(MSG_UPDATE_To_ENGINEINIT);

            //闪屏页已调用过start接口时,设置引擎初始化参数
            if (SplashActivity.hasCalledStartApi) {
                initEngineAttr();
            }

            // Must be set before switchMainScene, because switchScene inside it selects the bundle
            // only when isInitComplete is true.
            isInitComplete = true;
            switchMainScene();
            checkHardwareFeature();

            Intent intent = getIntent();
            if (intent != null) {
                pushPlaneFragment(intent);
            }
        } else {

            DeJNIInterface.shared().nResetOutputWindow(mDemonSurface.getHolder().getSurface());
        }
    }

    /**
     * Sends the plane theme and distance to the engine and may show the login score toast.
     */
    private void initEngineAttr() {
        setPlaneThemeAndMaxDistance();
        showLoginScore();
    }

    /**
     * 以Toast形式显示登录的加分
     */
    private void showLoginScore() {
        // The toast appears 1.5 s later only when the "isFirstLogin" preference is true, using the
        // stored "loginScore"; nothing here clears the flag.
        SharedPreferences sharedPreferences = getSharedPreferences("app", MODE_PRIVATE);
        boolean isFirstLogin = sharedPreferences.getBoolean("isFirstLogin",false);
        final int score = sharedPreferences.getInt("loginScore",0);
        if (isFirstLogin) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showScoreToast(ATMainActivity.this,getString(R.string.login_score), score);
                }
            },1500);
        }
    }

    /**
     * 获取机型及硬件的相关属性
     */
    private void checkHardwareFeature() {
        boolean hasAccelerometer = ATAJNIInterface.hasAccelerometer();
        if (hasAccelerometer) {
            boolean hasOrientation = ATAJNIInterface.hasOrientation();
            if (!hasOrientation) {
            }
        }
    }

    /**
     * Needs both the engine and the user. It is called from the user-info response and from the
     * handler after init, so whichever comes second delivers the data.
     */
    private synchronized void setUserInfoToEngineInit() {
        if (isInitComplete && userInfoBean != null) {
            commandManager.handlerCommand
                    ("base_d", userInfoBean);
        }
    }

    private static final int MSG_UPDATE_To_ENGINEINIT = 140;

    /**
     * MyHandler keeps only a weak reference, so pending messages don't keep a finished activity
     * alive.
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Requests the nearby scene list once the engine is ready.
     */
    private synchronized void updateLocationToEngineInit() {
        if (isInitComplete) {
            obtainRoundScene();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * && binds tighter than ||, so each resultCode/requestCode pair is tested as a unit.
     * Create-scene codes go to the dialog, and emoji, input and photo results go to scenario
     * fragments. An add-friend result sends the request. The agree and enter codes refresh the
     * user whatever the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (resultCode == RESULT_OK && (requestCode == ATCreateSceneDialog.REQUEST_CODE || requestCode ==
                ATCreateSceneDialog.CHOOSE_REQUEST_CODE || requestCode == ATCreateSceneDialog.REQUEST_FOR_USER_LOCATION)) {
            createSceneDialog.onActivityResult(requestCode, resultCode, data);

        } else if (resultCode == RESULT_CANCELED && requestCode == EmojiLayout.CODE_REFRESH || resultCode == RESULT_OK && requestCode == InputPagerAdapter.REQUEST_CODE_EXTRA
                || resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {

            for (Fragment fragment : fragments) {
                if (fragment instanceof ATNewScenarioFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == ATAddFriendMessageActivity.REQUEST_CODE) {

            final String inputText = data.getStringExtra("input_content");
            final String f_user_id = data.getStringExtra("f_user_id");

            pushAddFriend(inputText, f_user_id);
        } else if (requestCode == REQUEST_FOR_SHOW_AGREE_DIALOG) {
            getUserInfo();
        } else if (requestCode == REQUEST_FOR_ENTER_SCENE) {
            getUserInfo();
        }

    }

    /**
     * Posts the friend id and greeting; a toast appears only when errno is 0.
     */
    private void pushAddFriend(String inputText, String f_user_id) {
        AbstractResponse<String> addFriendListener = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.getInt("errno");
                    if (errno == 0) {

                        Toast.makeText(ATMainActivity.this, "发送好友请求成功", Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        };
        PostRequest postRequest = (PostRequest) IRequest.post(this, ATConstants.addFriend).params
                ("fuser_id", f_user_id);
        postRequest.params("greet", inputText).execute(addFriendListener);
    }


    /**
     * Vuforia is stopped only if the video processor was created. The NIM observer is removed
     * after super.onDestroy.
     */
    @Override
    protected void onDestroy() {

        if (mVideoProcessor != null) {
            VuforiaProcessor.getInstance().stop();
        }
        ATLocationUtils.onDestroy();
        commandManager.unRegisterCommand();
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        NIMManager.getInstance().registerObserver(false);
    }

    private long lastBackPressedTime;

    /**
     * Drag state 1 returns to the scene. If nothing consumed back and the back stack is empty,
     * presses at t=0 and t=1500 ms exit, while t=0 and t=2500 ms just show the prompt again. When
     * a handler did consume back, the main scene is restored.
     */
    @Override
    public void onBackPressed() {
        if (mDragController != null && mDragController.getState() == 1) {
            mDragController.showScene(true);
        } else if (!BackHandlerHelper.handleBackPress(this)) {
            if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
                if (System.currentTimeMillis() - lastBackPressedTime < 2000) {
                    finish();
                    System.exit(0);
                } else {
                    lastBackPressedTime = System.currentTimeMillis();
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            switchMainScene();
            ATAJNIInterface.shared().nSetCallbackManager(commandManager);
        }
    }

    /**
     * Shows the pager on the main page and the tab bar, re-registers commandListener, releases any
     * open scene and turns avatar-only mode off; the null-scene broadcast is sent only when logged
     * in.
     */
    private void switchMainScene() {
        if (login_status == 0) {
            EventBus.getDefault().post(new EventEnterOrExitScene(null));
        }
        main_vp.setVisibility(View.VISIBLE);
        main_vp.setCurrentItem(1);
        atTabView.setVisibility(View.VISIBLE);
        commandManager.registerCommand(commandListener);
        switchMainScene(currentScene);
        atTabView.setShowAvatarOnly(false);
    }


    /**
     * When a scene is open, the engine prepares to release it, the server is told the user left,
     * and the chat room keyed by the team tid is exited. The main bundle is then selected and the
     * fragment stack popped.
     */
    private void switchMainScene(ProfileBean sceneDetailsBean) {

        if (sceneDetailsBean != null) {
            ATAJNIInterface.shared().nativePrepareToReleaseScene();
            exitScene(String.valueOf(sceneDetailsBean.getId()));
            NIMClient.getService(ChatRoomService.class).exitChatRoom(String.valueOf(sceneDetailsBean.getTeam().getTid()));
            //网易云信退出聊天
            NIMManager.getInstance().invalidateSession();
        }
        currentScene = null;
        atTabView.transformTab(true);
        ATAJNIInterface.shared().nSetCallbackManager(commandManager);
        if (mainPagerAdapter!=null && mainPagerAdapter.instantiateItem(main_vp,1)!= null) {
            ((ATMainFragment) mainPagerAdapter.instantiateItem(main_vp, 1)).showAllWidget();
        }
        switchScene(FileManager.getMainSceneDir());
    }

    /**
     * Fire-and-forget leave request; both callbacks ignore the result.
     */
    private void exitScene(final String sceneId) {
        AbstractResponse<String> abstractResponse = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailed() {
            }
        };
        PostRequest postRequest = (PostRequest) IRequest.post(this, ATConstants.LEAVE_SCENE).
                params("scene_id", sceneId);
        postRequest.execute(abstractResponse);
    }


    /**
     * Pops one back-stack entry, not the whole stack.
     */
    private void clearFragmentStack() {
        getSupportFragmentManager().popBackStack();
    }


    /**
     * Paging cursor for the scene list. Empty strings request the first page; both are reset on
     * errno, network failure and forced location refreshes.
     */
    private String nextsign = "";
    private String nextid = "";

    /**
     * On errno 0 it replaces sceneListBeanData (used by showScene lookups and the map), stores the
     * next cursor and passes the raw JSON to the engine. Other errnos reset the cursor and send
     * the body as main_e, and a network failure sends an empty main_e. The refresh animation stops
     * in every case.
     */
    private void obtainRoundScene() {
        AbstractResponse<String> obtainRoundScene = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String data) {

                if (mainPagerAdapter.instantiateItem(main_vp,MAIN_SCENE)!=null) {
                    ((ATMainFragment) mainPagerAdapter.instantiateItem(main_vp, MAIN_SCENE)).stopBtnAnimation();
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        Gson gson = new Gson();
                        SceneListBean sceneListBean = gson.fromJson(data, SceneListBean.class);
                        sceneListBeanData = sceneListBean.getData().getList();
                        nextid = String.valueOf(sceneListBean.getData().getNextid());
                        nextsign = sceneListBean.getData().getNextsign();
                        commandManager.onGetMainSceneList(data);
                    } else {
                        nextid = "";
                        nextsign = "";
                        commandManager.handlerCommand("main_e", data);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                super.onFailed(what, response);
                nextid = "";
                nextsign = "";
                commandManager.handlerCommand("main_e", "");
                ((ATMainFragment) mainPagerAdapter.instantiateItem(main_vp, MAIN_SCENE)).stopBtnAnimation();
            }
        };
        PostRequest postRequest = (PostRequest) IRequest.post(this, ATConstants.getSceneList)
                .params("nextid", nextid);
        PostRequest params = postRequest.params("nextsign", nextsign);
        params.execute(obtainRoundScene);
    }

    /**
     * Runs on the calling thread and then pops one fragment; before the engine is ready it does
     * nothing.
     */
    private void switchScene(final String scenePath) {

        if (isInitComplete) {
            ATAJNIInterface.shared().nativeSelectBundleForPath(scenePath);
            clearFragmentStack();
        }
    }


    /**
     * Queued on the executor behind any camera tasks, with no back-stack pop; it does nothing
     * before init.
     */
    private void switchSceneNoPop(final String scenePath) {
        if (isInitComplete) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ATAJNIInterface.shared().nativeSelectBundleForPath(scenePath);
                }
            });
        }
    }


    /**
     * 强制隐藏底部导航栏
     *
     * @param hide
     */
    public void hideTabLayout(boolean hide) {
        atTabView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }


    /*设置d层面最大距离和飞机主题*/
    private void setPlaneThemeAndMaxDistance() {
        // Example: theme 2 and distance "500" send base_u
        // {"plane_type":2,"max_fly_distance":"500"}; the distance stays a string, and the defaults
        // are 0 and "0".
        SharedPreferences appSp = getSharedPreferences("app", MODE_PRIVATE);
        int flyTheme = appSp.getInt("fly_message_theme", 0);
        String max_fly_distance = appSp.getString("max_fly_distance", "0");
        try {
            String param = new JSONObject()
                    .put("plane_type", flyTheme)
                    .put("max_fly_distance", max_fly_distance)
                    .toString();
            commandManager.handlerCommand("base_u", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏导航栏
     */
    private void hideNavigationBar() {
        // The immersive flags are ORed into the current ones, so flags already set, such as the
        // light status bar, are kept.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility() |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View
                        .SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View
                        .SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View
                        .SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private View.OnSystemUiVisibilityChangeListener
            onSystemUiVisibilityChangeListener = new View
            .OnSystemUiVisibilityChangeListener() {

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // The re-hide is posted to myHandler, so it runs after this callback returns.
            myHandler.post(runnable);
        }
    };
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // This code will always run on the UI thread, therefore is safe to modify UI
            // elements.
            hideNavigationBar();
        }
    };

    @Override
    protected void afterLoadFragment(Fragment fragment) {

        ((ATMainFragment) mainPagerAdapter.instantiateItem(main_vp, 1)).afterLoadFragment(fragment);

    }


    /**
     * 设置状态栏字体图标为深色
     *
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     */
    public void setLightStatusBar(boolean dark) {

        // Only on API 23 and above; only the light-status-bar flag is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    public void hideMainLayout() {
        mDragController.showScene(true);
    }

    /**
     * 展示地图
     */
    public void loadMapFra() {

        // Passes the current scene list to the map, hides the pager, limits the tab bar to the
        // avatar and locks dragging until fromMapBackToMain.
        sceneMapFragment = SceneMapFragment.newInstance((ArrayList) sceneListBeanData);
        loadFragment(SceneMapFragment.newInstance((ArrayList) sceneListBeanData), R.id.fl_container);
        main_vp.setVisibility(View.GONE);
        atTabView.setShowAvatarOnly(true);
        lockDrag(true);

    }

    /**
     * Keeps the current cursor, so a refresh asks for the page after the last one fetched.
     */
    public void clickRefreshBtn() {
        ((ATMainFragment) mainPagerAdapter.instantiateItem(main_vp, 1)).startBtnAnimation(R.drawable
                .anim_btn_scene_refresh);
        obtainRoundScene();
    }

    public void fromMapBackToMain() {
        removeMapFragment();
        main_vp.setVisibility(View.VISIBLE);
        // Dragging goes back to whatever the swipe-blocking state allows.
        lockDrag(isIntercepterSlip);

    }

    /**
     * The map button and its animation are restored only when a map fragment was actually present.
     */
    private void removeMapFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SceneMapFragment.class
                .getSimpleName());
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment)
                    .commitAllowingStateLoss();
            ((ATMainFragment) mainPagerAdapter.instantiateItem(main_vp, 1)).startBtnAnimation
                    (R.drawable.anim_btn_switch_scene);
            ((ATMainFragment) mainPagerAdapter.instantiateItem(main_vp, 1)).showBtnMap();
        }
    }

    /**
     * Same gate as the tab's create button, and it also hides the main page's tips and recommended
     * text.
     */
    public void createNewScene() {

        if (login_status == 0) {
            createSceneDialog = new ATCreateSceneDialog(this);
            createSceneDialog.setOnDialogClick(onDialogClick);
            createSceneDialog.show();
            ((ATMainFragment) mainPagerAdapter.instantiateItem(main_vp, 1)).hideBtnTips();
            ((ATMainFragment) mainPagerAdapter.instantiateItem(main_vp, 1)).hideRecommendText();
        } else {
            Intent intent = new Intent(this, ATLoginAndRegisterActivity.class);
            startActivityForResult(intent, REQUEST_FOR_USER);
        }

    }

    public void showSceneList() {
        openSceneList();
    }

    /**
     * Logged-in users see their scene list; others are sent to login.
     */
    private void openSceneList() {
        if (login_status == 0) {
            ATMySceneActivity.start(this, String.valueOf(sUserId));
        } else {
            Intent intent = new Intent(this, ATLoginAndRegisterActivity.class);
            startActivityForResult(intent, REQUEST_FOR_USER);
        }
    }


    /**
     * gravity is a page index. A logged-out tap on a side page defers closing the tips and opens
     * login; otherwise tips close, swiping is enabled and the pager moves.
     */
    public void showMainScene(int gravity) {

        if (gravity != MAIN_SCENE && login_status != 0) {
            isHideAllTips = true;
            Intent intent = new Intent(this, ATLoginAndRegisterActivity.class);
            startActivityForResult(intent, REQUEST_FOR_USER);
        } else {
            ((ATMainFragment) mFragments.get(1)).closeAllTips();
            main_vp.setSlipable(true);
            main_vp.setCurrentItem(gravity);
        }
    }


    /**
     * Handles MSG_UPDATE_To_ENGINEINIT only, and skips it once the activity has been collected.
     */
    private static class MyHandler extends Handler {

        private WeakReference<ATMainActivity> mainActivityWeakReference;

        public MyHandler(ATMainActivity activity) {
            mainActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ATMainActivity activity = mainActivityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_UPDATE_To_ENGINEINIT:
                        activity.setUserInfoToEngineInit();
                        activity.updateLocationToEngineInit();
                        break;

                }
            }
        }

    }

    public void setDragControlView(View view) {
        mDragController.setScrollView(view);
    }

    public View getMainPageContainer() {
        return mMainPageContainer;
    }

    public void lockDrag(boolean lock) {
        mDragController.lock(lock);
    }

    public void setIsInterceptorForC(boolean isInterceptorForC) {
        this.isInterceptorForC = isInterceptorForC;
    }

    private void startWebViewActivity(String webTitle, String webUrl) {

        Intent intent = new Intent();
        intent.setClass(this, ATAnnounceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_title", webTitle);
        bundle.putString("web_url", webUrl);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The friend tab shows friend and airport counts added together.
     */
    private void setInfoCount(int sceneMsgCount, int friendMsgCount, int sysMsgCount, int
            airportMsgCount) {
        if (mMainFragment != null) {
            mMainFragment.setNavigationCount(sceneMsgCount, friendMsgCount + airportMsgCount,
                    sysMsgCount);
            mMainFragment.setAirPortCount(airportMsgCount);

        }
    }

    /**
     * i == 0 adds one and i == 1 subtracts one without going below 0; other values keep the stored
     * count. Example: stored 2 with i 0 becomes 3, and stored 0 with i 1 stays 0.
     */
    public void setAirportCount(int i) {
        SharedPreferences sp = getSharedPreferences("unread_msg", MODE_PRIVATE);
        int friendMsgCount = sp.getInt("friend_msg_count", 0);
        int airportMsgCount = sp.getInt("airport_msg_count", 0);
        if (i == 0) {
            airportMsgCount++;
        } else if (i == 1) {
            if (airportMsgCount>0) {
                airportMsgCount--;
            } else {
                airportMsgCount = 0;
            }
        }
        if (mMainFragment!= null) {
            mMainFragment.setFriendTabCount(friendMsgCount, airportMsgCount);
        }
        sp.edit().putInt("airport_msg_count", airportMsgCount).apply();
    }

    /**
     * isScaning is set first so later setMainVpSlipable calls are ignored. forceForbidSlip calls
     * the pager directly, so the lock is applied even though that guard is now active.
     */
    public void enterScanQRcodeMode() {
        isScaning = true;
        atTabView.setVisibility(View.GONE);
        ((ATMainFragment) mFragments.get(1)).hideWidgetForScan();
        forceForbidSlip();
        commandManager.handlerCommand("main_f", true);
    }

    /**
     * isScaning must be cleared before setMainVpSlipable; otherwise its early return would skip
     * restoring the swipe state.
     */
    public void exitScanQRcodeMode() {
        isScanModeWillFinish = false;
        isScaning = false;
        atTabView.setVisibility(View.VISIBLE);
        ((ATMainFragment) mFragments.get(1)).afterScanShowWidget();
        setMainVpSlipable(!isIntercepterSlip);
        commandManager.handlerCommand("main_f", false);
    }

    /**
     * A result of 1 leaves swiping alone, and scan mode ends when the detail dialog is dismissed.
     * Results above 1 lock swiping and dragging; 0 or negative results only record the value.
     */
    private void scanSuccess(int i) {
        isScanModeWillFinish = true; //扫码成功
        ((ATMainFragment) mFragments.get(1)).hideBtnScan();
        scanResult = i;
        if (i == 1) {
        } else if (i > 1) {
            forceForbidSlip();
        }
    }

    private void forceForbidSlip() {
        main_vp.setSlipable(false);
        lockDrag(true);
    }

    public boolean getScanResult() {
        return isScanModeWillFinish;
    }

    /**
     * A sticky subscription, so the last posted count is delivered as soon as the activity
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMsgUnreadCountChange(EventMsgUnreadCountChange event) {
        msgUnreadCount = event.unreadCount;
        atTabView.setMsgCount(leftIconUnreadCount + msgUnreadCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelScene(EventDelScene event) {
        // Only non-private scenes (cate 0) are matched, by comparing the event id with the team
        // tid.
        if (currentScene !=null && currentScene.getCate() == 0) {
            if (TextUtils.equals(event.id, currentScene.getTeam().getTid())) {
                removeSceneFragment(false);
                switchMainScene();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelFriend(EventDelFriend event) {
        // Private scene tids look like "12|34". Deleting user "34" matches endsWith("|34"), and
        // deleting "12" matches startsWith("12|").
        if (currentScene != null && currentScene.getCate() == 1 && (currentScene.getTeam().getTid().startsWith(event.userId + "|") ||
                currentScene.getTeam().getTid().endsWith("|" + event.userId))) {
            removeSceneFragment(false);
            switchMainScene();
        }
    }

    /**
     * Serves the shared fragment list and remembers the primary page. The cast in setPrimaryItem
     * requires every page to be an ATBaseFragment.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments;
        private ATBaseFragment mCurrentFragment;

        public MainPagerAdapter(FragmentManager fm, List<Fragment> mFragments) {
            super(fm);
            this.mFragments = mFragments;
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mCurrentFragment = (ATBaseFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public ATBaseFragment getCurrentFragment() {
            return mCurrentFragment;

        }

    }

}
