/*
 * Launch screen: on each start it asks for eight runtime permissions, and once they are all
 * granted it either forwards a "jump" JSON, taken from a VIEW URI or from the extras, or starts a
 * location lookup and the app-start POST, then opens the intro or main screen after 300 ms. The
 * start reply fills the public static config fields below and the "app" preferences. If the
 * reply's errno version differs from the stored one, errno.json is downloaded into the "errno"
 * preferences. The static firstEnter flag stays set for the whole process, so only the first pass
 * through init() runs the startup requests, unless the splash is the root of its task.
 */
package com.quaveren.ata.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventHasCalledStartApi;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.jump.JumpHelper;
import com.quaveren.ata.ui.dialog.PermissionDialog;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.ATLocationUtils;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata.utils.FileUtils;
import com.quaveren.ata.utils.JumpPermissionManagement;
import com.quaveren.ata.utils.SPUtils;
import com.yanzhenjie.nohttp.download.SimpleDownloadListener;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BODY_SENSORS;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * 启动欢迎页、处理其他的Intent
 */
@RuntimePermissions
public class SplashActivity extends AppCompatActivity {

    public static final int FRIEND_REQUEST = 1029;
    private static final String TAG = "SplashActivity";
    public static final int ENTER_SCENE = 9235;
    /**
     * Set to true only after a start reply with errno 0 has been parsed through to its end; being
     * static, it outlives this activity.
     */
    public static boolean hasCalledStartApi = false;
    /**
     * Static, so it lasts for the process: it is true until init() first runs, and it decides
     * whether a jump goes through ATMainActivity or straight to JumpHelper.
     */
    private static boolean firstEnter = true;
    /**
     * Sent as "intent_type_key" to ATMainActivity, together with the raw jump string, when a jump
     * arrives before the app has started.
     */
    public static final int JUMP_FROM_OUTSIDE = 9236;
    /**
     * Holds 0 until a start reply is parsed, because the statics are filled only from that reply.
     */
    public static int heart_beat_interval;
    /**
     * Each link string below comes from data.links through optString, which yields an empty string
     * for a missing key; the fields are null before any reply.
     */
    public static String about;
    public static String agreement;
    public static String copyright;
    public static String feedback;
    public static String privacy;
    public static String report;
    public static String user_score;
    /**
     * The 60 holds only until a reply arrives: scene.optInt returns 0 for a missing key, so a
     * reply without chat_msg_show_duration turns 60 into 0.
     */
    public static int chat_msg_show_duration = 60;
    public static int common_msg_show_duration;
    public static int mall_version;
    public static int map_radius;
    public static String redpack_help;
    public static String quick_help;
    public static String piazzaHelp;
    public static String contact;
    public static String recognition_apply;
    public static String feature_help;
    /**
     * Must be assigned in onCreate before the start reply comes back, because the reply listener
     * writes brush, redpack, theme and login values through it.
     */
    private SharedPreferences sp;
    /**
     * Created once and shared by the denied and never-ask handlers; each handler sets its own
     * click listener on nextButton before the user taps it.
     */
    private PermissionDialog permissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    /**
     * A null or empty jump does nothing. Later in the process the JSON goes straight to
     * JumpHelper, and the activity finishes even if parsing throws. On first entry it runs init(),
     * then hands the raw string to ATMainActivity so the app opens underneath before the jump is
     * handled.
     */
    private void handleJump(String jump) {
        if (!TextUtils.isEmpty(jump)) {
            if (!firstEnter) {
                try {
                    JSONObject jsonObject = new JSONObject(jump);
                    JumpHelper.handleJump(SplashActivity.this, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            } else {
                // init() sets firstEnter to false, so when initPermission goes on to its own
                // branch check, this activity is already finishing and not first, and init() does
                // not run a second time.
                init();

                // 第一次进入先进入app再跳转
                Intent intent = new Intent(SplashActivity.this, ATMainActivity.class);
                intent.putExtra("intent_type_key", JUMP_FROM_OUTSIDE);
                intent.putExtra("jump", jump);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the settings screen, so the permission
        // check and the jump handling repeat each time the activity becomes visible.
        SplashActivityPermissionsDispatcher.initPermissionWithCheck(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * initPermission runs only when all eight permissions are granted; the three callbacks below
     * list the same set, so any one refusal sends the user to one of them.
     */
    @NeedsPermission({
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE,
            BODY_SENSORS,
            CAMERA,
            READ_PHONE_STATE,
            ACCESS_COARSE_LOCATION,
            ACCESS_FINE_LOCATION,
            RECORD_AUDIO,
    })
    protected void initPermission() {
        Intent intent = getIntent();
        // 处理外部唤起app的跳转
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                // getQueryParameter returns the decoded value, or null when the URI has no "jump"
                // parameter, and handleJump ignores null.
                String jump = uri.getQueryParameter("jump");
                handleJump(jump);
            }
        }

        // 处理Intent附带的跳转
        if (intent.getExtras() != null) {
            String jump = intent.getExtras().getString("jump");
            handleJump(jump);
        }
        // A splash at the root of its task has no screen of the app under it to return to.
        if (firstEnter || isTaskRoot() && !isFinishing()) {
            // && binds before ||, so this branch is taken on first entry, or when this splash is
            // alone in its task and not already finishing from a handled jump.
            init();

            // The message number is not checked by the handler; any message after the 300 ms delay
            // moves on to the next screen.
            handler.sendEmptyMessageDelayed(100, 300);
        } else {
            finish();
        }
    }

    private void init() {
        // The lookup result is saved by the result callback into the "Location" preferences and is
        // not waited for here.
        ATLocationUtils.init(SplashActivity.this);
        ATLocationUtils.getCurrentLocation(result);
        //调用启动api
        startAppApi();
        // Cleared only after both requests have been started, so a later splash instance in the
        // same process leaves the startup requests alone unless it is the task root.
        firstEnter = false;
    }

    @OnNeverAskAgain({
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE,
            BODY_SENSORS,
            CAMERA,
            READ_PHONE_STATE,
            ACCESS_COARSE_LOCATION,
            ACCESS_FINE_LOCATION,
            RECORD_AUDIO,
    })
    protected void userChooseNeverAsk() {
        if (permissionDialog == null) {
            permissionDialog = new PermissionDialog(this);
        }
        permissionDialog.show();
        // Opens the system settings and leaves the re-check to onStart, which runs again when the
        // user returns to this activity.
        permissionDialog.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPermissionSetting();

                permissionDialog.dismiss();
            }
        });
    }

    private void gotoPermissionSetting() {
        JumpPermissionManagement.GoToSetting(this);
    }

    @OnPermissionDenied({
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE,
            BODY_SENSORS,
            CAMERA,
            READ_PHONE_STATE,
            ACCESS_COARSE_LOCATION,
            ACCESS_FINE_LOCATION,
            RECORD_AUDIO,
    })
    protected void userDenied() {
        if (permissionDialog == null) {
            permissionDialog = new PermissionDialog(this);
        }
        permissionDialog.show();
        permissionDialog.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the permissions again right away, which goes back through the
                // dispatcher and on to initPermission or one of these callbacks.
                SplashActivityPermissionsDispatcher.initPermissionWithCheck(SplashActivity.this);

                permissionDialog.dismiss();
            }
        });
    }

    @OnShowRationale({
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE,
            BODY_SENSORS,
            CAMERA,
            READ_PHONE_STATE,
            ACCESS_COARSE_LOCATION,
            ACCESS_FINE_LOCATION,
            RECORD_AUDIO,
    })
    protected void tellUserMustAllowReasonOfPermission(final PermissionRequest request) {
        // Goes ahead at once without showing a reason, so the system permission prompt appears
        // straight away.
        request.proceed();
    }

    /**
     * Built while the activity object is constructed, so it is bound to the main thread's looper;
     * both branches finish the splash so it does not stay in the back stack.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (IntroActivity.shouldDisplay(SplashActivity.this)) {
                startActivity(new Intent(SplashActivity.this, IntroActivity.class));
                finish();
            } else {
                startActivity(new Intent(SplashActivity.this, ATMainActivity.class));
                finish();
            }
            return false;
        }
    });

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the answer to the generated dispatcher, which then calls initPermission,
        // userDenied or userChooseNeverAsk.
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void startAppApi() {
        AbstractResponse<String> listener = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt gives 0 when "errno" is missing, so a reply without that key is
                    // treated as success.
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        // data, errno, links, scene, brush, redpack and themes are used without
                        // null checks; only fmessage and recommend_text are checked before use.
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONObject android = data.optJSONObject("android");
                        android.optInt("check");
                        JSONObject errnoJsonObject = data.optJSONObject("errno");
                        int version = errnoJsonObject.optInt("version");
                        // The default is -1, so the first start always downloads, unless the
                        // server sends -1. Example: stored 3 and server 4 leads to a download;
                        // stored 4 and server 4 skips it.
                        int oldVersion = getSharedPreferences("errno", Context.MODE_PRIVATE).getInt("errno_version", -1);
                        if (version != oldVersion) {
                            String url = errnoJsonObject.optString("url");
                            updateErrno(url);
                        }
                        heart_beat_interval = data.optInt("heart_beat_interval");
                        JSONObject links = data.optJSONObject("links");
                        about = links.optString("about");
                        agreement = links.optString("agreement");
                        copyright = links.optString("copyright");
                        feedback = links.optString("feedback");
                        privacy = links.optString("privacy");
                        report = links.optString("report");
                        user_score = links.optString("user_score");
                        redpack_help = links.optString("redpack_help");
                        quick_help = links.optString("quick_help");
                        piazzaHelp = links.optString("piazza_help");
                        contact = links.optString("contact");
                        recognition_apply = links.optString("recognition_apply");
                        feature_help = links.optString("feature_help");
                        JSONObject scene = data.optJSONObject("scene");
                        chat_msg_show_duration = scene.optInt("chat_msg_show_duration");
                        common_msg_show_duration = scene.optInt("common_msg_show_duration");
                        mall_version = scene.optInt("mall_version");
                        map_radius = scene.optInt("map_radius");
                        JSONObject brush = data.optJSONObject("brush");
                        String brush_version = brush.optString("version");
                        String brush_type = brush.optString("type");
                        String brush_id = brush.optString("id");
                        String bundle_url = brush.optString("bundle_url");
                        // Each group is written with its own apply(), so the writes happen
                        // asynchronously and in this order.
                        sp.edit()
                                .putString("brush_version", brush_version)
                                .putString("brush_type", brush_type)
                                .putString("brush_id", brush_id)
                                .putString("bundle_url", bundle_url)
                                .apply();
                        JSONObject redpackObject = data.optJSONObject("redpack");
                        int hide_scene_redpack = redpackObject.optInt("hide_scene_redpack");
                        int hide_fly_redpack = redpackObject.optInt("hide_fly_redpack");
                        sp.edit()
                                .putInt("hide_scene_redpack", hide_scene_redpack)
                                .putInt("hide_fly_redpack", hide_fly_redpack)
                                .apply();
                        JSONObject themesObject = data.optJSONObject("themes");
                        int icon_code = themesObject.optInt("icon_code");
                        int fly_message_theme = themesObject.optInt("fly_message_theme");
                        sp.edit()
                                .putInt("icon_code", icon_code)
                                .putInt("fly_message_theme", fly_message_theme)
                                .apply();
                        JSONObject fmessage = data.optJSONObject("fmessage");
                        if (fmessage != null) {
                            String max_fly_distance = fmessage.optString("max_fly_distance");
                            sp.edit()
                                    .putString("max_fly_distance", max_fly_distance)
                                    .apply();
                        }

                        JSONObject recommendTextObject = data.optJSONObject("recommend_text");
                        if (recommendTextObject != null) {
                            String content = recommendTextObject.optString("content");
                            // The 0 default stores text id 0 when the key is absent, while content
                            // is stored as an empty string.
                            int text_id = recommendTextObject.optInt("text_id", 0);
                            sp.edit()
                                    .putInt("recommend_text_id", text_id)
                                    .putString("recommend_text", content)
                                    .apply();
                        }
                        // A value of 1 means first login; any other value, or a missing key,
                        // stores false.
                        int isFirstLogin = data.optInt("first_login"); // 1-是
                        int loginScore = data.optInt("today_score");
                        sp.edit().putBoolean("isFirstLogin", isFirstLogin == 1)
                                .putInt("loginScore", loginScore)
                                .apply();
                        //发布启动api完成的事件，通知后面流程
                        EventBus.getDefault().post(new EventHasCalledStartApi());
                        hasCalledStartApi = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        ((PostRequest) IRequest.post(this, ATConstants.APP_START).cacheMode(CacheMode.DEFAULT)).execute(listener);
    }

    private void updateErrno(String url) {
        // isDeleteOld replaces any earlier errno.json in the same folder before the new file is
        // saved.
        IRequest.download(this, url)
                .fileFolder(FileManager.getFileDir())
                .fileName("errno.json")
                .isDeleteOld(true)
                .execute(new SimpleDownloadListener() {
                    @Override
                    public void onFinish(int what, String filePath) {
                        String json = FileUtils.readFile2String(filePath, "");
                        // All entries and the version go through this one editor, so they land
                        // together in a single apply(); if parsing throws, nothing is applied and
                        // the old version stays stored.
                        SharedPreferences.Editor errno = getSharedPreferences("errno", Context.MODE_PRIVATE).edit();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject list = jsonObject.optJSONObject("list");
                            Iterator<String> keys = list.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // Each entry of "list" is stored as a string under its own key, so
                                // a key that the new list no longer contains keeps its old value.
                                String str_val = list.getString(key);
                                errno.putString(key, str_val);
                            }
                            // errno_version is written only here, after a successful parse, so a
                            // failed download leaves the old version and the next start reply
                            // triggers the download again.
                            errno.putInt("errno_version", jsonObject.optInt("version")).apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDownloadError(int i, Exception e) {
                    }
                });
    }

    private ATLocationUtils.LocationResult result = new ATLocationUtils.LocationResult() {
        @Override
        public void locationResult(AMapLocation aMapLocation, boolean isRefresh) {
            // Every location callback overwrites latitude and longitude in the "Location"
            // preferences, stored as the string form of the doubles.
            SPUtils spUtils = new SPUtils(SplashActivity.this, "Location");
            spUtils.putString("latitude", String.valueOf(aMapLocation.getLatitude()));
            spUtils.putString("longitude", String.valueOf(aMapLocation.getLongitude()));
        }
    };
}
