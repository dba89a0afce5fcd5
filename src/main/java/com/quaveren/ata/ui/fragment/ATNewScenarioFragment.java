/*
 * Runs one scene screen, passing data between Android widgets, the IM SDK and the scene engine
 * that is reached through context.commandManager. Incoming P2P or chat-room text is filtered and
 * forwarded to the engine as "message_f" commands, while send status and upload progress go back
 * as "message_g" and "base_f". Engine requests arrive through commandCallbackAdapter and drive
 * dialogs, button visibility, red packets, resource download and outgoing messages. The lifecycle
 * order matters: init reads arguments and registers SDK observers, initView builds widgets and
 * joins EventBus, and initData chooses the session type and builds InputPanel and IMChatManager.
 * onDestroyView undoes both registrations.
 */
package com.quaveren.ata.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.TransitionManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.nos.NosServiceObserve;
import com.netease.nimlib.sdk.nos.model.NosTransferProgress;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.CommandCallbackAdapter;
import com.quaveren.ata.adapter.InSceneNotifyAdapter;
import com.quaveren.ata.adapter.InputPagerAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventNotificationReceived;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.DownloadRequest;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.listener.InputPanelListener;
import com.quaveren.ata.listener.OnSceneMessageClickListener;
import com.quaveren.ata.manager.IMChatManager;
import com.quaveren.ata.manager.NIMManager;
import com.quaveren.ata.module.bean.AnnounceListBean;
import com.quaveren.ata.module.bean.BlacklistIdBean;
import com.quaveren.ata.module.bean.BlacklistIdBean_;
import com.quaveren.ata.module.bean.InputPanelBean;
import com.quaveren.ata.module.bean.OpenSceneRedPackBean;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.StickerConfig;
import com.quaveren.ata.module.bean.UIBean;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.ui.SplashActivity;
import com.quaveren.ata.ui.WebShareActivity;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.classification.ATAddFriendMessageActivity;
import com.quaveren.ata.ui.dialog.AddressSearchDialog;
import com.quaveren.ata.ui.dialog.AlertDialogBuilder;
import com.quaveren.ata.ui.dialog.ChatDialog;
import com.quaveren.ata.ui.dialog.ConfirmDialog;
import com.quaveren.ata.ui.dialog.ConfirmInputDialog;
import com.quaveren.ata.ui.dialog.DialogLoadingAnim;
import com.quaveren.ata.ui.dialog.DownloadProgressDialog;
import com.quaveren.ata.ui.dialog.InputDialog;
import com.quaveren.ata.ui.dialog.InvitedFriendDialog;
import com.quaveren.ata.ui.dialog.inputDialog.CustomEmojiManager;
import com.quaveren.ata.ui.dialog.inputDialog.InputPanel;
import com.quaveren.ata.ui.dialog.inputDialog.MessageContainer;
import com.quaveren.ata.ui.dialog.inputDialog.ModuleProxy;
import com.quaveren.ata.ui.dialog.redpacket.OpenRedPacketDialog;
import com.quaveren.ata.ui.dialog.redpacket.SendSceneHbDialog;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.ATSceneAnnounceActivity;
import com.quaveren.ata.ui.scene.SceneHomepageActivity;
import com.quaveren.ata.ui.scene.ShareCapVideoActivity;
import com.quaveren.ata.ui.user.ChatSettingActivity;
import com.quaveren.ata.utils.ATLocationUtils;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.utils.ImageUtils;
import com.quaveren.ata.utils.LogUtil;
import com.quaveren.ata.utils.SPUtils;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.utils.TimeFormatter;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.EmojiLayout;
import com.quaveren.ata.widget.ScreenCapButton;
import com.quaveren.ata.widget.SlidingUpPanelLayout;
import com.quaveren.ata_native.ATAJNIInterface;
import com.quaveren.ata_native.file.FileUtils;
import com.quaveren.ata_native.file.ZipUtils;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.download.SimpleDownloadListener;

import io.objectbox.Box;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景页
 */
public class ATNewScenarioFragment extends ATBaseFragment implements ModuleProxy {
    /**
     * Button ids shared by onCallButtonSetting (entries of UIBean.visibleList) and
     * onScriptCallChangeBtn (its commandId). The values must stay equal to the ids those callers
     * carry, or a request lands on the wrong button or on none.
     */
    private static final int EDIT_BTN = 1;
    private static final int SEND_MSG = 2;
    private static final int CAP_SCREEN = 4;
    private static final int SETTING_BTN = 0;
    /**
     * Bundle keys written by getInstance and read back in init. The profile key is reused in
     * downloadGameRes as the JSON key of the profile object.
     */
    public static final String USER_INFO_FLAG = "user_info_flag";
    private static final String SCENE_PROFILE = "profile";
    /**
     * Request code passed to PhotoPicker in showPhotopicker and matched in onActivityResult to
     * hand the cropped file to the engine.
     */
    private static final int CROP_REQUEST = 1001;
    private static final String TAG = "ATNewScenarioFragment";

    /**
     * mContext cast to ATMainActivity in init. Every engine call goes through its commandManager,
     * so this fragment only works inside that activity.
     */
    private ATMainActivity context;
    private LinearLayout ivSendMsg;
    private ImageView ivUndo;
    private ImageView ivHide;
    private ImageView ivIndicator;
    private View flSceneInfo;
    private SlidingUpPanelLayout slidingLayout;
    private ChatDialog chatDialog;
    private InputDialog inputDialog;
    private EmojiLayout emojiLayout;
    private LinearLayout ivEdit;
    private View previewLayout;
    private ImageView ivPreview;
    private ScreenCapButton btn;
    /**
     * Path of the most recent recording, rebuilt in startCap. onInactive deletes it, notifyInsert
     * scans it and a tap on the preview shares it, so all three act on the last recording.
     */
    private String outputPath;
    private ProgressBar progressBar;
    private UserInfoBean.DataBean userInfo;
    private ProfileBean profile;
    /**
     * Last outgoing message created by one of the send paths. Each new send overwrites it.
     */
    private IMMessage imMessage;
    private TextView tvUserCount;
    private InputPanel inputPanel;
    /**
     * Sticker JSON that the engine last passed to updateStickerContent. The request-101 branch of
     * onActivityResult writes into its "data" object and sends it back, so it must have been set
     * before that result arrives.
     */
    private JSONObject textJson;
    private View ivExpand;
    IMChatManager imChatManager;
    /**
     * Created by the download listener for the first install only. A silent update never creates
     * or touches it.
     */
    private DownloadProgressDialog
            progressDialog;
    private InSceneNotifyAdapter
            notifyAdapter;
    private RecyclerView listNotify;

    private ATCircleImageView sceneAvatar;
    /**
     * Tracks which of the two ConstraintSets is applied to notifyLayout. iv_fold clicks flip it.
     */
    private boolean isFold;
    private ConstraintLayout notifyLayout;
    private ConstraintSet constraintSet;
    private ConstraintSet constraintSetFold;
    private DialogLoadingAnim dialogLoadingAnim;
    /**
     * True between onStop and onStart. onInactive checks it so a recording cut short by onStop is
     * neither saved nor deleted.
     */
    private boolean isStop;
    private Handler handler;
    /**
     * Recording start time and elapsed time, both in milliseconds from System.currentTimeMillis.
     */
    private long startTime;
    private long duration;

    /**
     * Remember which buttons the sticky UIBean enabled. onScriptCallChangeBtn only honours a
     * "show" request for a button whose flag is set, so script commands can never reveal a button
     * the UIBean left off.
     */
    private boolean manifestShowEdit;
    private boolean manifestShowMsg;
    private boolean manifestShowSetting;
    private boolean manifestShowCap;
    /**
     * Kept as a field so the progress dialog's onRestart can run the same request again with this
     * same listener.
     */
    private SimpleDownloadListener downloadListener;
    /**
     * Set in initData. When it is ChatRoom, every outgoing message is also stored locally through
     * saveSendChatRoomMsg.
     */
    private SessionTypeEnum mSessionType;
    private AbortableFuture<EnterChatRoomResultData> chatRoomEx;
    /**
     * ObjectBox store of blocked sender ids, opened in initData and queried by filterMsg for every
     * chat-room text message.
     */
    private Box<BlacklistIdBean> blacklistIdBeanBox;

    /**
     * Set once the UIBean enables CAP_SCREEN. switchEditLayout only shows or hides the record
     * button when this is true.
     */
    private boolean showCapBtn;
    /**
     * Computed in init: true when the scene has cate 2 and the current user is not its owner. The
     * edit and message buttons then stay INVISIBLE in every place that would show them, except the
     * script "show" path.
     */
    private boolean shouldHideEditBtn;
    /**
     * P2P send-status observer. It reports each status change as {"messageid","success"} under
     * "message_g". success is true only for MsgStatusEnum.success, so sending and failed states
     * both report false.
     */
    private Observer<IMMessage> observerStatus = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage imMessage) {
            String content = sendMsgStatus(imMessage.getUuid(), imMessage.getStatus() == MsgStatusEnum.success);
            context.commandManager.handlerCommand("message_g", content);
        }
    };
    /**
     * Recording limits in milliseconds, set in init to 10000 and 3000. maxDuration also becomes
     * the progress bar maximum in initView, so init must run first.
     */
    private int maxDuration;
    private int minDuration;
    /**
     * Read from the profile in downloadGameRes; optInt gives 0 when the key is absent.
     * gameInviteFriend sends this stored value to the invite dialog, so it stays 0 until a
     * resource command has been handled.
     */
    private int game_id;


    /**
     * P2P attachment-progress observer. The fraction transferred/total is passed to createPercent,
     * and the success flag is added only at exactly 1.0. Example: 512 of 2048 bytes gives 0.25
     * with no flag.
     */
    private Observer<AttachmentProgress> observerProgress = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress attachmentProgress) {

            double transferred = attachmentProgress.getTransferred();
            long total = attachmentProgress.getTotal();
            try {
                // transferred is a double, so the division keeps the fraction. 1023 of 1024 gives
                // about 0.999, not 0.
                double percent = transferred / total;
                createPercent(percent, percent == 1, attachmentProgress.getUuid());
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    };


    /**
     * Decides whether a chat-room message belongs in local history. It returns true for messages
     * whose is_scene_message is false, or scene messages that carry "red_bag". A missing flag
     * counts as a scene message, and content that is not JSON returns false.
     */
    private boolean shouldSaveChatRoomMsg(ChatRoomMessage msg) {
        boolean save = false;
        try {
            JSONObject jsonObject = new JSONObject(msg.getContent());
            boolean is_scene_message = jsonObject.optBoolean("is_scene_message", true);
            if (is_scene_message && !jsonObject.has("red_bag")) {
                //场景消息，不保存
                save = false;
            } else {
                save = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return save;
    }
    /**
     * Handles taps on entries of the in-scene notification list.
     */
    private InSceneNotifyAdapter.OnNotifyClickListener onNotifyClickListener =
            new InSceneNotifyAdapter.OnNotifyClickListener() {
                @Override
                public void onClickUser(int userId) {
                    // A tap on the current user's own entry does nothing. Any other user id loads
                    // that user's info into ChatDialog and shows it.
                    if (ATMainActivity.sUserId != userId) {
                        chatDialog.getUserInfo(String.valueOf(userId));
                        chatDialog.showDialog();
                    }
                }

                @Override
                public void onClickAnnouncement() {
                    startSceneAnnounce();
                }

                @Override
                public void onClickLink(String url, String display_title, boolean needAuth, int target_type) {
                    // For links that need authentication, token and uin from the "userInfo"
                    // preferences are added as a query that starts with "?". The url is therefore
                    // expected to carry no query of its own.
                    if (needAuth) {
                        SPUtils userInfo = new SPUtils(MyApplication.getInstance(), "userInfo");
                        String token = userInfo.getString("token");
                        String uin = userInfo.getString("uin");
                        url += "?token=" + token + "&uin=" + uin + "&appid=YOUR_APP_ID";
                    }
                    // target_type 1 hands the url to an outside app through ACTION_VIEW. Any other
                    // value opens it inside ATAnnounceActivity with the display title.
                    if (target_type == 1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        ATAnnounceActivity.start(getContext(), display_title, url);
                    }

                }
            };

    /**
     * Prepares a game's resources from an engine command of the form {scene_id,
     * profile:{package_url, version, resource_id, game_id}}. Files are unpacked under
     * getGameResDir()/resource_id. If the unpacked config.json already holds the same version, the
     * engine is told at once through gameResPrepared; otherwise the zip is downloaded, unzipped
     * and then reported. Any missing required key ends the method in the JSONException catch, and
     * nothing is reported.
     */
    private void downloadGameRes(String mCommandContent) {
        try {
            boolean isUpdate = false;
            JSONObject jsonObject = new JSONObject(mCommandContent);
            JSONObject profile = jsonObject.getJSONObject(SCENE_PROFILE);
            String scene_id = jsonObject.getString("scene_id");
            String url = profile.getString("package_url");
            int version = profile.getInt("version");
            String resource_id = profile.getString("resource_id");
            game_id = profile.optInt("game_id");
            String resUnzipDir = FileManager.getGameResDir() + resource_id;
            String resName = resource_id + ".zip";
            String resDownloadPath = FileManager.getGameResDir() + resName;
            // Both derived paths must resolve inside the resource directory. A resource_id such as
            // "../x" resolves outside it, so the command is logged and dropped, and
            // gameResPrepared is never called.
            if (!isInsideDir(FileManager.getGameResDir(), resUnzipDir)
                    || !isInsideDir(FileManager.getGameResDir(), resDownloadPath)) {
                Log.w(TAG, "downloadGameRes: invalid resource_id " + resource_id);
                return;
            }
            // Version check on the existing unpack. Old 3 and new 3 enter the scene without
            // downloading; old 3 and new 4 mark a silent update. If the file lacks "version",
            // getInt throws and the outer catch ends the method.
            File config = new File(resUnzipDir + "/config.json");
            if (config.exists()) {
                String fileContent = FileUtils.readFile2String(config, "UTF-8");
                int oldVersion = new JSONObject(fileContent).getInt("version");
                if (oldVersion == version) {//不升级，直接进入场景
                    context.commandManager.gameResPrepared(scene_id, resource_id);
                    return;
                } else {
                    isUpdate = true;//升级
                }
            }
            // The request's "what" acts as the mode flag for every listener callback: 1 means
            // silent update with no dialog, 0 means first install with a progress dialog.
            DownloadRequest request = IRequest.download(mContext, url).fileName(resName).fileFolder(FileManager.getGameResDir())
                    .what(isUpdate ? 1 : 0);
            downloadListener = new SimpleDownloadListener() {
                // Set when the user cancels from the dialog. Progress and errors are then ignored
                // and gameResPrepared is skipped, but a download that still completes is unzipped.
                private boolean cancelled;

                @Override
                public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                    //静默升级时不显示进度
                    if (what != 1) {
                        // A resumed transfer reuses the existing dialog. Otherwise a new dialog
                        // replaces the field and is wired for cancel and restart.
                        if (isResume && progressDialog != null) {
                            progressDialog.resume();
                        } else {
                            progressDialog = new DownloadProgressDialog();
                            progressDialog.show(getFragmentManager(), "DownloadProgressDialog");
                            progressDialog.setOnActionListener(new DownloadProgressDialog.OnActionListener() {
                                @Override
                                public void onCancel() {
                                    cancelled = true;
                                    progressDialog.dismiss();
                                    // Cancelling also leaves the screen through the activity's
                                    // back handling.
                                    context.onBackPressed();
                                }

                                @Override
                                public void onRestart() {
                                    request.execute(downloadListener);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFinish(int what, String filePath) {
                    //静默升级时没有进度框
                    if (what != 1) {
                        // Only the first-install mode created a dialog, so only that mode
                        // dismisses one.
                        progressDialog.dismiss();
                    }

                    try {
                        // The zip is deleted only after a successful unzip. A failed unzip keeps
                        // the zip and reports nothing to the engine.
                        boolean unzipSuccess = ZipUtils.unzipFile(resDownloadPath, resUnzipDir);
                        if (unzipSuccess) {
                            if (!cancelled) {
                                context.commandManager.gameResPrepared(scene_id, resource_id);
                            }
                            FileUtils.deleteFile(resDownloadPath);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(int what, int progress, long fileCount, long speed) {
                    if (what != 1 && !cancelled) {
                        progressDialog.setProgress(progress);
                    }
                }

                @Override
                public void onDownloadError(int what, Exception exception) {
                    if (what != 1 && !cancelled) {
                        progressDialog.onError();
                    }
                }
            };
            request.execute(downloadListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix check. The base gets a
     * trailing separator so a sibling does not match. Example: base /a/games accepts
     * /a/games/x.zip but rejects /a/gamesX and /a/games itself. Any I/O error returns false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * P2P receive observer. Only P2P text messages are handled. An enter-scene event
     * (userControlEvent.event 1) becomes a notification list entry and is not forwarded,
     * red-packet messages are skipped, and everything else goes to receiverTextMsg. Content that
     * is not JSON also reaches receiverTextMsg, whose own parse then fails, so nothing is
     * forwarded.
     */
    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            if (!(imMessages.size() > 0) || imMessages.isEmpty())
                return;
            for (IMMessage msg : imMessages) {
                if (msg.getSessionType() != SessionTypeEnum.P2P)//过滤非个人会话
                    continue;
                MsgTypeEnum msgTypeEnum = msg.getMsgType();
                if (msgTypeEnum == MsgTypeEnum.text) {
                    String content = msg.getContent();
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.has("userControlEvent")) {
                            JSONObject userControlEvent = jsonObject.getJSONObject("userControlEvent");
                            int event = userControlEvent.getInt("event");
                            if (event == 1) {
                                AnnounceListBean.DataBean.ListBean listBean = new AnnounceListBean.DataBean.ListBean();
                                setNotifyBean(listBean, jsonObject);
                                notifyAdapter.addData(listBean);
                                continue;
                            }
                        }
                        if (jsonObject.has("red_bag")) {
                            continue;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    receiverTextMsg(msg);
                }
            }
        }
    };
    /**
     * Returns true when a chat-room message must be dropped. It counts BlacklistIdBean rows whose
     * id equals the sender "id" in the content and keeps the message only when the count is 0.
     * Content that cannot be parsed is dropped.
     */
    private boolean filterMsg(ChatRoomMessage message) {
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            String id = jsonObject.optString("id");
            long count = blacklistIdBeanBox.query().equal(BlacklistIdBean_.__ID_PROPERTY, Long.valueOf(id)).build().count();
            if (count == 0) {
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Chat-room receive observer. It handles text only, drops blocked senders, and turns
     * enter-scene events into notification entries. Non-scene messages and red packets are saved
     * to local history, red packets are kept away from the engine, and every other message is
     * forwarded unchanged as "message_f". Content that is not JSON skips the checks and is still
     * forwarded.
     */
    Observer<List<ChatRoomMessage>> incomingChatRoomMsg = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            if (!(messages.size() > 0) || messages.isEmpty())
                return;

            for (IMMessage msg : messages) {
                MsgTypeEnum msgTypeEnum = msg.getMsgType();
                if (msgTypeEnum == MsgTypeEnum.text) {
                    if (filterMsg((ChatRoomMessage) msg)) {
                        Log.d(TAG, "onEvent: filter" + msg.getContent());
                        continue;
                    }
                    String content = msg.getContent();
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.has("userControlEvent")) {
                            JSONObject userControlEvent = jsonObject.getJSONObject("userControlEvent");
                            int event = userControlEvent.getInt("event");
                            if (event == 1) {
                                AnnounceListBean.DataBean.ListBean listBean = new AnnounceListBean.DataBean.ListBean();
                                setNotifyBean(listBean, jsonObject);
                                notifyAdapter.addData(listBean);
                                continue;
                            }
                        }

                        // The flag defaults to true when absent, so "red_bag" only marks a red
                        // packet on scene messages. A non-scene message that carries red_bag is
                        // saved and still forwarded.
                        boolean is_scene_message = jsonObject.optBoolean("is_scene_message", true);
                        boolean isRedPacket = false;
                        if (is_scene_message) {
                            isRedPacket = jsonObject.has("red_bag");

                        }

                        if (!is_scene_message || isRedPacket) {
                            //非场景消息或红包，收到后保存在本地
                            NIMClient.getService(MsgService.class).saveMessageToLocal(msg, true);
                        }

                        if (isRedPacket) {
                            //红包不发给引擎
                            continue;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    context.commandManager.handlerCommand("message_f", content);
                }
            }
        }
    };

    /**
     * Factory that stores the profile and user in the arguments bundle, so init can read them back
     * even after the fragment is recreated.
     */
    public static ATNewScenarioFragment getInstance(ProfileBean profile,
                                                    UserInfoBean.DataBean
                                                            userInfo) {
        ATNewScenarioFragment fragment = new ATNewScenarioFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_INFO_FLAG, userInfo);
        bundle.putParcelable(SCENE_PROFILE, profile);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void init() {
        context = (ATMainActivity) mContext;

        // Registers every SDK observer at once. registerObserver(false) in onDestroyView removes
        // the same observer instances.
        registerObserver(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            userInfo = arguments.getParcelable(USER_INFO_FLAG);
            profile = arguments.getParcelable(SCENE_PROFILE);
            // Only evaluated when arguments exist. The later code reads profile without checking
            // it, so the fragment depends on being built through getInstance.
            shouldHideEditBtn = profile.getCate() == 2 && profile.getUser_id() != ATMainActivity.sUserId;
        }
        handler = new Handler();
        // Durations are in milliseconds and feed both the progress bar and the stop rules in
        // onInactive and runnable.
        minDuration = 3000;
        maxDuration = 10000;
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        // Turns off the swipe-back gesture for this screen.
        getSwipeBackLayout().setEnableGesture(false);
        return inflater.inflate(R.layout.fragment_atnew_scenario, container,
                false);
    }

    @Override
    public void initView(View view) {
        emojiLayout = (EmojiLayout) view.findViewById(R.id.emoji_layout);
        ivSendMsg = (LinearLayout) view.findViewById(R.id.iv_send_msg);
        ivUndo = (ImageView) view.findViewById(R.id.iv_undo);
        ivHide = (ImageView) view.findViewById(R.id.iv_hide);
        flSceneInfo = view.findViewById(R.id.fl_scene_info);
        ivEdit = (LinearLayout) view.findViewById(R.id.iv_edit);
        ivIndicator = (ImageView) view.findViewById(R.id.iv_indicator);
        slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id
                .sliding_layout);
        // The flag passed to ChatDialog is true when the current user's id equals the scene
        // owner's user id.
        chatDialog = new ChatDialog(mContext, userInfo.getId() == profile.getUser_id
                ());
        inputDialog = new InputDialog(this);
        previewLayout = view.findViewById(R.id.ll_preview);
        ivPreview = (ImageView) view.findViewById(R.id.iv_preview);
        btn = (ScreenCapButton) view.findViewById(R.id.btn_cap);
        progressBar = (ProgressBar) view.findViewById(R.id.cap_progress_bar);
        progressBar.setMax(maxDuration);
        tvUserCount = (TextView) view.findViewById(R.id.tv_user_count);

        sceneAvatar = (ATCircleImageView) view.findViewById
                (R.id.civ_scene_avatar);
        ivFold = (ImageView) view.findViewById(R.id.iv_fold);
        ivFold.setOnClickListener(this);

        notifyLayout = (ConstraintLayout) view.findViewById(R.id.cl_scene_notify);
        // Both sets start as copies of the inflated layout. The fold set only moves
        // guideline_bottom to 62dp converted to pixels: on a density of 3.0 that is 186 px.
        constraintSet = new ConstraintSet();
        constraintSet.clone(notifyLayout);
        constraintSetFold = new ConstraintSet();
        constraintSetFold.clone(notifyLayout);
        constraintSetFold.setGuidelineBegin(R.id.guideline_bottom,(int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 62, getContext().getResources().getDisplayMetrics()));

        listNotify = (RecyclerView) view.findViewById(R.id.list_notify);
        listNotify.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is keyed by the scene id and the team's tid, and it is handed ivFold as its
        // control view. ivFold starts GONE.
        notifyAdapter = new InSceneNotifyAdapter(getContext(), listNotify, String.valueOf(profile.getId()), profile.getTeam().getTid());
        notifyAdapter.setControlView(ivFold);
        listNotify.setAdapter(notifyAdapter);
        notifyAdapter.setOnNotifyClickListener(onNotifyClickListener);
        ivFold.setVisibility(View.GONE);
        // Registering here lets onNotificationReceived and the sticky onCallButtonSetting run. A
        // sticky UIBean posted earlier is delivered during this call, after the buttons already
        // exist. onDestroyView unregisters.
        EventBus.getDefault().register(this);


        // Private scenes (cate 1) hide the member count; all other categories show it.
        if (profile != null && profile.getCate() == 1) {
            tvUserCount.setVisibility(View.GONE);
        } else {
            tvUserCount.setVisibility(View.VISIBLE);
        }
    }

    private ImageView ivFold;


    /**
     * Appends a notification only when the event's sceneId equals this scene's id as a string.
     * Events for other scenes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationReceived(EventNotificationReceived event) {
        if (String.valueOf(profile.getId()).equals(event.sceneId)) {
            notifyAdapter.addData(event.listBean);
        }

    }

    /**
     * Applies the sticky button configuration. Each id in visibleList reveals its button and sets
     * the matching manifest flag; unknown ids are ignored. The edit and message buttons stay
     * INVISIBLE when shouldHideEditBtn is set. Their tags, "tools" and "message", become the
     * "base_p" payload in viewClick. The sticky event is removed at the end so a later
     * registration does not apply it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCallButtonSetting(UIBean uiBean) {
        for (int i = 0; i < uiBean.visibleList.size(); i++) {
            switch (uiBean.visibleList.get(i)) {
                case SETTING_BTN:
                    flSceneInfo.setVisibility(View.VISIBLE);
                    manifestShowSetting = true;
                    break;
                case EDIT_BTN:
                    ivEdit.setVisibility(shouldHideEditBtn ? View.INVISIBLE : View.VISIBLE);
                    ivEdit.setTag("tools");
                    manifestShowEdit = true;
                    break;
                case SEND_MSG:
                    ivSendMsg.setVisibility(shouldHideEditBtn ? View.INVISIBLE : View.VISIBLE);
                    ivSendMsg.setTag("message");
                    manifestShowMsg = true;
                    break;
                case CAP_SCREEN:
                    showCapBtn = true;
                    btn.setVisibility(View.VISIBLE);
                    manifestShowCap = true;
                    break;
                default:
                    break;
            }
        }
        if (uiBean.isExtra) {
            List<UIBean.SelectorPath> selectorPathList = uiBean
                    .selectorPathList;
            if (selectorPathList != null && selectorPathList.size() > 0) {
            }
        }
        EventBus.getDefault().removeStickyEvent(UIBean.class);
    }

    /**
     * Wires all click, slide and input listeners. It must run after initView because every target
     * view is created there.
     */
    @Override
    protected void initListener() {
        slidingLayout.addPanelSlideListener(slideListener);
        slidingLayout.setFadeOnClickListener(this);
        ivSendMsg.setOnClickListener(this);
        ivUndo.setOnClickListener(this);
        ivHide.setOnClickListener(this);
        ivEdit.setOnClickListener(this);
        flSceneInfo.setOnClickListener(this);
        emojiLayout.setInputPanelListener(inputPanelListener);
        ivUndo.setOnLongClickListener(onLongClickListener);
        chatDialog.setOnSceneMessageClickListener(onSceneMessageClickListener);
        inputDialog.setOnInputComplete(onInputComplete);
        previewLayout.setOnClickListener(this);
        btn.setOnActiveListener(new ScreenCapButton.OnActiveListener() {
            @Override
            public void onActive() {
                startCap();
            }

            @Override
            public void onInactive() {
                endCap();
                // Elapsed time is measured after recording stops. A release at 2500 ms deletes the
                // file with a toast, while a release at 3000 ms or later scans and previews it.
                // When isStop is true neither branch runs and the file stays unscanned.
                duration = System.currentTimeMillis() - startTime;
                if (!isStop) {
                    if (duration >= minDuration) {
                        notifyInsert();
                    } else {
                        com.quaveren.ata.utils.FileUtils.deleteFile(outputPath);
                        Toast.makeText(context, "录制时长小于3秒将不会保存", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the engine callback each time the fragment resumes, so engine requests are
        // handled while it is visible.
        context.commandManager.registerCommand(commandCallbackAdapter);
    }

    private void hidePreview() {
        previewLayout.setVisibility(View.GONE);
    }

    /**
     * The view changes are posted to the handler created in init, so they run on that thread even
     * when the scan callback arrives on another one. The preview hides itself 5000 ms later, and
     * disk caching is skipped so each new recording's thumbnail is read fresh.
     */
    private void showPreview(final Uri uri) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                previewLayout.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivPreview);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hidePreview();
            }
        }, 5000);
    }

    /**
     * Asks the media scanner to index the saved recording, then previews it using the content Uri
     * that the scan returns.
     */
    private void notifyInsert() {
        MediaScannerConnection.scanFile
                (getContext(), new
                                String[]{outputPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri
                                    uri) {
                                showPreview(uri);

                            }

                        });
    }

    /**
     * Resets the timer and starts the 30 ms ticker before anything else, so the progress bar
     * counts from zero. The output file name is built from the current date under the video
     * directory. The watermark is set before startRecord so it applies to this recording.
     */
    private void startCap() {
        duration = 0;
        startTime = System.currentTimeMillis();
        handler.post(runnable);
        hidePreview();
        ((ATMainActivity) getActivity()).hideTabLayout(true);
        flSceneInfo.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        outputPath = FileManager.getVideoSaveDir() + "ata" +
                TimeFormatter.formatForVideo(new Date
                        ()) + ".mp4";
        ((ATMainActivity) getActivity()).mVideoProcessor.setWatermarkFile(FileManager.getATAFileDir() + "genericFile/watermark" +
                ".png");
        ((ATMainActivity) getActivity()).mVideoProcessor.startRecord(outputPath);
        notifyLayout.setVisibility(View.GONE);
    }

    /**
     * Stops the ticker first so it cannot call performClick after recording has ended. It then
     * restores the UI that startCap hid and stops the recorder.
     */
    private void endCap() {
        handler.removeCallbacks(runnable);
        progressBar.setVisibility(View.GONE);
        flSceneInfo.setVisibility(View.VISIBLE);
        ((ATMainActivity) getActivity()).hideTabLayout(false);
        ((ATMainActivity) getActivity()).mVideoProcessor.stopRecord();
        notifyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ticks every 30 ms, writing elapsed milliseconds into the progress bar. Once elapsed reaches
     * maxDuration it clicks the record button, which ends recording through the same button path
     * that onStop uses; for example it stops at about the 10000 ms tick.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            duration = System.currentTimeMillis() - startTime;
            progressBar.setProgress((int) duration);
            if (duration < maxDuration) {
                handler.postDelayed(this, 30);
            } else {
                btn.performClick();
            }
        }
    };
    /**
     * Returns text finished in InputDialog to the engine as a "module_c" command, after adding the
     * scene and user ids.
     */
    private InputDialog.OnInputComplete onInputComplete = new
            InputDialog.OnInputComplete() {
                @Override
                public void onInputComplete(JSONObject text) {
                    ATNewScenarioFragment.this.context.commandManager
                            .handlerCommand("module_c",
                                    createStickerText
                                            (text));
                }
            };


    /**
     * Adds scene_id and user_id as strings to the caller's object in place, then serialises it. It
     * returns null if a put fails.
     */
    private String createStickerText(JSONObject text) {
        String result = null;
        try {
            text.put("scene_id", String.valueOf(profile.getId()));
            text.put("user_id", String.valueOf(userInfo.getUser_id()));
            result = text.toString();
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * Clips the picture using the given rotation into the temp directory, then wraps the clipped
     * path as {command 0, type 3, data:{image_url}} with the common scene and user ids.
     */
    private String getImageJsonData(String path, int degree) {
        String compressPath = ImageUtils.clipByWithAndHeight
                (path, degree, FileManager
                        .getTempDir());
        String result = null;
        try {
            JSONObject jsonObject = getBasePanelJsonData(0, 3);
            JSONObject data = new JSONObject();
            data.put("image_url", compressPath);
            jsonObject.put("data", data);
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Line-brush command: command 2, type 1, with data holding brush_width, brush_type and
     * brush_color as a four-element array copied from getColor()[0..3]. It returns null if
     * building fails.
     */
    private String createColorData(InputPanelBean
                                           inputPanelBean) {
        String result = null;
        try {
            JSONObject jsonObject = getBasePanelJsonData(2, 1);

            JSONObject data = new JSONObject();
            JSONArray color = new JSONArray();
            color.put(0, inputPanelBean.getColor()[0]);
            color.put(1, inputPanelBean.getColor()[1]);
            color.put(2, inputPanelBean.getColor()[2]);
            color.put(3, inputPanelBean.getColor()
                    [3]);
            data.put("brush_width", inputPanelBean.getPaintWidth());
            data.put("brush_color", color);
            data.put("brush_type", inputPanelBean.getBrushType());
            jsonObject.put("data", data);
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Texture-brush command: empty bundle and item ids, type 1, command 2, with data holding
     * brush_path and brush_width. Unlike createColorData it carries no scene or user id.
     */
    private String createTextureJson(InputPanelBean
                                             inputPanelBean) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bundle_id", "");
            jsonObject.put("item_id", "");
            jsonObject.put("type", 1);
            jsonObject.put("command", 2);
            JSONObject data = new JSONObject();
            data.put("brush_path", inputPanelBean.getBrushPath());
            data.put("brush_width", inputPanelBean.getPaintWidth());
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Snippet or sticker placement command: command 0 with the given type, bundle and item ids,
     * and data.path pointing at the directory that holds the item.
     */
    private String createToolsJson(int type, String bundleId, StickerConfig
            .ItemsBean itemsBean) {
        String result = null;
        try {
            JSONObject jsonObject = getBasePanelJsonData(0, type);
            JSONObject data = new JSONObject();
            data.put("path", getToolsItemPath(type, bundleId, itemsBean));
            jsonObject.put("data", data);
            jsonObject.put("bundle_id", bundleId);
            jsonObject.put("item_id", itemsBean.getItem_id());
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Drops the last segment of the item path and prefixes the bundle directory: the snippet
     * directory for type 0, the sticker directory otherwise. Example: "a/b/c.png" in bundle "k"
     * becomes getSnippetDir()+"k/a/b". A path with no "/" is kept as it is.
     */
    private String getToolsItemPath(int type, String bundleId, StickerConfig
            .ItemsBean itemsBean) {
        String[] split = itemsBean.getPath().split("/");
        String replace = itemsBean.getPath().replace("/" + split[split.length
                - 1], "");
        String path;
        if (type == 0) {
            path = FileManager.getSnippetDir() + bundleId + "/" + replace;
        } else {
            path = FileManager.getStickerDir() + bundleId + "/" + replace;

        }
        return path;
    }

    /**
     * Common header for panel commands. scene_id and user_id are sent as strings and command and
     * type as integers; callers add data and ids afterwards.
     */
    private JSONObject getBasePanelJsonData(int command, int
            type) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("scene_id", String.valueOf(profile.getId()));
        jsonObject.put("user_id", String.valueOf(userInfo.getUser_id()));
        jsonObject.put("command", command);
        jsonObject.put("type", type);
        return jsonObject;
    }

    /**
     * Bridges the emoji/tool panel to the sliding layout and the engine. Hide collapses the panel
     * and close hides it; the HIDDEN state then restores the normal layout through slideListener.
     */
    private InputPanelListener inputPanelListener = new InputPanelListener() {
        @Override
        public void onInputPanelHide() {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState
                    .COLLAPSED);
        }

        @Override
        public void onInputPanelClose() {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }

        @Override
        public void onPanelTabSelected(int index) {
            context.commandManager.handlerCommand("module_i", String.valueOf(index));
        }

        @Override
        public void onSnippetSelected(int type, String bundleId, StickerConfig
                .ItemsBean itemsBean) {
            context.commandManager.handlerCommand("module_c", createToolsJson(type,
                    bundleId, itemsBean));
        }

        @Override
        public void onColorSelector(InputPanelBean inputPanelBean) {
            // Line brushes send colour data; every other brush type sends texture data.
            if (inputPanelBean.getBrushType() == InputPagerAdapter
                    .BRUSH_TYPE_LINE) {
                context.commandManager.handlerCommand("module_c", createColorData(inputPanelBean));
            } else {
                context.commandManager.handlerCommand("module_c", createTextureJson
                        (inputPanelBean));
            }

        }

        @Override
        public void onPictureSelector(String path, int degree) {
            context.commandManager.handlerCommand("module_c", getImageJsonData
                    (path, degree));
        }
    };


    /**
     * Reacts to panel states. EXPANDED hides the indicator and reports the current tab after
     * remapping. COLLAPSED shows the indicator. HIDDEN sends "module_i" with 5 and restores the
     * normal layout.
     */
    private SlidingUpPanelLayout.PanelSlideListener slideListener = new
            SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {

                }

                @Override
                public void onPanelStateChanged(View panel,
                                                SlidingUpPanelLayout.PanelState previousState,
                                                SlidingUpPanelLayout.PanelState newState) {
                    if (newState == SlidingUpPanelLayout.PanelState
                            .EXPANDED) {
                        updateIndicator(false);
                        int currentItem = emojiLayout.getCurrentItem();
                        inputPanelListener.onPanelTabSelected(transformCurrentPosition
                                (currentItem));
                    } else if (newState == SlidingUpPanelLayout.PanelState
                            .COLLAPSED) {
                        updateIndicator(true);
                    } else if (newState == SlidingUpPanelLayout.PanelState
                            .HIDDEN) {
                        context.commandManager.handlerCommand("module_i", String
                                .valueOf(5));
                        updateIndicator(false);
                        switchEditLayout(false);
                    }
                }
            };


    /**
     * Maps the panel pager position to the tab number the engine expects: 0→0, 1→2, 2→3, 3→1. Any
     * other value passes through unchanged.
     */
    private int transformCurrentPosition(int currentItem) {
        switch (currentItem) {
            case 0:
                currentItem = 0;
                break;
            case 1:
                currentItem = 2;
                break;
            case 2:
                currentItem = 3;
                break;
            case 3:
                currentItem = 1;
                break;
            default:
                break;
        }
        return currentItem;
    }

    /**
     * The hide button and the drag indicator share one visibility; INVISIBLE keeps their layout
     * space.
     */
    private void updateIndicator(boolean isShow) {
        ivHide.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        ivIndicator.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Builds the {"messageid","success"} payload used for "message_g". It returns an empty string
     * if building fails.
     */
    private String sendMsgStatus(String uuid, boolean isSuccess) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("messageid", uuid);
            jsonObject.put("success", isSuccess);
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reports the decision made by the last onBackPressed. It starts true, so the first back press
     * always reaches this fragment.
     */
    @Override
    public boolean interceptBackPressed() {
        return isInterceptBackPressed;
    }

    boolean isInterceptBackPressed = true;

    /**
     * While the edit panel is open, back only closes it and stays intercepted. Once the panel is
     * hidden, the fragment stops intercepting and defers to the base handling.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = true;
        if (slidingLayout.getPanelState() != SlidingUpPanelLayout
                .PanelState.HIDDEN) {
            // 面板未关闭，则关闭面板
            switchEditLayout(false);
            isInterceptBackPressed = true;
        } else {
            isInterceptBackPressed = false;
            result = super.onBackPressed();
        }
        return result;
    }

    /**
     * Builds the common envelope for every message sent to the engine or the IM service. It holds
     * the type and content, the position from the profile's geo coordinate [0],[1], sender
     * details, team_id as sessionid, the message uuid, a time in seconds, and the three direction
     * values from ATAJNIInterface.
     */
    private JSONObject parserMsg(IMMessage content, int type, boolean isSceneMgs) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray pos = new JSONArray();
        pos.put(0, profile.getGeo_coordinate().get(0));
        pos.put(1, profile.getGeo_coordinate().get(1));
        jsonObject.put("type", type);
        jsonObject.put("content", content.getContent());
        jsonObject.put("position", pos);
        jsonObject.put("name", userInfo.getNickname());
        jsonObject.put("livetime", SplashActivity.chat_msg_show_duration);
        jsonObject.put("id", String.valueOf(userInfo.getId()));
        jsonObject.put("gender", userInfo.getSex());
        jsonObject.put("sessionid", profile.getTeam_id());
        jsonObject.put("messageid", content.getUuid());
        jsonObject.put("avatar", userInfo.getHead_img());
        jsonObject.put("is_scene_message", isSceneMgs);
        // getTime is in milliseconds and is written with the pattern "#.000" as seconds. 12345
        // gives "12.345", while 500 gives ".500" because "#" drops a leading zero. setNotifyBean
        // reverses this conversion.
        double time = content.getTime();
        DecimalFormat decimalFormat = new DecimalFormat("#.000");
        double dTime = time / 1000;
        String format = decimalFormat.format(dTime);
        jsonObject.put("time", format);
        jsonObject.put("userLevel", userInfo.getLevel());
        JSONArray direction = new JSONArray();
        direction.put(0, ATAJNIInterface.getDirection()[0]);
        direction.put(1, ATAJNIInterface.getDirection()[1]);
        direction.put(2, ATAJNIInterface.getDirection()[2]);
        jsonObject.put("direction", direction);
        return jsonObject;

    }

    /**
     * Loads the header, then chooses the session. The resulting MessageContainer and IMChatManager
     * are shared by InputPanel and all send paths. It then opens the blacklist store, requests the
     * first page of announcements, and possibly announces the user's entry.
     */
    @Override
    protected void initData() {
        // Private scenes show the other member's avatar fetched by id; other scenes show the scene
        // icon and member count.
        if (profile != null && profile.getCate() == 1) {
            loadUserHeadImg(getFUserId());
        } else {
            GlideImageLoader.loadImage(getContext(), profile.getIcon_url(), sceneAvatar);
            tvUserCount.setText(profile.getUser_no() + "人");
        }

        MessageContainer messageContainer;
        // Categories other than 0 and 2 use a P2P session with the other member named in team_id.
        // Categories 0 and 2 use the chat room keyed by the team's tid and enter it.
        if (profile.getCate() != 0 && profile.getCate() != 2) {
            //p2p

            mSessionType = SessionTypeEnum.P2P;
            String account = getFUserId();
            NIMManager.getInstance().setSession(account, SessionTypeEnum.P2P);

            messageContainer = new MessageContainer(mContext, account, SessionTypeEnum
                    .P2P, this, true, requestCallback);
            imChatManager = new IMChatManager(messageContainer.account,
                    messageContainer
                            .sessionType, messageContainer.isPrivate,
                    messageContainer.requestCallback);
        } else {
            mSessionType = SessionTypeEnum.ChatRoom;
            //聊天室
            NIMManager.getInstance().setSession(profile.getTeam().getTid(), SessionTypeEnum
                    .ChatRoom);
            messageContainer = new MessageContainer(mContext, String.valueOf(profile
                    .getTeam().getTid()), SessionTypeEnum.ChatRoom, this, false,
                    requestCallback);
            imChatManager = new IMChatManager(messageContainer.account,
                    messageContainer
                            .sessionType, messageContainer.isPrivate,
                    messageContainer.requestCallback);
            enterChatRoom(profile);
        }

        inputPanel = new InputPanel(messageContainer, imChatManager);
        blacklistIdBeanBox = MyApplication.getBoxStore().boxFor(BlacklistIdBean.class);
        requestAnnouncement("");

        // The enter-scene message is throttled per user and scene. A preferences file named after
        // the user id stores the last send time under the scene id, and a new message goes out
        // only when more than 300000 ms (five minutes) have passed. The first visit reads 0, so it
        // always sends.
        SharedPreferences sp = getContext().getSharedPreferences(userInfo.getId()+"_enter_scene_time", 0);
        long lastTime = sp.getLong(String.valueOf(profile.getId()), 0);
        long currentTime = System.currentTimeMillis();
        if(currentTime-lastTime > SEND_ENTER_MSG_INTERVAL){
            sendEnterSceneMsg();
            sp.edit().putLong(String.valueOf(profile.getId()), currentTime).apply();
        }
    }

    /**
     * Fetches the given user's profile and shows its head image as the scene avatar when errno is
     * 0. Other replies leave the avatar unchanged.
     */
    private void loadUserHeadImg(String fUserId) {
        IRequest.post(getContext(), ATConstants.getUserInfo)
                .params("user_id", fUserId)
                .execute(new AbstractResponse<UserInfoBean>() {
                    @Override
                    public void onSuccess(UserInfoBean result) {
                        if(result.getErrno() == 0){
                            GlideImageLoader.loadImage(getContext(),result.getData().getHead_img(),sceneAvatar);
                        }
                    }
                });
    }

    /**
     * Instance constant in milliseconds. It is set at construction, so initData can read it even
     * though it is declared below that method.
     */
    private final int SEND_ENTER_MSG_INTERVAL = 300000;
    /**
     * Sends an empty scene message marked with userControlEvent event 1, the marker that both
     * receive observers turn into "进入了场景" list entries. In a chat room the copy saved locally is
     * then removed from local history before the send.
     */
    private void sendEnterSceneMsg() {
        try {
            IMMessage message = NIMManager.getInstance().createTextMessage("");
            JSONObject msg = parserMsg(message, 0, true);
            JSONObject userControlEvent = new JSONObject().put("event", 1);//进入场景事件
            msg.put("userControlEvent", userControlEvent);
            message.setContent(msg.toString());
            addSceneMsgConfig(message);
            if (mSessionType == SessionTypeEnum.ChatRoom) {
                saveSendChatRoomMsg(message);
                NIMClient.getService(MsgService.class).deleteChattingHistory(message);
            }
            NIMManager.getInstance().sendMessage(message, null);
        }catch(JSONException e){
            e.printStackTrace();
        }

    }
    /**
     * Marks a message so the IM service neither persists it, counts it as unread, keeps it in
     * history nor pushes it.
     */
    private void addSceneMsgConfig(IMMessage msg){
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePersist = false;
        config.enableUnreadCount = false;
        config.enableHistory = false;
        config.enablePush = false;
        msg.setConfig(config);
    }

    /**
     * Loads scene announcements for the given nextid; an empty string requests the first page. On
     * errno 0 the list is parsed with a String converter and appended to the notification list.
     * Other replies and parse errors are ignored.
     */
    private void requestAnnouncement(String next) {
        IRequest.post(getContext(), ATConstants.SCENE_ANNOUNCE_LIST)
                .params("scene_id", String.valueOf(profile.getId()))
                .params("nextid", next)
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            int errno = new JSONObject(result).optInt("errno");
                            if (errno == 0) {
                                Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(String.class, new AnnounceListBean.StringConverter())
                                        .create();
                                AnnounceListBean announceListBean = gson.fromJson(result, AnnounceListBean.class);
                                notifyAdapter.addData(announceListBean.getData().getList());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Enters the chat room by tid and keeps the future. The success and failure callbacks are
     * empty, and exceptions are only logged, using their cause when one exists.
     */
    private void enterChatRoom(ProfileBean profile) {
        RequestCallback<EnterChatRoomResultData> requestCallback = new RequestCallback<EnterChatRoomResultData>() {
            @Override
            public void onSuccess(EnterChatRoomResultData enterChatRoomResultData) {


            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {
                LogUtil.d("%s", throwable.getCause() != null ? throwable.getCause().toString() : throwable.toString());
            }
        };
        EnterChatRoomData enterChatRoomData = new EnterChatRoomData(String
                .valueOf(profile.getTeam().getTid()));
        chatRoomEx = NIMClient.getService
                (ChatRoomService
                        .class).enterChatRoomEx(enterChatRoomData, 1);
        chatRoomEx.setCallback(requestCallback);
    }

    /**
     * Detaches the engine observers through commandManager before calling through to the base
     * class.
     */
    @Override
    public void onDetach() {

        context.commandManager.registerObserver(false);
        context.commandManager.onDetach();
        super.onDetach();
    }

    /**
     * Undoes the EventBus and SDK registrations made in initView and init.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        registerObserver(false);
        super.onDestroyView();
    }

    /**
     * Forwards P2P text to the engine. Null content becomes "", which fails to parse, so null or
     * non-JSON content sends nothing. Valid JSON is re-serialised before forwarding.
     */
    private void receiverTextMsg(IMMessage imMessage) {
        String content = imMessage.getContent();
        try {
            if (content == null) {
                content = "";
            }
            JSONObject contentObj = new JSONObject(content);
            context.commandManager.handlerCommand("message_f", contentObj.toString
                    ());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Engine-to-UI callbacks, registered in onResume. Each method runs an engine request against
     * this screen.
     */
    private CommandCallbackAdapter commandCallbackAdapter = new
            CommandCallbackAdapter() {
                @Override
                public void commonCallback() {
                    startSceneAnnounce();
                }

                @Override
                public void onScriptCallChangeBtn(int commandId, int changeState, JSONObject integerJSONObject) {
                    // changeState 0 hides a button, 1 shows it only if the UIBean enabled it, and
                    // 2 answers the script with whether the button is not VISIBLE. SETTING_BTN is
                    // ignored in every case, so a query for it or for an unknown id reports false.
                    switch (changeState) {
                        case 0://hide
                            switch (commandId) {
                                case SETTING_BTN:
                                    break;
                                case EDIT_BTN:
                                    ivEdit.setVisibility(View.INVISIBLE);
                                    break;
                                case SEND_MSG:
                                    ivSendMsg.setVisibility(View.INVISIBLE);
                                    break;
                                case CAP_SCREEN:
                                    btn.setVisibility(View.INVISIBLE);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1://show
                            switch (commandId) {
                                case SETTING_BTN:

                                    break;
                                case EDIT_BTN:
                                    if (manifestShowEdit) {
                                        ivEdit.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case SEND_MSG:
                                    if (manifestShowMsg) {
                                        ivSendMsg.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case CAP_SCREEN:
                                    if (manifestShowCap) {
                                        btn.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            boolean isHidden = false;
                            switch (commandId) {
                                case SETTING_BTN:
                                    break;
                                case EDIT_BTN:
                                    isHidden = ivEdit.getVisibility() != View.VISIBLE;
                                    break;
                                case SEND_MSG:
                                    isHidden = ivSendMsg.getVisibility() != View.VISIBLE;
                                    break;
                                case CAP_SCREEN:
                                    isHidden = btn.getVisibility() != View.VISIBLE;
                                    break;
                                default:
                                    break;
                            }
                            context.commandManager.notifyScriptSearchBtnResult
                                    (isHidden, integerJSONObject);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void updateUndo(boolean nextEnable) {
                    ivUndo.setVisibility(nextEnable ? View.VISIBLE : View
                            .INVISIBLE);
                }

                @Override
                public void updateStickerContent(JSONObject jsonObject) {
                    // Collapses an expanded panel before opening the text dialog, then keeps the
                    // sticker JSON for a later image result.
                    if (slidingLayout.getPanelState() == SlidingUpPanelLayout
                            .PanelState.EXPANDED) {
                        slidingLayout.setPanelState(SlidingUpPanelLayout
                                .PanelState.COLLAPSED);
                    }
                    textJson = jsonObject;
                    inputDialog.showInputDialog(textJson);
                }

                // "base_q" reports ivEdit's bounds as "base_r", and "base_s" reports ivSendMsg's
                // as "base_t". Other names are ignored.
                @Override
                public void viewLocation(String commandName) {
                    if (commandName.equals("base_q")) {
                        viewLocationInfo(ivEdit, "base_r");
                    } else if (commandName.equals("base_s")) {
                        viewLocationInfo(ivSendMsg, "base_t");
                    }
                }

                // The engine's text is placed first so that parserMsg copies it into the
                // envelope's "content"; the message then carries the whole envelope and is sent
                // with scene settings.
                @Override
                public void sendSceneMessage(String mCommandContent) {
                    imMessage = imChatManager.createTextMessage();
                    try {
                        imMessage.setContent
                                (mCommandContent);
                        JSONObject jsonObject = parserMsg(imMessage, 0, true);
                        imMessage.setContent
                                (jsonObject.toString());
                        addSceneMsgConfig(imMessage);
                        imChatManager.sendMessage(imMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Only "message_a" is handled. Type 3 and 2 open the input panel in that mode, 1
                // starts a friend request, 6 opens the card of "toid", and other types do nothing.
                @Override
                public void commonCallback(String type, Object obj) {
                    if (type.equals("message_a")) {
                        JSONObject object = (JSONObject) obj;
                        int msgType = object.optInt("type");

                        if (msgType == 3) {
                            inputPanel.show(3, object);
                        } else if (msgType == 2) {
                            inputPanel.show(2, object);
                        } else if (msgType == 1) {
                            pushAndFriend(object);
                        } else if (msgType == 6) {
                            String toid = object.optString("toid");
                            chatDialog.getUserInfo(toid);
                            chatDialog.showDialog();
                        }
                    }
                }

                // The engine shows the emoji before the network send, so it appears even if
                // sending fails. The push text is the emoji's display name, and chat-room copies
                // are saved locally.
                @Override
                public boolean onSendEmoji(String emojiMsg) {
                    try {
                        JSONObject jsonObject = new JSONObject(emojiMsg);
                        IMMessage message = NIMManager.getInstance().createTextMessage("");
                        NIMManager.getInstance().appendNimMsgInfo(jsonObject, message);
                        message.setContent(jsonObject.toString());
                        context.commandManager.handlerCommand("message_f", message.getContent());
                        String displayName = CustomEmojiManager.getInstance().getDisplayName(jsonObject.getString("content"));
                        message.setPushContent(displayName);
                        imChatManager.sendMessage(message);
                        if (mSessionType == SessionTypeEnum.ChatRoom) {
                            saveSendChatRoomMsg(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // Without "redpack_id" this opens the send dialog and hides the record button
                // until it is dismissed. With one, the packet is wrapped under "red_bag" in a
                // scene envelope with the push text "[红包]" plus its wishing, which receivers store
                // locally and keep away from their engine.
                @Override
                public void onShowRedPack(String redPackInfo) {

                    try {
                        JSONObject jsonObject = new JSONObject(redPackInfo);
                        if (!jsonObject.has("redpack_id")) {
                            //弹出红包界面
                            String packet_type = jsonObject.optString("packet_type");
                            SendSceneHbDialog sendSceneHbDialog = new SendSceneHbDialog(ScreenUtils.calculatePlaneWidthAndHeight(mContext), packet_type);
                            sendSceneHbDialog.setSceneHbDialogDismissListener(new SendSceneHbDialog.SceneHbDialogDismissListener() {
                                @Override
                                public void dismiss() {
                                    btn.setVisibility(View.VISIBLE);
                                }
                            });
                            sendSceneHbDialog.show(getFragmentManager(), "sendSceneHbDialog");
                            //隐藏录屏按钮
                            btn.setVisibility(View.INVISIBLE);

                        } else {
                            IMMessage msg = imChatManager.createTextMessage();
                            JSONObject msgJSON = parserMsg(msg, 0, true);
                            msgJSON.put("red_bag", jsonObject);
                            msg.setContent(msgJSON.toString());
                            msg.setPushContent("[红包]" + jsonObject.optString("wishing"));
                            imChatManager.sendMessage(msg);
                            if (mSessionType == SessionTypeEnum.ChatRoom) {
                                saveSendChatRoomMsg(msg);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Opens the packet dialog themed by the packet's theme_id. The engine is told to
                // remove the packet whether opening succeeds or fails.
                @Override
                public void onTapRedPack(String jsonInfo) {
                    OpenSceneRedPackBean
                            redPackBean = new Gson().fromJson(jsonInfo, OpenSceneRedPackBean.class);

                    OpenRedPacketDialog openRedPacketDialog = new OpenRedPacketDialog(ScreenUtils.calculatePlaneWidthAndHeight(context)
                            , null, null, redPackBean.redpack.theme_id + "");
                    openRedPacketDialog.setupWithRedPackBean(redPackBean, String.valueOf(profile.getId()));
                    openRedPacketDialog.setOnOpenListener(new OpenRedPacketDialog.OnOpenListener() {
                        @Override
                        public void onSuccess(String redPackId) {
                            notifyEngineDeleteRedPack(redPackId, String.valueOf(profile.getId()));
                        }

                        @Override
                        public void onFailed(String redPackId) {
                            notifyEngineDeleteRedPack(redPackId, String.valueOf(profile.getId()));

                        }
                    });
                    openRedPacketDialog.show(getFragmentManager(), "OpenRedPacketDialog");
                }

                // Dismisses the send dialog if it is showing, then tells the engine with
                // "plane_h".
                @Override
                public void hidePlane() {
                        Fragment fragment = getFragmentManager().findFragmentByTag("sendSceneHbDialog");
                    if (fragment != null) {
                        DialogFragment sendSceneHbDialog = (DialogFragment) fragment;
                        sendSceneHbDialog.dismiss();
                    }
                    context.commandManager.handlerCommand("plane_h", "{}");
                }

                // Copies every key of the engine's JSON over the standard envelope, so engine
                // values replace defaults such as type or content. The engine also gets "base_aa"
                // with the same JSON plus the tid as sessionid, is_scene_message true and the
                // message uuid, before the message is sent with scene settings.
                @Override
                public boolean sendYxMsg(String mCommandContent) {
                    try {
                        JSONObject jsonObject = new JSONObject(mCommandContent);
                        IMMessage imMessage = NIMManager.getInstance().createTextMessage("");
                        JSONObject msg = parserMsg(imMessage, 0, true);

                        @SuppressWarnings("unchecked")
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            msg.putOpt(key, jsonObject.get(key));
                        }
                        imMessage.setContent(msg.toString());
                        jsonObject.put("sessionid", profile.getTeam().getTid())
                                .put("is_scene_message", true)
                                .put("messageid", imMessage.getUuid());
                        context.commandManager.notifyEventNeedSceneHandle("base_aa", jsonObject.toString());
                        addSceneMsgConfig(imMessage);
                        ATNewScenarioFragment.this.imMessage = imMessage;
                        NIMManager.getInstance().sendMessage(imMessage, requestCallback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // Returns the entered text with true on confirm, or "" with false on cancel, each
                // tagged with the widget id. The defaults are applied after show.
                @Override
                public void showTextWidget(String title, int maxNum, String hint, String widgetId) {
                    ConfirmInputDialog confirmInputDialog = new ConfirmInputDialog(getContext());
                    confirmInputDialog.setConfirmInputListener(new ConfirmInputDialog.ConfirmInputListener() {
                        @Override
                        public void confirmInput(String content, String widgetId) {
                            context.commandManager.getTextFromInputDialog(content, widgetId, true);
                        }

                        @Override
                        public void onCancel(String widgetId) {
                            context.commandManager.getTextFromInputDialog("", widgetId, false);
                        }
                    });
                    confirmInputDialog.show();
                    confirmInputDialog.setDefaultValue(title, maxNum, hint, widgetId);
                }

                // Returns the chosen place's name, longitude and latitude to the engine.
                @Override
                public void showMapWidget() {
                    AddressSearchDialog addressSearchDialog = new AddressSearchDialog();
                    addressSearchDialog.showDialog(getChildFragmentManager(), "", new AddressSearchDialog.OnChooseAddressListener() {
                        @Override
                        public void onChooseAddress(double lon, double lat, String name) {
                            context.commandManager.getLocationFromDialog(name, lon, lat);
                        }
                    });
                }

                // Takes one location fix without UI and returns its POI name and coordinates to
                // the engine.
                @Override
                public void getLocationNoUI() {
                    ATLocationUtils.getCurrentLocationOnce(new ATLocationUtils.LocationResult() {
                        @Override
                        public void locationResult(AMapLocation aMapLocation, boolean isRefresh) {
                            context.commandManager.getLocationFromDialog(aMapLocation.getPoiName(), aMapLocation.getLongitude(), aMapLocation.getLatitude());
                        }
                    });
                }

                // Shows the invite dialog for this scene. A successful invite returns 1 with the
                // friend's id, name and avatar; a dismissal returns 0.
                @Override
                public void gameInviteFriend(int game_id) {
                    //弹出邀请界面
                    InvitedFriendDialog invitedFriendDialog = new InvitedFriendDialog();
                    invitedFriendDialog.showDialog(getFragmentManager(), "InvitedFriendDialog", String.valueOf(profile.getId()), String.valueOf(ATNewScenarioFragment.this.game_id), new InvitedFriendDialog.InvitedFriendResultCallback() {
                        @Override
                        public void intvitedSuccess(String id, String name, String head_img) {
                            invitedFriendDialog.isInvited = true;
                            invitedFriendDialog.dismiss();
                            context.commandManager.getInvitedInfo(1, id, name, head_img);
                        }

                        @Override
                        public void dialogDissmiss() {
                            context.commandManager.getInvitedInfo(0, null);
                        }
                    });
                }

                // Creates the loading dialog on first use and reuses it. Hiding only dismisses
                // when it is showing.
                @Override
                public void showLoadingUI(boolean isShow) {
                    if (dialogLoadingAnim == null) {
                        dialogLoadingAnim = new DialogLoadingAnim(mContext);
                    }
                    if (isShow) {
                        dialogLoadingAnim.show();
                    } else {
                        if (dialogLoadingAnim.isShowing()) {
                            dialogLoadingAnim.dismiss();
                        }
                    }
                }

                // Maps the scale to the crop type: "x"→1, "y"→2, "xy"→3, anything else 0. It opens
                // a single-photo cropper whose result returns under CROP_REQUEST.
                @Override
                public void showPhotopicker(String scale, int type_x, int type_y) {
                    int cropType = 0;
                    if ("x".equals(scale)) {
                        cropType = 1;
                    } else if ("y".equals(scale)) {
                        cropType = 2;
                    } else if ("xy".equals(scale)) {
                        cropType = 3;
                    }
                    PhotoPicker.builder()
                            .setShowCamera(false)
                            .setCrop(true)
                            .setPreviewEnabled(false)
                            .setPhotoCount(1)
                            .setCircleCrop(false)
                            .isNew(true)
                            .setCropType(cropType)
                            .setCropColors(R.color.purple_start, R.color.purple_start)
                            .setCropXY(type_x, type_y)
                            .start(getContext(), ATNewScenarioFragment.this, CROP_REQUEST);
                }

                @Override
                public void downloadRes(String jsonInfo) {
                    downloadGameRes(jsonInfo);
                }

                // Builds an alert from the engine's JSON. An empty right_color leaves the colour
                // at 0, and the chosen button is returned as "script_confirm_b" with state 1 for
                // right and 0 for left.
                @Override
                public void showConfirmDialog(String info) {
                    try {
                        JSONObject object = new JSONObject(info);
                        String title = object.optString("title");
                        String description = object.optString("description");
                        int type = object.optInt("type");
                        String left = object.optString("left");
                        String right = object.optString("right");
                        String right_color = object.optString("right_color");
                        int color = 0;
                        if (!TextUtils.isEmpty(right_color)) {
                            color = Color.parseColor(right_color);
                        }
                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder
                                (context)
                                .title(title)
                                .description(description)
                                .type(type)
                                .leftButton(left)
                                .rightButton(right, color)
                                .listener(new AlertDialogBuilder.DialogListener() {
                                    @Override
                                    public void onClick(boolean isRight) {

                                        int state = 0;
                                        if (isRight) {
                                            state = 1;
                                        }
                                        try {
                                            context.commandManager.notifyEventNeedSceneHandle("script_confirm_b", new JSONObject().put("state", state).toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        alertBuilder
                                .build()
                                .show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Opens the page for a result. A cancelled result later makes onActivityResult
                // send "script_web_b".
                @Override
                public void openWebPage(String link) {
                    WebShareActivity.startForResult(ATNewScenarioFragment.this, link, REQUEST_FOR_WEB);
                }
            };

    private static final int REQUEST_FOR_WEB = 75;

    /**
     * Opens the scene announcement screen with the scene's title, id and owner id.
     */
    private void startSceneAnnounce() {
        Intent intent = new Intent();
        intent.setClass(mContext, ATSceneAnnounceActivity.class);
        Bundle args = new Bundle();
        args.putString("scene_title", profile.getTitle());
        args.putString("scene_id", String.valueOf(profile.getId()));
        args.putInt("user_id", profile.getUser_id());
        intent.putExtras(args);
        startActivity(intent);
    }

    private void notifyEngineDeleteRedPack(String rddPackId, String scene_id) {
        String delRedPackJson = createDelRedPackJson(rddPackId, scene_id);
        context.commandManager.handlerCommand("module_c", delRedPackJson);
    }

    /**
     * Removal command for the engine: type 4, command 1, with data holding the packet id and scene
     * id.
     */
    private String createDelRedPackJson(String rddPackId, String scene_id) {
        JSONObject data = new JSONObject();
        try {
            data.put("id", rddPackId);
            data.put("scene_id", scene_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bundle_id", "");
            jsonObject.put("item_id", "");
            jsonObject.put("type", 4);
            jsonObject.put("command", 1);
            jsonObject.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Needs "toid". It opens the add-friend screen with a greeting prefilled from the current
     * user's nickname and starts it from the activity with request code 196.
     */
    private void pushAndFriend(JSONObject object) {
        if (object.has("toid")) {
            String toid = object.optString("toid");
            object.optString("toname");
            Intent intent = new Intent();
            intent.setClass(getContext(), ATAddFriendMessageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", getContext().getString(R.string.greet));
            String userName = ATMainActivity.userInfoBean.getData().getNickname();
            bundle.putString("hint_content", "我是" + userName);
            bundle.putString("f_user_id", toid);
            intent.putExtras(bundle);
            mContext.startActivityForResult(intent, 196);
        }
    }

    /**
     * Posted to the view so its position and measured size are read after layout. The engine
     * receives [x, y, width, height] in screen pixels under the given command name.
     */
    private void viewLocationInfo(View ivEdit, final String commandName) {
        final View view = ivEdit;
        ivEdit.post(new Runnable() {
            @Override
            public void run() {
                JSONArray jsonArray = new JSONArray();
                try {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    jsonArray.put(0, location[0]);
                    jsonArray.put(1, location[1]);
                    jsonArray.put(2, view.getMeasuredWidth());
                    jsonArray.put(3, view.getMeasuredHeight());
                    context.commandManager.handlerCommand(commandName, jsonArray.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Undo command: command 1, type 1. With clear it adds data {"clear":true} to wipe all drawing;
     * without it one step is undone.
     */
    private String createUndo(boolean clear) {
        String result = null;
        try {
            JSONObject jsonObject = getBasePanelJsonData(0x01, 1);
            if (clear) {
                jsonObject.put("data", new JSONObject().put("clear", clear));
            }
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the engine to remove a user's content: type -1, command 3, with data {"del_user_id"}.
     */
    private String getDeleteContentJson(String userId) {
        JSONObject data = new JSONObject();
        try {
            data.put("del_user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getCommonModuleCJson(-1, 3, data);
    }

    private String getCommonModuleCJson(int type, int command, JSONObject
            data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bundle_id", "");
            jsonObject.put("item_id", "");
            jsonObject.put("type", type);
            jsonObject.put("command", command);
            jsonObject.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Actions from ChatDialog: open the input panel in the given mode with the target user, or
     * tell the engine to remove that user's content.
     */
    private OnSceneMessageClickListener onSceneMessageClickListener = new
            OnSceneMessageClickListener() {
                @Override
                public void sendATMessage(int msgType, UserInfoBean.DataBean
                        dataBean) {
                    inputPanel.show(msgType, dataBean);
                }

                @Override
                public void deleteContent(String userId) {
                    String json = getDeleteContentJson(userId);
                    context.commandManager.handlerCommand("module_c", json);
                }
            };

    /**
     * A long press on undo asks for confirmation before sending the clear-all command.
     */
    private View.OnLongClickListener onLongClickListener = new View
            .OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
            confirmDialog.show();
            confirmDialog.setContent(getResources().getString(R.string
                    .clear_draw), getResources().getString(R.string
                    .tip_1));
            confirmDialog.setOnConfirmListener(new ConfirmDialog
                    .OnConfirmListener() {
                @Override
                public void onConfirm() {
                    context.commandManager.handlerCommand("module_c", createUndo(true));
                }
            });
            return false;
        }
    };

    /**
     * Click dispatch for this screen. A click on the sliding layout's faded area collapses the
     * panel.
     */
    @Override
    public void OnInnerOnclick(View v) {
        switch (v.getId()) {
            case R.id.sliding_layout:
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState
                        .COLLAPSED);
                break;
            case R.id.iv_undo:
                context.commandManager.handlerCommand("module_c", createUndo
                        (false));
                break;
            case R.id.iv_hide:
                switchEditLayout(false);
                break;
            case R.id.iv_send_msg:
                // The engine gets the button tag before the panel opens.
                viewClick(ivSendMsg);
                inputPanel.show(0, null);
                break;
            case R.id.iv_edit:
                viewClick(ivEdit);
                switchEditLayout(true);
                break;
            case R.id.fl_scene_info:
                startSettingActivity();
                break;
            case R.id.iv_fold:
                // Animates between the full and folded constraint sets and swaps the fold icon to
                // match.
                TransitionManager.beginDelayedTransition(notifyLayout);
                if (isFold) {
                    isFold = false;
                    constraintSet.applyTo(notifyLayout);
                    ivFold.setImageResource(R.drawable.arscene_xiaoxi_shouqi);
                } else {
                    isFold = true;
                    constraintSetFold.applyTo(notifyLayout);
                    ivFold.setImageResource(R.drawable.arscene_xiaoxi_zhankai);
                }
                break;
            case R.id.ll_preview:
                ShareCapVideoActivity.start(getContext(), outputPath);
                break;
            default:
                break;
        }
    }

    private void viewClick(View view) {
        context.commandManager.handlerCommand("base_p", view.getTag());
    }

    /**
     * Private scenes open chat settings for the other member; every other scene opens the scene
     * homepage.
     */
    private void startSettingActivity() {
        if (profile != null && profile.getCate() == 1) {
            ChatSettingActivity.start(getContext(), getFUserId());
            return;
        }
        SceneHomepageActivity.start(getContext(), String.valueOf(profile.getId
                ()), null);

    }

    /**
     * true enters edit mode: it hides the scene info, message and edit buttons and the record
     * button, hides the tab bar and notifications, expands the panel and locks dragging. false
     * undoes all of this and hides the panel, with the message and edit buttons still held
     * INVISIBLE when shouldHideEditBtn is set.
     */
    private void switchEditLayout(boolean isHide) {
        flSceneInfo.setVisibility(isHide ? View.INVISIBLE : View.VISIBLE);
        ivSendMsg.setVisibility(!isHide && !shouldHideEditBtn ? View.VISIBLE : View.INVISIBLE);
        ivEdit.setVisibility(!isHide && !shouldHideEditBtn ? View.VISIBLE : View.INVISIBLE);
        context.hideTabLayout(isHide);
        slidingLayout.setPanelState(isHide ? SlidingUpPanelLayout
                .PanelState.EXPANDED : SlidingUpPanelLayout
                .PanelState.HIDDEN);
        if (showCapBtn) {
            btn.setVisibility(isHide ? View.INVISIBLE : View.VISIBLE);
        }
        ((ATMainActivity) getActivity()).lockDrag(isHide);
        notifyLayout.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    /**
     * Routes results by request code. 233 sends a chat picture, 666 when cancelled resets the
     * emoji layout, and 3333 sends a canvas image with its EXIF value. 101 fills the stored
     * sticker with an image, CROP_REQUEST hands the crop to the engine under a fresh UUID, and a
     * cancelled web page notifies the engine.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 233) {
            ArrayList<String> picPath = data.getStringArrayListExtra
                    ("SELECTED_PHOTOS");
            if (picPath != null && picPath.size() > 0) {
                String photoPath = picPath.get(0);
                // Bounds must be read first because sendPictureMsgToEngine copies pictureInfo into
                // "picsize".
                readImageBounds(photoPath);
                createMessage(photoPath);
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode
                == 666) {
            emojiLayout.onActivityResult();
        } else if (resultCode == Activity.RESULT_OK && requestCode ==
                3333) {
            ArrayList<String> picPath = data.getStringArrayListExtra
                    ("SELECTED_PHOTOS");
            if (picPath != null && picPath.size() > 0) {
                String photoPath = picPath.get(0);
                int pictureDegree = getPictureDegree(photoPath);
                MobclickAgent.onEvent(mContext, "upload_picture");
                context.commandManager.handlerCommand("module_c",
                        getImageJsonData(photoPath, pictureDegree));
            }

        } else if (requestCode == 101 &&
                resultCode == Activity.RESULT_OK) {
            // A camera result carries "CAMEAR_PATH"; otherwise the first selected photo is used.
            String path = data.getStringExtra("CAMEAR_PATH");
            //兼容多选
            if (path == null) {
                ArrayList<String> picPath = data.getStringArrayListExtra
                        ("SELECTED_PHOTOS");
                if (picPath != null && picPath.size() > 0) {
                    path = picPath.get(0);
                }
            }
            try {
                JSONObject jsonObject = textJson.optJSONObject("data");
                jsonObject.put("isimage", true);
                jsonObject.put("content", path);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            context.commandManager.handlerCommand("module_c", createStickerText
                    (textJson));
        } else if (resultCode == Activity.RESULT_OK && requestCode ==
                CROP_REQUEST) {
            String filePath = data.getStringExtra("CAMEAR_PATH");
            if (!TextUtils.isEmpty(filePath)) {
                UUID uuid = UUID.randomUUID();
                context.commandManager.upPicInfo(uuid.toString(), filePath);
            }

        } else if (requestCode == REQUEST_FOR_WEB && resultCode == Activity.RESULT_CANCELED) {
            context.commandManager.notifyEventNeedSceneHandle("script_web_b", "{}");
        }
    }

    /**
     * Returns the EXIF orientation tag value, with ORIENTATION_NORMAL when the tag is absent and 0
     * when the file cannot be read. Callers pass it on as a degree.
     */
    public int getPictureDegree(String path) {
        int orientation;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            orientation = exifInterface.getAttributeInt
                    (ExifInterface.TAG_ORIENTATION, ExifInterface
                            .ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
            orientation = 0;
        }
        return orientation;
    }

    /**
     * The engine first shows the picture from its local path; the upload callback later replaces
     * the path with the remote url and sends the message. pictureMessage ties both steps to one
     * message.
     */
    private void createMessage(String photoPath) {
        imMessage = imChatManager.createTextMessage();
        pictureMessage = imMessage;
        String content = sendPictureMsgToEngine(imMessage, photoPath);
        context.commandManager.handlerCommand("message_f", content);
        upLoadNetOS(photoPath);
    }

    private String uploadFilePath;
    private IMMessage pictureMessage;

    /**
     * Remembers the path so the NOS progress observer can match events by key.
     */
    private void upLoadNetOS(String path) {
        uploadFilePath = path;
        File file = new File(path);
        NIMClient.getService(NosService.class).upload(file, "image/jpeg")
                .setCallback
                        (callback);
    }

    /**
     * Decodes only the header into pictureInfo. If the file cannot be decoded, BitmapFactory
     * reports -1 for width and height.
     */
    private void readImageBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        pictureInfo[0] = options.outWidth;
        pictureInfo[1] = options.outHeight;
    }

    /**
     * Builds a non-scene envelope without "content", with "picture" set to the given path or url,
     * "picsize" from pictureInfo, and the direction vector read again.
     */
    private String sendPictureMsgToEngine(IMMessage im, String
            photoPath) {
        String result = null;
        try {
            JSONObject jsonObject = parserMsg(im, 0, false);
            JSONArray size = new JSONArray();
            JSONArray direction = new JSONArray();
            direction.put(0, ATAJNIInterface.getDirection()[0]);
            direction.put(1, ATAJNIInterface.getDirection()[1]);
            direction.put(2, ATAJNIInterface.getDirection()[2]);
            size.put(0, pictureInfo[0]);
            size.put(1, pictureInfo[1]);
            jsonObject.put("picture", photoPath);
            jsonObject.remove("content");
            jsonObject.put("picsize", size);
            jsonObject.put("direction", direction);
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Upload result. On failure the engine gets "message_g" with success false. On success the
     * content is rebuilt with the remote url, pushed as "[图片]" and sent, and chat-room copies are
     * saved locally.
     */
    private RequestCallback<String> callback = new
            RequestCallbackWrapper<String>() {
                @Override
                public void onResult(int code, String url, Throwable exception) {
                    IMMessage message = pictureMessage;
                    if (code != ResponseCode.RES_SUCCESS) {
                        context.commandManager.handlerCommand("message_g", sendMsgStatus(message.getUuid(), false));
                        return;
                    }
                    String content = sendPictureMsgToEngine(message, url);
                    message.setContent
                            (content);
                    MobclickAgent.onEvent(mContext, "send_picture");
                    message.setPushContent("[图片]");
                    imChatManager.sendMessage(message);
                    if(mSessionType == SessionTypeEnum.ChatRoom){
                        saveSendChatRoomMsg(message);
                    }
                }
            };
    /**
     * Replaces any earlier config with one that only turns off unread counting, then stores the
     * message locally.
     */
    private void saveSendChatRoomMsg(IMMessage imMessage) {
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        imMessage.setConfig(config);
        NIMClient.getService(MsgService.class).saveMessageToLocal(imMessage, true);
    }

    /**
     * Width and height of the picture last measured by readImageBounds.
     */
    private int[] pictureInfo = new int[2];

    /**
     * Reports upload progress only for the file currently uploading. At 1.0 the key is cleared, so
     * later events for that file are ignored.
     */
    private Observer<NosTransferProgress> nosTransferProgressObserver = new
            Observer<NosTransferProgress>() {
                @Override
                public void onEvent(NosTransferProgress nosTransferProgress) {
                    if (nosTransferProgress.getKey().equals(uploadFilePath)) {
                        double transferred = nosTransferProgress.getTransferred();
                        long total = nosTransferProgress.getTotal();
                        try {
                            double result = transferred / total;
                            createPercent(result, result == 1,
                                    pictureMessage.getUuid());
                            if (result == 1) {
                                uploadFilePath = null;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

    /**
     * Progress payload for "base_f": key "message_c", type "base_g", the message id, the fraction
     * and the sender id. success true is added only when complete.
     */
    private void createPercent(double result, boolean isSuccess, String
            messageId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("key", "message_c");
        jsonObject.put("messageid", messageId);
        jsonObject.put("percent", result);
        jsonObject.put("type", "base_g");
        jsonObject.put("id", String.valueOf(userInfo.getId()));
        if (isSuccess) {
            jsonObject.put("success", true);
        }
        context.commandManager.handlerCommand("base_f", jsonObject.toString());
    }

    /**
     * Turns an enter-scene envelope into a list entry with the text "进入了场景". The sender id is
     * parsed as an int, and the seconds string becomes milliseconds: "12.345" gives 12345. A
     * missing key or a non-numeric id throws to the caller.
     */
    private void setNotifyBean(AnnounceListBean.DataBean.ListBean listBean, JSONObject jsonObject) throws JSONException {
        listBean.setRecord(new AnnounceListBean.DataBean.ListBean.RecordBean());
        listBean.getRecord().setNotify(new AnnounceListBean.DataBean.ListBean.RecordBean.NotifyBean());
        listBean.getRecord().getNotify().setContent("进入了场景");
        listBean.getRecord().getNotify().setUser_id(Integer.parseInt(jsonObject.getString("id")));
        listBean.getRecord().getNotify().setNickname(jsonObject.getString("name"));
        String timeStr = jsonObject.getString("time");
        listBean.setCreated((long) (Float.parseFloat(timeStr) * 1000));
    }

    /**
     * 注册/注销通知消息接收观察者
     */
    private void registerObserver(boolean register) {
        // Uses one flag to register or unregister every observer: P2P receive, status and
        // attachment progress; chat-room receive, attachment progress and status; and NOS upload
        // progress. The observers are fields, so unregistering removes the same instances.
        MsgServiceObserve msgServiceObserve = NIMClient.getService
                (MsgServiceObserve.class);
        msgServiceObserve.observeReceiveMessage(incomingMessageObserver, register);
        msgServiceObserve.observeMsgStatus(observerStatus, register);
        msgServiceObserve.observeAttachmentProgress
                (observerProgress, register);
        //注册/注销聊天室消息观察者
        ChatRoomServiceObserver chatRoomServiceObserver = NIMClient.getService
                (ChatRoomServiceObserver
                        .class);
        chatRoomServiceObserver.observeReceiveMessage
                (incomingChatRoomMsg, register);

        //attachment progress
        chatRoomServiceObserver.observeAttachmentProgress
                (attachmentProgressObserver, register);
        //nos upload progress
        NosServiceObserve nosServiceObserve = NIMClient.getService
                (NosServiceObserve
                        .class);
        nosServiceObserve.observeNosTransferProgress
                (nosTransferProgressObserver, register);
        chatRoomServiceObserver.observeMsgStatus(chatRoomMsgStatusObserver,register);
    }


    /**
     * Chat-room attachment progress, reported the same way as observerProgress.
     */
    Observer<AttachmentProgress> attachmentProgressObserver = new
            Observer<AttachmentProgress>() {
                @Override
                public void onEvent(AttachmentProgress attachmentProgress) {
                    double transferred = attachmentProgress.getTransferred();
                    long total = attachmentProgress.getTotal();
                    try {
                        double percent = transferred / total;
                        createPercent(percent, percent == 1, attachmentProgress.getUuid());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };


    /**
     * Updates the locally saved copy of a chat-room message to its new status, then reports
     * success or failure to the engine.
     */
    private Observer<ChatRoomMessage> chatRoomMsgStatusObserver = new Observer<ChatRoomMessage>() {
        @Override
        public void onEvent(ChatRoomMessage chatRoomMessage) {
            NIMClient.getService(MsgService.class).updateIMMessageStatus(chatRoomMessage);
            String content = sendMsgStatus(chatRoomMessage.getUuid(), chatRoomMessage.getStatus() == MsgStatusEnum.success);
            context.commandManager.handlerCommand("message_g", content);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback for direct sends. Failure codes 13004 and 13006 show the user_banned and all_banned
     * strings, other codes are only logged, and success and exceptions are ignored.
     */
    private RequestCallback<Void> requestCallback = new
            RequestCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }

                @Override
                public void onFailed(int i) {
                    if (i == 13004) {
                        Toast.makeText(mContext, getString(R.string.user_banned), Toast
                                .LENGTH_SHORT).show();
                    } else if (i == 13006) {
                        Toast.makeText(mContext, getString(R.string.all_banned), Toast
                                .LENGTH_SHORT).show();
                    } else {
                        LogUtil.d("%s", "网易云信错误码：" + i);
                    }
                }

                @Override
                public void onException(Throwable throwable) {
                }
            };

    /**
     * Builds the engine envelope. For a message aimed at a user it adds that user's avatar, id and
     * nickname. It returns null if building fails.
     */
    private String sendToEngine(IMMessage im, int type, UserInfoBean
            .DataBean toInfo) {
        try {
            JSONObject jsonObject = parserMsg(im, type, false);
            if (toInfo != null) {
                //是AT信息，把好友信息带上
                jsonObject.put("toavatar", toInfo.getHead_img());
                jsonObject.put("toid", String.valueOf(toInfo.getUser_id()));
                jsonObject.put("toname", toInfo.getNickname());
            }
            if (jsonObject != null) {
                return jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * The engine shows the text before the network send. The message content then becomes the
     * envelope while the push text stays the plain input, and chat-room copies are saved locally.
     */
    @Override
    public IMMessage sendTextMessage(String content, int type, UserInfoBean
            .DataBean toInfo) {
        IMMessage imMessage = NIMManager.getInstance().createTextMessage(content);
        String textMsg = sendToEngine(imMessage, type, toInfo);
        if (textMsg != null) {
            context.commandManager.handlerCommand("message_f", textMsg);
        }
        imMessage.setContent(textMsg);
        this.imMessage = imMessage;
        imMessage.setPushContent(content);
        NIMManager.getInstance().sendMessage(imMessage, requestCallback);
        if(mSessionType == SessionTypeEnum.ChatRoom){
            saveSendChatRoomMsg(imMessage);
        }
        return imMessage;
    }


    /**
     * Only tells the engine through "message_h". The given message is returned without being sent.
     */
    @Override
    public IMMessage sendEmojiMessage(IMMessage imMessage, String emoji, int messageType, UserInfoBean.DataBean dataBean) {
        JSONObject jsonObject = new JSONObject();
        NIMManager.getInstance().appendCommonMsgInfo(jsonObject, false, profile.getTeam().getTid(), emoji);
        NIMManager.getInstance().appendToUserInfo(jsonObject, messageType, dataBean);
        context.commandManager.handlerCommand("message_h", jsonObject.toString());
        return imMessage;
    }

    /**
     * Records the message and returns it without sending.
     */
    @Override
    public IMMessage sendImageMessage(IMMessage imMessage, String imagePath) {
        this.imMessage = imMessage;
        return imMessage;
    }

    @Override
    public boolean reloadMessage(IMMessage msg) {
        return true;
    }

    @Override
    public void onEmojiChoice(int position, CustomEmojiManager.Entry itemData) {

    }

    @Override
    public void onStart() {
        super.onStart();
        isStop = false;
    }

    /**
     * Ends an active recording when the screen stops. isStop is set first, so onInactive neither
     * saves nor deletes the file.
     */
    @Override
    public void onStop() {
        super.onStop();
        isStop = true;
        if (btn.isActive()) {
            btn.performClick();
        }
    }

    /**
     * team_id holds both member ids joined by "|", escaped because split takes a regex. It returns
     * the one that is not the current user: "7|12" gives "12" for user 7 and "7" for user 12.
     */
    private  String getFUserId(){
        String teamId = profile.getTeam_id();
        String[] split = teamId.split("\\|");
        if(split[0].equals(String.valueOf(ATMainActivity.sUserId))){
            return split[1];
        }
        return split[0];
    }
}
