/*
 * Sets up the app's services at startup: multidex loading, Umeng push registration and NetEase IM
 * login with SDK options. In the main process only, it also sets up IM status-bar notifications,
 * the NoHttp network layer and the ObjectBox store. The static accessors return the application
 * instance and box store, which are assigned only in the main process, so they return null in
 * other processes or before onCreate runs. The memory callbacks trim or clear Glide's cache.
 */
package com.quaveren.ata;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.quaveren.ata.chat.holder.MsgViewHolderFactory;
import com.quaveren.ata.chat.holder.MsgViewHolderTip;
import com.quaveren.ata.manager.NIMManager;
import com.quaveren.ata.module.bean.MyObjectBox;
import com.quaveren.ata.server.ATPushMessageServer;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.user.SceneMessageSettingActivity;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata.utils.MsgUtils;
import com.quaveren.ata.utils.SPUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DiskCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import io.objectbox.BoxStore;

public class MyApplication extends MultiDexApplication {
    private static final String TAG = "MyApplication";
    /**
     * Assigned in onCreate only when running in the main process; read by getInstance and
     * getContext.
     */
    private static MyApplication instance;
    /**
     * Built once in the main process during onCreate; null until then and in any other process.
     */
    private static BoxStore boxStore;
    public static MyApplication getInstance() {
        return instance;
    }
    public static BoxStore getBoxStore() {
        return boxStore;
    }
    @Override
    protected void attachBaseContext(Context base) {
        // Installing multidex before the superclass attaches the context lets classes from
        // secondary dex files load during startup.
        MultiDex.install(base);
        Log.d(TAG, "attachBaseContext: ");
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        // Umeng setup and IM login run before the main-process check, so every process of the app
        // performs them.
        initUmengSDK();
        // The login info is null when no stored credentials exist; the options come from
        // getOptions.
        NIMManager.getInstance().login(this, getLoginInfo(),getOptions());
        // The context is handed to FileManager before getFileCacheDir is used below for the disk
        // cache.
        FileManager.setContext(this);
        if (NIMUtil.isMainProcess(this)) {
            instance = this;
            MsgViewHolderFactory.registerTipMsgViewHolder(MsgViewHolderTip.class);
            initNimNotification();
            // The notification toggle follows the user's saved scene-message setting and defaults
            // to enabled when no value was stored.
            NIMClient.toggleNotification(getSharedPreferences("app", MODE_PRIVATE)
                    .getBoolean(SceneMessageSettingActivity.KEY_SCENE_MSG_NOTIFY, true));
            // Timeouts are in milliseconds, so 10 * 1000 gives ten seconds for both connect and
            // read.
            InitializationConfig config = InitializationConfig.newBuilder(this)
                    // 连接超时时间
                    .connectionTimeout(10 * 1000)
                    // 全局访问的读超时
                    .readTimeout(10 * 1000)
                    // 缓存存储
                    .cacheStore(new DiskCacheStore(FileManager.getFileCacheDir()))
                    // Cookie保存到数据库
                    .cookieStore(new DBCookieStore(this).setEnable(true))
                    // 配置网络层
                    .networkExecutor(new OkHttpNetworkExecutor())
                    .build();
            NoHttp.initialize(config);
            Logger.setDebug(true);

            // Built after NoHttp is initialized; getBoxStore returns this same instance
            // afterwards.
            boxStore = MyObjectBox.builder().androidContext(this).build();

        }
    }

    /**
     * Tapping an IM notification opens ATMainActivity; titles show only the app name, and the
     * yellow LED blinks 1000 ms on and 1500 ms off.
     */
    private void initNimNotification() {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = ATMainActivity.class;
        config.notificationSmallIconId = R.drawable.login_logo;

        config.notificationColor = Color.WHITE;

        config.notificationFolded = true;
        config.ledARGB = Color.YELLOW;
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        config.showBadge = true;

        config.titleOnlyShowAppName = true;
        // This later assignment is the value in effect when the config is passed to the SDK.
        config.notificationFolded = false;
        NIMClient.updateStatusBarNotificationConfig(config);
    }

    /**
     * Reads the account id and IM token from the "userInfo" preferences and returns a LoginInfo
     * only when both are non-empty, otherwise null.
     */
    private LoginInfo getLoginInfo() {
        SPUtils utils = new SPUtils(this,"userInfo");
        String accid = utils.getString("accid");
        String token = utils.getString("im_token");
        if (!TextUtils.isEmpty(accid) && !TextUtils.isEmpty(token)){
            return new LoginInfo(accid,token);
        }else {
            return null;
        }
    }


    /*
    高级设置
     **/
    public SDKOptions getOptions() {
        SDKOptions options = new SDKOptions();

        // Example: for this package the root becomes external storage + "/com.quaveren.ata/nim".
        String path = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/nim";
        options.sdkStorageRootPath = path;
        options.databaseEncryptKey = "NETEASE";
        options.preloadAttach = true;
        // A thumbnail size of 200 is passed to the SDK, along with the setting to preload
        // attachments.
        options.thumbnailSize = 200;

        options.messageNotifierCustomization = messageNotifierCustomization;
        return options;
    }


    /**
     * Only the notification body is customized, built from the message by MsgUtils; the ticker and
     * revoke-tip methods return null, so no custom text is supplied for them.
     */
    private MessageNotifierCustomization messageNotifierCustomization = new MessageNotifierCustomization() {
        @Override
        public String makeNotifyContent(String nick, IMMessage message) {

            return MsgUtils.getPushContent(message);
        }


        @Override
        public String makeTicker(String nick, IMMessage message) {
            return null;
        }

        @Override
        public String makeRevokeMsgTip(String revokeAccount, IMMessage item) {
            return null;
        }
    };

    private void initUmengSDK() {
        // Called before push registration is requested; the null third argument is the push secret.
        UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE,null);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Push notifications are shown even while the app is in the foreground, and incoming
        // pushes are delivered to ATPushMessageServer.
        mPushAgent.setNotificaitonOnForeground(true);
        mPushAgent.setPushIntentServiceClass(ATPushMessageServer.class);
        mPushAgent.register(iUmengRegisterCallback);

    }

    private IUmengRegisterCallback iUmengRegisterCallback = new IUmengRegisterCallback() {
        @Override
        public void onSuccess(String s) {
            Log.d(TAG, "umeng deviceToken: " + s);
        }

        @Override
        public void onFailure(String s, String s1) {

        }
    };

    //内存优化
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the UI becomes hidden, the whole Glide memory cache is cleared, and trimMemory is
        // still called afterwards with the same level.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // On low memory, the Glide memory cache is emptied entirely rather than trimmed by level.
        Glide.get(this).clearMemory();
    }

    public static Context getContext() {
        return instance;
    }
}
