/*
 * Bridges a native scene engine and the Android app through named string commands with JSON
 * payloads. Incoming commands arrive as byte arrays in notifyEventNeedHandle, are decoded and
 * dispatched by name, and most of their work is posted to the main thread, where it reaches a
 * single primary CommandCallback, a list of observers, or local helpers for downloads, zip
 * handling, uploads, geocoding and HTTP relaying. Outgoing messages are built in handlerCommand or
 * directly in helpers and leave through the inherited notifyEventNeedSceneHandle. Plane-sending
 * state (planeBean, planeContent, shotViewPath, postmarkId, createPlaneType) is shared across
 * several commands, so setShotViewPath and createPlane must run before the scene commands that
 * read those fields.
 */
package com.quaveren.ata.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.qiniu.android.http.ResponseInfo;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.DownloadRequest;
import com.quaveren.ata.http.request.GetRequest;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.CommandCallback;
import com.quaveren.ata.listener.HandlerCommand;
import com.quaveren.ata.listener.UpCompletionHandlerWrapper;
import com.quaveren.ata.module.bean.InvitedGameResultBean;
import com.quaveren.ata.module.bean.PlaneBean;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.SceneDetailBean;
import com.quaveren.ata.module.bean.SceneListBean;
import com.quaveren.ata.module.bean.SendPlaneResultBean;
import com.quaveren.ata.module.bean.UIBean;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata.utils.FriendUtils;
import com.quaveren.ata.utils.GetPathByDensity;
import com.quaveren.ata.utils.SPUtils;
import com.quaveren.ata.utils.UploadPictureToQiNiu;
import com.quaveren.ata_native.callback.CallbackManager;
import com.quaveren.ata_native.file.FileUtils;
import com.quaveren.ata_native.file.FileZip;
import com.quaveren.ata_native.file.ZipUtils;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.SimpleDownloadListener;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every reply to the scene goes through notifyEventNeedSceneHandle inherited from CallbackManager;
 * the HandlerCommand contract is met by notifyEventNeedHandle below.
 */
public class CommandManager extends CallbackManager implements  HandlerCommand {

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile CommandManager INSTANCE;
    private final UploadPictureToQiNiu qiNiu;
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread regardless of
     * which thread delivered the native command.
     */
    protected final Handler mHandler;
    /**
     * The single primary receiver of scene events; most commands are silently dropped while it is
     * null.
     */
    private CommandCallback callback;
    private Context mContext;
    /**
     * Set when the scene opens or catches a plane (plane_a, plane_s); while non-null,
     * replyPlaneMessage treats the next send as a reply to it and then clears it.
     */
    private PlaneBean planeBean;
    /**
     * Text sent as the content field of the reply POST; comes only from setShotViewPath.
     */
    private String planeContent;
    /**
     * Path of the captured image; createPlaneJsonData only adds the image and reply keys when this
     * is non-null.
     */
    private String shotViewPath;
    /**
     * Plane kinds stored in createPlaneType; the two red-packet kinds make replyPlaneMessage hand
     * off to callback.notifyServer instead of posting itself.
     */
    public static final int CREATE_NORMAL_PLANE = 0;
    public static final int CREATE_FRIEND_RED_PACKET = 1;
    public static final int CREATE_RANDOM_RED_PACKET = 2;
    public static final int RECEIVED_RED_PACKET = 3;
    public static final int INVALID_INDEX = -1;
    /**
     * Written by createPlane and by plane_a, read by plane_k, plane_d and replyPlaneMessage, so it
     * reflects whichever of these ran last.
     */
    private int createPlaneType;
    /**
     * Filled from the profile in downloadGameRes and passed to callback.gameInviteFriend on
     * script_a; stays 0 until a game profile is read.
     */
    private int game_id;
    /**
     * Fallback theme_id for replyPlaneMessage when no planeBean is held; updated from the second
     * element of the plane_f payload.
     */
    private String postmarkId;
    /**
     * Scratch result of handlerCommand, reset and rebuilt on every call before being handed to
     * notifyEventNeedSceneHandle.
     */
    private String arguments;
    /**
     * Marks parameters meant to hold one of the plane-kind constants above; SOURCE retention keeps
     * it out of the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CreatePlaneType{
    }

    /**
     * Secondary listeners consulted before the primary callback for emoji, red-pack and
     * chat-message commands; touched only from main-thread runnables and the register methods.
     */
    private List<CommandCallback> observers = new ArrayList<>();

    /**
     * Handles the server reply to the plain plane POST built in replyPlaneMessage.
     */
    private AbstractResponse<String> replyListener = new AbstractResponse<String>() {
        @Override
        public void onSuccess(String result) {
            Log.d("replyPlaneMessage", "onSuccess: "+result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int errno = jsonObject.getInt("errno");
                // Only errno 0 with a non-null data object reaches the callback; any other errno,
                // a missing data object or a failure is only logged.
                if(errno == 0){
                    JSONObject data = jsonObject.optJSONObject("data");
                    if(data != null){
                        // The whole response string, not just data, is mapped onto
                        // SendPlaneResultBean.
                        SendPlaneResultBean sendPlaneResultBean = new Gson().fromJson(result,SendPlaneResultBean.class);
                        if(callback != null){
                            callback.onSendPlaneResult(sendPlaneResultBean);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailed() {
            Log.d("replyPlaneMessage", "onFailed: ");
        }
    };
    /**
     * Static so listeners stay strongly referenced until their download finishes, fails or is
     * cancelled, at which point each removes itself.
     */
    private static ArrayList<DownloadListener> mDownloadListeners = new ArrayList<>();

    /**
     * The context is kept for toasts, requests and geocoding, so callers should pass an
     * application-scoped one.
     */
    protected CommandManager(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        qiNiu = new UploadPictureToQiNiu(context);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static CommandManager getInstance(Context context) {
        if(INSTANCE == null){
            synchronized (CommandManager.class){
                if(INSTANCE == null){
                    INSTANCE = new CommandManager(context);
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Replaces any previous primary callback; only one can be registered at a time.
     */
    public void registerCommand(CommandCallback callback) {
        this.callback = callback;
    }

    public void unRegisterCommand(){
        callback = null;
    }

    /**
     * Adding the same observer twice stores it twice, and removal takes out only the first
     * occurrence.
     */
    public void registerCallback(CommandCallback callback,boolean register){
        if(register){
            observers.add(callback);
        } else {
            observers.remove(callback);
        }
    }

    /**
     * Handles a command sent from the native scene.
     * @param commandName
     * @param commandContent
     */
    @Override
    public void notifyEventNeedHandle(byte[] commandName, byte[] commandContent) {
        // Both arrays are decoded with the platform default charset; the content string is
        // captured by the posted runnables below.
        String mCommandName = new String(commandName);
        String mCommandContent = new String(commandContent);
        Log.d("notifyEventNeedHandle","commandName:"+mCommandName +"\n"+" CommandContent："+mCommandContent);
        // Each case either posts work to mHandler, starts its own thread, or, for a few, runs
        // directly on the calling thread; unknown names fall to the default and are ignored.
        switch (mCommandName) {
            case "base_b":
                // Posted because setAvatar may start an upload or download and their callbacks
                // then message the scene.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setAvatar(mCommandContent);
                    }
                });
                break;

            case "base_c":
                // Runs on the calling thread: reads the stored location and replies base_e
                // immediately.
                sendLocation();
                break;

            case "main_a":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onShowScene(mCommandContent);
                        }
                    }
                });
                break;

            case "base_o":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // updateUI reads files and builds drawables on the main thread; a null
                        // result still reaches callback.updateUI but is never posted to EventBus.
                        UIBean uiBean = updateUI(mCommandContent);
                        if (callback != null) {
                            callback.updateUI(uiBean);
                            if(uiBean != null){
                                // Sticky, so subscribers registered later still receive the most
                                // recent UI description.
                                EventBus.getDefault().postSticky(uiBean);
                            }
                        }
                    }
                });
                break;

            case "base_m":
                try {
                    // Parsed before posting, so malformed JSON is logged and nothing is scheduled.
                    final JSONObject jsonObject = new JSONObject(mCommandContent);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            engineToServer(jsonObject);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "module_h":
                try {
                    JSONObject jsonObject = new JSONObject(mCommandContent);
                    // optBoolean yields false when the key is missing, so an absent visible flag
                    // hides the undo control.
                    final boolean visible = jsonObject.optBoolean("visible");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.updateUndo(visible);
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "plane_k":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            // Passes the kind stored by the last createPlane or plane_a; plane_d
                            // below sends the same kind with false.
                            callback.showPlane(true,createPlaneType);
                        }
                    }
                });

                break;

            case "plane_g":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.hidePlane();
                        }
                    }
                });

                break;

            case "plane_a":
                Gson gson = new Gson();
                // Parsed on the calling thread; a payload with a redpack sets RECEIVED_RED_PACKET,
                // otherwise INVALID_INDEX, so a later send is treated as a plain reply rather than
                // a new red packet.
                planeBean = gson.fromJson(mCommandContent, PlaneBean.class);
                if(planeBean.getRedpack() == null){
                    createPlaneType = INVALID_INDEX;
                } else {
                    createPlaneType = RECEIVED_RED_PACKET;
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null && planeBean != null) {
                            callback.openPlane(planeBean);
                        }
                    }
                });
                break;

            case "plane_i":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before pushPlane, so replyPlaneMessage takes theme_id from
                        // postmarkId and adds no toid or chat_id for this send.
                        planeBean = null;
                        pushPlane(mCommandContent);
                        if (callback != null) {
                            callback.pushPlane();
                        }
                    }
                });

                break;

            case "plane_p":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onSendPlaneAnimFinished();
                        }
                    }
                });
                break;

            case "module_d":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.sendSceneMessage(mCommandContent);
                        }
                    }
                });
                break;

            case "module_e":
                try {
                    final JSONObject textJson = new JSONObject(mCommandContent);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.updateStickerContent(textJson);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case "gift_b":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.commonCallback();
                        }
                    }
                });
                break;

            case "plane_d":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.showPlane(false,createPlaneType);
                        }
                    }
                });
                break;


            case "main_c":
                try {
                    final JSONObject jsonObject = new JSONObject(mCommandContent);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.updateStickerContent(jsonObject);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "base_q":
            case "base_s":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.viewLocation(mCommandName);
                        }
                    }
                });
                break;
            case "message_a":
                try {
                    final JSONObject jsonObject = new JSONObject(mCommandContent);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.commonCallback("message_a",jsonObject);
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "module_f":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            downloadTempSticker(mCommandContent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;
            case "base_l":
                try {
                    final JSONObject jsonObject = new JSONObject(mCommandContent);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String content = jsonObject.optString("content");
                            // display_time is compared as seconds: 5 gives LENGTH_LONG, while 3, 0
                            // or a missing value give LENGTH_SHORT.
                            if(jsonObject.optInt("display_time") > 3){
                                Toast.makeText(mContext,content,Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mContext,content,Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "message_i":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every observer is asked; the primary callback is used only if none
                        // returned true.
                        boolean hasObserver = false;
                        for (CommandCallback observer : observers) {
                            if(observer.onSendEmoji(mCommandContent)){
                                hasObserver = true;
                            }
                        }
                        if(!hasObserver && callback != null){
                            callback.onSendEmoji(mCommandContent);
                        }
                    }
                });
                break;

            case "module_l":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike message_i, all observers are called and their return value is
                        // ignored; the primary callback is a fallback only when no observer is
                        // registered.
                        for (CommandCallback observer : observers) {
                            observer.onShowRedPack(mCommandContent);
                        }
                        if(observers.size() == 0){
                            if(callback != null){
                                callback.onShowRedPack(mCommandContent);
                            }
                        }
                    }
                });

                break;
            case "module_k":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onTapRedPack(mCommandContent);
                        }
                    }
                });
            case "message_e":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;

            case "plane_s":
                // Replaces planeBean on the calling thread, so a following plane send is treated
                // as a reply to the caught plane.
                planeBean = new Gson().fromJson(mCommandContent,PlaneBean.class);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onPlaneCaught(planeBean);
                        }
                    }
                });
                break;
            case "script_he":
                try {
                    final JSONObject jsonObject = new JSONObject(mCommandContent);
                    // getInt throws when id or cmd is missing, and the command is then dropped.
                    final int id = jsonObject.getInt("id");
                    final int cmd = jsonObject.getInt("cmd");
                      mHandler.post(new Runnable() {
                          @Override
                          public void run() {
                              if(callback != null){
                                  callback.onScriptCallChangeBtn(id,cmd,jsonObject);
                              }
                          }
                      });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case "script_text_a":
                try {
                    final JSONObject jsonObject = new JSONObject(mCommandContent);
                    final String title = jsonObject.getString("title");
                    // max_char defaults to 0 when absent, while title, content and extra are
                    // required.
                    final int max_char = jsonObject.optInt("max_char");
                    final String edit_text = jsonObject.getString("content");
                    final String extra = jsonObject.getString("extra");

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.showTextWidget(title, max_char, edit_text,extra);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case "script_map_a":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.showMapWidget();
                        }
                    }
                });
                break;
            case "script_map_b":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.getLocationNoUI();
                        }
                    }
                });
                break;
            case "empty_c":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.downloadRes(mCommandContent);
                        }
                    }
                });
                break;
            case "base_z":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean hasObserver = false;
                        for (CommandCallback observer : observers) {
                            if(observer.sendYxMsg(mCommandContent)){
                                hasObserver = true;
                            }
                        }
                        if(!hasObserver && callback != null){
                            callback.sendYxMsg(mCommandContent);
                        }
                    }
                });

                break;

            case "script_a":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            // Uses game_id captured by downloadGameRes, or 0 when no game profile
                            // has been read.
                            callback.gameInviteFriend(game_id);
                        }
                    }
                });

                break;
            case "base_j":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(mCommandContent);
                            // The visible flag of the payload is forwarded as the loading-UI
                            // state.
                            boolean finish = jsonObject.optBoolean("visible");
                            if(callback != null){
                                callback.showLoadingUI(finish);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;
            case "script_image_a":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject data = new JSONObject(mCommandContent);
                            // image_crop is required, and image_size is read as [x, y]; a missing
                            // entry yields 0 via optInt, so [300] gives x 300, y 0.
                            String flag = data.getString("image_crop");
                            JSONArray array = data.getJSONArray("image_size");
                            int x = array.optInt(0);
                            int y = array.optInt(1);
                            if(callback != null){
                                callback.showPhotopicker(flag,x,y);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;

            case "base_ab":
                // Zip work runs on a fresh thread to keep it off both the native and UI threads.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean success = false;
                            JSONObject jsonObject = new JSONObject(mCommandContent);
                            String type = jsonObject.getString("type");
                            String srcFile = jsonObject.getString("file");
                            String dstFile = jsonObject.getString("zip");
                            // type base_h unpacks file into zip, base_g packs file into zip; any
                            // other type leaves success false.
                            if("base_h".equals(type)){
                                try {
                                    success = ZipUtils.unzipFile(srcFile,dstFile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else  if("base_g".equals(type)){
                                try {
                                    success = ZipUtils.zipFile(srcFile,dstFile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Echoes the original request with success added, so the scene can
                            // match the reply by its own fields.
                            notifyEventNeedSceneHandle("base_ac",jsonObject.put("success",success).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            case "base_ad":
                // Only type base_h starts a download; downLoadFile then reports progress and
                // results asynchronously.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(mCommandContent);
                            String type = jsonObject.getString("type");
                            String url = jsonObject.getString("file");
                            String zipName = jsonObject.optString("zip");
                            // Progress messages are sent only when percent is explicitly true.
                            boolean showPercent = jsonObject.optBoolean("percent",false);
                            if("base_h".equals(type)){
                                downLoadFile(url,zipName,showPercent,jsonObject);
                            } else  if("base_g".equals(type)){
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                break;

            case "base_af":
                try {
                    JSONObject jsonObject = new JSONObject(mCommandContent);
                    // getBoolean throws when enable is missing, so no swipe change is posted.
                    final boolean enabled = jsonObject.getBoolean("enable");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.makeViewPagerSlipable(enabled);
                            }

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case "main_p":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.backNormalAR();
                        }
                    }
                });
                break;

            case "mian_m":
                try {
                    JSONObject jsonObject = new JSONObject(mCommandContent);
                    final int size = jsonObject.getInt("size");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.scanScene(size);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case "main_n":
                // Parsed with Gson on the calling thread; only the callback call is moved to the
                // UI thread.
                ProfileBean profileBean = new Gson().fromJson(mCommandContent,ProfileBean.class);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.turnToSceneafter(profileBean);
                        }
                    }
                });

                break;
            case "base_ag":
                // The null check happens before posting, so a callback registered later does not
                // enable this share.
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendShareMsg(mCommandContent);
                        }
                    });
                }
                break;
            case "script_confirm_a":
                if (callback != null){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.showConfirmDialog(mCommandContent);
                        }
                    });

                }
                break;
            case "script_web_a":
                if (callback != null){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.openWebPage(mCommandContent);
                        }
                    });

                }
                break;
            case "script_address_a":

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Expects location as [longitude, latitude]; a missing array or entry
                            // throws and no reply is sent.
                            final JSONObject object = new JSONObject(mCommandContent);
                            JSONArray array = object.getJSONArray("location");
                            GeocodeSearch search = new GeocodeSearch(mContext);
                            search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                                @Override
                                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                                    // Only result code 1000 fills data with the address parts and
                                    // success true; any other code sends success false without
                                    // data.
                                    if(i == 1000){
                                        RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                                        JSONObject location = new JSONObject();
                                        try {
                                            location.put("building",address.getBuilding())
                                                    .put("address",address.getFormatAddress())
                                                    .put("province",address.getProvince())
                                                    .put("city",address.getCity())
                                                    .put("citycode",address.getCityCode())
                                                    .put("district",address.getDistrict())
                                                    .put("adcode",address.getAdCode())
                                                    .put("township",address.getTownship())
                                                    .put("towncode",address.getTowncode());
                                            object.put("success",true);
                                            object.put("data",location);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            try {
                                                object.put("success",false);
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }else {
                                    try {
                                        object.put("success",false);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                    // The request object is reused as the reply, so the scene gets
                                    // back its own fields plus success and data under
                                    // script_address_b.
                                    notifyEventNeedSceneHandle("script_address_b",object.toString());
                                }

                                @Override
                                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                                }
                            });

                            // LatLonPoint takes latitude first, hence index 1 before index 0; 200
                            // is the search radius and AMAP the coordinate system.
                            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(array.getDouble(1), array.getDouble(0)), 200, GeocodeSearch.AMAP);
                            search.getFromLocationAsyn(query);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            case "main_b":
            case "guid_a":
            // main_b and guid_a are accepted but, like unknown names, do nothing.
            default:
                break;
        }
    }

    /**
     * Sends data to user_id through NIMManager and reports the outcome as base_ah with the request
     * echoed plus success; missing keys throw and nothing is sent.
     */
    private void sendShareMsg(final String json) {
        try {
            final JSONObject object = new JSONObject(json);
            String user_id = object.getString("user_id");
            String udmsg = object.getString("data");
            NIMManager.getInstance().sendShareMsgToFriend(user_id, udmsg, new RequestCallbackWrapper<Void>() {
                @Override
                public void onResult(int code, Void result, Throwable exception) {
                    // Only ResponseCode.RES_SUCCESS counts as success; any other code or an
                    // exception gives false.
                    boolean success = code == ResponseCode.RES_SUCCESS;
                    try {
                        object.put("success",success);
                        notifyEventNeedSceneHandle("base_ah",object.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads url into the file cache under its last path segment and reports through base_ae,
     * reusing jsonObject for every message, so later messages also carry fields set earlier such
     * as percent.
     */
    private void downLoadFile(String url, String zipName, boolean showPercent, JSONObject jsonObject) {
        IRequest.download(mContext,url)
                .fileName(getDownloadFileName(url))
                .fileFolder(FileManager.getFileCacheDir()).execute(new SimpleDownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                notifyDownloadResult(jsonObject,false);
            }
            @Override
            public void onCancel(int what) {
               notifyDownloadResult(jsonObject,false);
            }
            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                if (showPercent){
                    // Progress arrives as 0 to 100 and is scaled to a fraction: 45 becomes 0.45.
                    notifyDownloadProgress(jsonObject,progress/100.f);
                }
            }
            @Override
            public void onFinish(int what, String filePath) {
                try {
                    // The reported file is the unpack target when zipName is set, otherwise the
                    // downloaded path.
                    jsonObject.put("file",TextUtils.isEmpty(zipName) ? filePath : zipName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With zipName set, the archive is unpacked into zipName and deleted, and success
                // follows the unpack result; without it, the finished download is success.
                if(!TextUtils.isEmpty(zipName)){
                    try {
                        boolean decompressed = ZipUtils.unzipFile(filePath,zipName);
                        FileUtils.deleteFile(filePath);
                        notifyDownloadResult(jsonObject,decompressed);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyDownloadResult(jsonObject,false);
                    }
                } else {
                    notifyDownloadResult(jsonObject,true);
                }
            }
        });
    }

    /**
     * Sends base_ae with the request plus a fractional percent.
     */
    private void notifyDownloadProgress(JSONObject jsonObject, float percent) {
        try {
            notifyEventNeedSceneHandle("base_ae", jsonObject.put("percent", percent).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends base_ae with the request plus the final success flag.
     */
    private void notifyDownloadResult(JSONObject jsonObject ,boolean success) {
        try {
            notifyEventNeedSceneHandle("base_ae", jsonObject.put("success", success).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the text after the last slash: a/b/c.zip gives c.zip, and a url without a slash is
     * returned whole.
     */
    private String getDownloadFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Ensures a game resource package is unpacked at the current version and reports empty_d
     * through gameResPrepared; it also records game_id for later invites.
     */
    private void downloadGameRes(String mCommandContent) {
        try {
            boolean isUpdate = false;
            JSONObject jsonObject = new JSONObject(mCommandContent);
            JSONObject profile = jsonObject.getJSONObject("profile");
            final String scene_id = jsonObject.getString("scene_id");
            final String filePath = profile.getString("package_url");
            int version = profile.getInt("version");
            final String resource_id = profile.getString("resource_id");
            game_id = profile.optInt("game_id");

            // Unpacked resources live in the game dir under resource_id.
            final String resUnzipDir = FileManager.getGameResDir() + resource_id; //解压后资源的目录
            // The archive name encodes the version: resource_id r7 at version 3 gives r7_v3.zip.
            final String zipName = resource_id + "_v" + version + ".zip";
            final String resDownloadPath = FileManager.getGameResDir() + zipName; //资源下载时的路径

            // An existing config.json marks a previous unpack; its version decides whether
            // anything is needed.
            File file = new File(resUnzipDir + "/config.json");
            if (file.exists()) {
                String oldContent = FileUtils.readFile2String(file, "UTF-8");
                JSONObject oldJson = new JSONObject(oldContent);
                int oldVersion = oldJson.getInt("version");
                if (oldVersion == version) {
                    //不用更新下载资源
                    gameResPrepared(scene_id,resource_id);
                    return;
                }

                //本地已有该版本的资源压缩文件，则删除旧的解压资源并重新解压
                File downloadFile = new File(resDownloadPath);
                // When the archive for this version is already on disk, the old tree is removed
                // and the archive unpacked again without downloading; it is deleted only after a
                // successful unpack.
                if (downloadFile.exists()) {
                    FileUtils.deleteDir(resUnzipDir);

                    try {
                        boolean success = ZipUtils.unzipFile(resDownloadPath, resUnzipDir);
                        if (success) {
                            gameResPrepared(scene_id, resource_id);
                            FileUtils.deleteFile(resDownloadPath);
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when an older unpack exists and no reusable archive was found; the
                // download is then tagged with what 1.
                isUpdate = true;
            }


            // The what value travels with the request and comes back in onFinish, letting the
            // listener tell the two cases apart.
            IRequest.download(mContext, filePath)
                    .fileName(zipName).fileFolder(FileManager.getGameResDir())
                    .what(isUpdate ? 1 : 0).
                    execute(new SimpleDownloadListener() {
                //下载开始
                @Override
                public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

                }
                @Override
                public void onFinish(int what, String filePath) {
                    //what 1 版本更新 不用执行下载解压
                    if (what != 1) {
                        // The post-download unpack and empty_d report run only for what other than
                        // 1, which is the case with no earlier config.json.
                        try {
                            boolean success = ZipUtils.unzipFile(resDownloadPath, resUnzipDir);
                            if (success) {
                                gameResPrepared(scene_id, resource_id);
                                FileUtils.deleteFile(resDownloadPath);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onProgress(int what, int progress, long fileCount, long speed) {
                    //下载中
                    Log.d("download", "onProgress: " + progress);
                }

                @Override
                public void onDownloadError(int what, Exception exception) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports a ready game resource as empty_d with scene_id, resource_id and success true.
     */
    public void gameResPrepared(String scene_id, String resource_id) {
        try {
            String content = new JSONObject().put("scene_id", scene_id).put("resource_id", resource_id).put("success", true).toString();
            notifyEventNeedSceneHandle("empty_d", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds isHidden to the caller's object, changing it, and sends it as script_hed.
     */
    public void notifyScriptSearchBtnResult(boolean result,JSONObject jsonObject){
        try {
            notifyEventNeedSceneHandle("script_hed",jsonObject.put("isHidden",result).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the stored longitude and latitude as position through the base_e branch of
     * handlerCommand.
     */
    private void sendLocation() {
        handlerCommand("base_e",getLocationJsonArray());
    }


    /**
     * Stores the plane kind before the scene is told to create it, so the plane_k, plane_d and
     * send commands that follow see the right kind.
     */
    public void createPlane(String key,@CreatePlaneType int createPlaneType) {
        this.createPlaneType = createPlaneType;
        handlerCommand("base_p",key);
    }

    /**
     * Sends the same base_p shape getPlaneJsonData would build for the key catch_plane.
     */
    public void catchPlane() {
        notifyEventNeedSceneHandle("base_p", "{\"key\":\"catch_plane\"}");

    }

    /**
     * Sends plane_t with an empty object as payload.
     */
    public void breakCatchPlane(){
        notifyEventNeedSceneHandle("plane_t", "{}");
    }

    //send msg status to AT;
    public void sendMsgStatus(String msgId, boolean status){
        // Builds {"messageid": msgId, "success": status}; a JSON error skips sending entirely.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("messageid",msgId);
            jsonObject.put("success",status);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        handlerCommand("message_g",jsonObject.toString());
    }

    /**
     * Converts a typed value into the JSON string for actionName and sends it; data must be of the
     * type the branch casts to, or a ClassCastException is thrown before anything is sent.
     */
    public <T> void handlerCommand(String actionName, T data) {
        // Cleared first so a branch that fails to build its payload sends null rather than the
        // previous command's arguments.
        if(arguments != null){
            arguments = null;
        }
        switch (actionName) {
            case "base_d":
                arguments = userInfoBean2Json((UserInfoBean) data);
                break;
            case "main_e":
                // main_e accepts three shapes: a scene list rewrites the local profile, a scene
                // detail merges into it, and a string yields an error payload.
                if (data instanceof SceneListBean) {
                    arguments = sceneDetail2Json((SceneListBean) data);
                    break;
                }
                if (data instanceof SceneDetailBean) {
                    arguments = appendJson((SceneDetailBean) data);
                    break;
                }
                // Reached only when data is neither bean type; it must then be a non-null String.
                arguments = dealWithCommand((String) data);
                break;
            case "base_f":
                arguments = (String) data;
                break;
            case "base_e":
                // Expects a JSONArray such as [lon, lat] and wraps it as position.
                arguments = createPosition((JSONArray)data);
                break;
            case "base_n":
                arguments = (String)data;
                break;
            case "module_i":
                // Expects a numeric string; see setModuleType for the mapping.
                arguments = setModuleType((String)data);
                break;
            case "module_c":
                arguments = (String)data;
                break;
            case "base_p":
                arguments = getPlaneJsonData((String)data);
                break;
            case "plane_f":
                // Expects a String array of at least two elements: a reply flag, a postmark id,
                // and optionally a third entry that forces reply true.
                String[] objects = (String[])data;

                arguments = createPlaneJsonData(objects);
                break;
            case "plane_h":
                arguments = (String)data;
                break;
            case "message_f":
                arguments = (String)data;
                break;
            case "message_g":
                arguments = (String)data;
                break;
            case "base_k":
                arguments = (String)data;
                break;
            case "plane_c":
                arguments = createShotViewData((String)data);
                break;
            case "plane_e":
                arguments = (String)data;
                break;
            case "base_r":
            case "base_t":
                arguments = (String)data;
                break;
            case "module_g":
                arguments = (String)data;
                break;
            case "message_h":
                arguments = (String)data;
                break;
            case "plane_q":
                arguments = (String)data;
            case "base_u":
                arguments = (String)data;
                break;
            case "main_f":
                try {
                    JSONObject jsonObject = new JSONObject();
                    // data is stored under recognize as is, so it can be any value JSONObject
                    // accepts.
                    jsonObject.put("recognize", data);
                    arguments = jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                arguments = (String)data;
                break;
        }

        // Whatever the branch produced, possibly null, is what the scene receives.
        notifyEventNeedSceneHandle(actionName,arguments);
    }

    /**
     * An empty string gives {"errno":""}; any other string gives errno empty plus success false. A
     * null data throws on equals.
     */
    private String dealWithCommand(String data) {
        String args = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errno","");
            jsonObject.put("success",false);
            if(data.equals("")){
                args =  "{\"errno\":\"\"}";
            } else {
                args = jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return args;
    }

    private String createShotViewData(String data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("image",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    /**
     * Wraps the plane key as {"key": data}; args stays null only on a JSON error.
     */
    private String getPlaneJsonData(String data) {
        String args = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key",data);
            args = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return args;
    }

    /**
     * Missing angle or distance become the string NaN through optDouble, and a missing
     * final_distance becomes an empty string.
     */
    private void pushPlane(String mCommandContent) {
        try {
            JSONObject jsonObject = new JSONObject(mCommandContent);
            String angle = String.valueOf(jsonObject.optDouble("angle"));
            String distance = String.valueOf(jsonObject.optDouble("distance"));
            String final_distance = jsonObject.optString("final_distance");

            replyPlaneMessage(angle,distance,final_distance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Either hands a red-packet send to the callback or posts the plane reply itself.
     */
    private void replyPlaneMessage(String angle, String distance,String final_distance) {
        // Red-packet kinds go through callback.notifyServer with angle and distance; no request is
        // made here and planeBean is left as it is.
        if(createPlaneType == CREATE_FRIEND_RED_PACKET || createPlaneType == CREATE_RANDOM_RED_PACKET){
            if(callback != null){
                callback.notifyServer(createPlaneType,angle,distance);
            }
        } else {
            PlaneBean mPlaneBean = planeBean;
            String content = planeContent;
            String plane_id = null;
            // A held planeBean supplies theme_id; otherwise the postmark id from plane_f is used,
            // which may still be null.
            if(this.planeBean == null){
                plane_id = postmarkId;
            } else {
                plane_id = this.planeBean.getTheme_id();
            }
            PostRequest params = ((PostRequest)IRequest.post(mContext, ATConstants.replyPlaneMessage).params("content", content)).params("theme_id", plane_id);
            // Flight data is added only when both angle and distance are given; the plane_f reply
            // path passes nulls and so omits them.
            if (angle != null && distance != null) {
                params.params("angle", angle);
                params.params("distance", distance);
                params.params("final_distance", final_distance);
            }

            // toid and chat_id tie the reply to the opened or caught plane; mPlaneBean was read
            // before any change, so they match the theme_id chosen above.
            if(mPlaneBean != null){
                params.params("toid",mPlaneBean.getFmsg_id());
                params.params("chat_id",mPlaneBean.getChat_id());
            }

            params.execute(replyListener);
            // Cleared after sending so the next send is not treated as a reply to the same plane.
            this.planeBean = null;
        }
    }

    /**
     * Builds the plane_f payload and, when the first element is true, also sends the reply POST
     * before the payload is returned.
     */
    private String createPlaneJsonData(String[] content) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Boolean.valueOf is true only for the text true, ignoring case; anything else,
            // including null, is false.
            Boolean isReply = Boolean.valueOf(content[0]);
            if(isReply){
                replyPlaneMessage(null,null,null);
            }
            // A null second element keeps the previous postmarkId.
            if(content[1] != null){
                postmarkId = content[1];
            }
            // Without a shot image the payload is just {} even when a reply was sent.
            if(shotViewPath != null){
                jsonObject.put("image",shotViewPath);
                // A third element, whatever its value, marks the payload as a reply.
                if(content.length == 3){
                    jsonObject.put("reply",true);
                }else {
                    jsonObject.put("reply",isReply);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Maps a numeric module type, turning 5 into -1: "5" gives {"module_type":-1}, "2" gives
     * {"module_type":2}; a non-numeric string throws NumberFormatException.
     */
    private String setModuleType(String data) {
        try {
            JSONObject jsonObject = new JSONObject();
            Integer integer = Integer.valueOf(data);
            jsonObject.put("module_type",integer == 5 ? -1 : integer);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps an array as {"position": jsonArray}.
     */
    private String createPosition(JSONArray jsonArray){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("position",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Always includes the stored position; user fields are added only for a non-null bean, with
     * the id sent as a string.
     */
    private String userInfoBean2Json(UserInfoBean userInfoBean){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("position",getLocationJsonArray());
            if(userInfoBean != null){
                jsonObject.put("id",String.valueOf(userInfoBean.getData().getId()));
                jsonObject.put("name",userInfoBean.getData().getNickname());
                jsonObject.put("avatar",userInfoBean.getData().getHead_img());
                jsonObject.put("gender",userInfoBean.getData().getSex());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    public void onPause() {

    }


    public void onDestroy() {

    }


    public void onDetach() {

    }

    /**
     * Only payloads with a type are handled: base_g uploads the image, any other type downloads
     * it.
     */
    private void setAvatar(String mCommandContent){
        try {
            final JSONObject jsonObject = new JSONObject(mCommandContent);
            if(jsonObject.has("type")){
                if(jsonObject.optString("type").equals("base_g")){
                    uploadPicture(jsonObject);
                } else {
                    downLoadFile(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the local image and replies base_f with the request plus success, replacing image
     * with the remote address on success.
     */
    private void uploadPicture(final JSONObject jsonObject) {
        final String scene_id = jsonObject.optString("scene_id");
        String url = jsonObject.optString("image");
        UpCompletionHandlerWrapper handlerWrapper = new UpCompletionHandlerWrapper() {
            @Override
            public void complete(String key, ResponseInfo respInfo, JSONObject response, String cdnSceneUrl) {
                try {
                    // On success the image becomes cdnSceneUrl followed by the upload key, e.g. a
                    // base of host/ and key k1 gives host/k1.
                    if(respInfo.isOK()){
                        jsonObject.put("image",cdnSceneUrl+key);
                        jsonObject.put("success",true);
                    } else {
                        jsonObject.put("success",false);
                    }
                    handlerCommand("base_f",jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        qiNiu.getSceneUrl(scene_id,"msg_image",url,handlerWrapper);
    }

    /**
     * Downloads a sticker archive, unpacks it into the temp dir under bundle_id and replies
     * module_g; the path of a successful reply points at the item_id entry inside that folder.
     */
    private void downloadTempSticker(String context) throws JSONException {
        final JSONObject fJson = new JSONObject(context);
        String path = fJson.optString("path");
        final String bundle_id = fJson.optString("bundle_id");
        final String item_id = fJson.optString("item_id");
        // The file name is the last segment of path; isDeleteOld replaces any earlier file of that
        // name.
        String[] split = path.split("/");
        IRequest.download(mContext,path).isDeleteOld(true).fileName(split[split.length-1]).fileFolder(FileManager.getTempDir()).execute(new SimpleDownloadListener() {
            @Override
            public void onFinish(int what, String filePath) {
                try {
                File file = new File(FileManager.getTempDir(), bundle_id);
                // The target folder is created when missing, or when a plain file has that name.
                if(!file.exists() || !file.isDirectory()){
                    file.mkdir();
                }
                    try {
                        File zip = new File(filePath);
                        boolean decompressed = ZipUtils.unzipFile(zip, file);
                        if(decompressed){
                            FileUtils.deleteFile(zip);
                            fJson.put("success",true);
                            // The archive is deleted only after a successful unpack; on failure it
                            // stays and success is false.
                            fJson.put("path",file.getAbsolutePath()+ File.separator+item_id);
                        } else {
                            fJson.put("success",false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        fJson.put("success",false);
                    }
                    String content = fJson.toString();
                    handlerCommand("module_g",content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed download replies module_g with success false and the request otherwise
            // unchanged.
            @Override
            public void onDownloadError(int what, Exception exception) {
                try {
                    fJson.put("success",false);
                    handlerCommand("module_g",fJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Runs the given request and unpacks the result in place with FileZip, keeping the listener
     * alive in the static list until it finishes, fails or is cancelled.
     */
    public static void downloadFileAndUnzip(DownloadRequest request, final Context context) {
        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                mDownloadListeners.remove(this);
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {

            }

            @Override
            public void onFinish(int what, String filePath) {
                FileZip.ZipFileToCurrentFolder(context,filePath);
                mDownloadListeners.remove(this);
            }

            @Override
            public void onCancel(int what) {
                mDownloadListeners.remove(this);
            }
        };
        mDownloadListeners.add(downloadListener);
        request.execute(downloadListener);
    }

    /**
     * Downloads the image url into the picture cache and reports progress and results as base_f,
     * reusing jsonObject so every message echoes the request.
     */
    private void downLoadFile(final JSONObject jsonObject) {
        String url = jsonObject.optString("image");
        final boolean isPercent = jsonObject.optBoolean("percent");
        final String key = jsonObject.optString("key");

        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                mDownloadListeners.remove(this);
                try {
                    jsonObject.put("success",false);
                    handlerCommand("base_f",jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                if(isPercent){
                    // Progress 0 to 100 is sent as a fraction, e.g. 80 becomes 0.8.
                    float percent = progress / 100.f;
                    try {
                        handlerCommand("base_f",jsonObject.put("percent",percent).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish(int what, String filePath) {
                mDownloadListeners.remove(this);
                try {
                    // image is replaced with the local file path so the scene loads the downloaded
                    // copy.
                    jsonObject.put("image",filePath);
                    jsonObject.put("success",true);
                    if(key.equals("base_a")){
                        handlerCommand("base_f",jsonObject.toString());
                    } else {
                        handlerCommand("base_f",jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(int what) {
                mDownloadListeners.remove(this);
                try {
                    jsonObject.put("success",false);
                    handlerCommand("base_f",jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        mDownloadListeners.add(downloadListener);
        DownloadRequest request = IRequest.download(mContext, url);
        // Without a slash no file name is set on the request.
        int i = url.lastIndexOf('/');
        if(i != -1){
            String temp = url.substring(i+1);
            request.fileName(temp);
        }
        // Always fetched from the network, bypassing any cache.
        request.cacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
        request.fileFolder(FileManager.getPictureCacheDir());
        request.execute(downloadListener);
    }

    /**
     * Builds a UIBean from a manifest file; returns null when the file is not valid JSON or has no
     * visible array.
     */
    private UIBean updateUI(String mCommandContent) {
        UIBean uiBean = null;
        try {
            JSONObject jsonObject = new JSONObject(mCommandContent);
            String path = jsonObject.optString("path");
            String string = jsonObject.optString("name");
            // The manifest lives at path/name; its content must parse as JSON or a JSONException
            // ends the method with null.
            String readFile2String = FileUtils.readFile2String(path+"/"+string, "UTF-8"); //get the local data;
            JSONObject manifest = new JSONObject(readFile2String);

            JSONArray visible = manifest.optJSONArray("visible");

            // Entries of visible that are not numbers become 0 through optInt.
            if(visible != null){
                List<Integer> uis = new ArrayList<>();
                if(visible.length()>0){
                    for (int i = 0; i < visible.length(); i++) {
                        uis.add(visible.optInt(i));
                    }
                }

                if(manifest.has("extra")){
                    List<UIBean.SelectorPath> extra = new ArrayList<>();
                    JSONArray array = manifest.optJSONArray("extra");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject1 = array.getJSONObject(i);
                        String key = jsonObject1.optString("key");
                        JSONObject images = jsonObject1.optJSONObject("image");
                        StateListDrawable stateListDrawable = new StateListDrawable();

                        String normal = images.optString("normal");
                        // Image names are completed with a density-specific suffix from
                        // GetPathByDensity, under the manifest folder.
                        String toFindPic = path + "/" + normal + GetPathByDensity.getScreen2Density(mContext);
                        Drawable normalDrawable = Drawable.createFromPath(toFindPic);
                        if(images.has("highlight")){
                            String highlight = images.optString("highlight");
                            String imgUrl = path + "/" + highlight + GetPathByDensity.getScreen2Density(mContext);
                            Drawable background = Drawable.createFromPath(imgUrl);
                            // The pressed state is added first so a pressed view matches the
                            // highlight image before the fallback state.
                            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, background);
                        }
                        // The not-pressed state shows the normal image; an image that cannot be
                        // loaded yields a null drawable.
                        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed},normalDrawable);
                        extra.add(new UIBean.SelectorPath(key,stateListDrawable));

                    }
                    uiBean = new UIBean(uis,true,extra);
                } else {
                    uiBean = new UIBean(uis,false,null);
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uiBean;
    }
    ///////////////////////enginToServer start //////////////////////////////////
    private void engineToServer(final JSONObject sendServer) {
        // The reply to the scene is always base_n carrying the request itself: on success the raw
        // body replaces parameter, on failure network_error and the HTTP code are added.
        AbstractResponse<String> getSceneList = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {

            }
            @Override
            public void onSuccess(int what, Response<String> response) {
                String result = response.get();
                try {
                    sendServer.put("parameter", result);
                    handlerCommand("base_n", sendServer.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailed(int what, Response<String> response) {
                try {
                    int code = response.responseCode();
                    sendServer.put("network_error", true);
                    sendServer.put("errorno", code);
                    handlerCommand("base_n", sendServer.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Relays a scene request to a server: service_api, parameter (a JSON string), method and
        // an optional domain describe the call.
        String service_api = sendServer.optString("service_api");
        String parameterSrt = sendServer.optString("parameter");
        JSONObject parameter = null;

        try {
            // A parameter that is not a JSON object ends the relay with no reply to the scene.
            parameter = new JSONObject(parameterSrt);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String method = sendServer.optString("method");

        String domain = sendServer.optString("domain");
        // An empty domain falls back to the base url plus service_api.
        if (TextUtils.isEmpty(domain)) {
            domain = ATConstants.baseUrl + service_api;
        }
        // Only GET and POST are sent; any other method makes no request and the scene gets no
        // reply.
        if (method.equals("GET")) {

            StringBuilder url = new StringBuilder(domain);
            String separator = "?";
            Iterator iterator = parameter.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = parameter.optString(key);
                // Pairs are appended as given in key order: {"a":1,"b":"x"} gives domain?a=1&b=x.
                url.append(separator).append(key).append("=").append(value);
                separator = "&";
            }
            GetRequest post = (GetRequest) IRequest.get(mContext, url.toString());
            post.execute(getSceneList);
        } else if (method.equals("POST")) {
            // POST sends every parameter as a form field with its string value.
            PostRequest post = (PostRequest) IRequest.post(mContext, domain);
            Iterator iterator = parameter.keys();
            while (iterator.hasNext()) {
                String next = (String) iterator.next();
                String value = parameter.optString(next);
                post.params(next, value);
            }
            post.execute(getSceneList);

        }
    }
    ///////////////////////enginToServer end //////////////////////////////////

    public void onGetMainSceneList(String content) {
        // Stores the list array from the response data as the main scene profile and replies
        // main_e with whether the write succeeded.
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject data = new JSONObject(content).getJSONObject("data");
            JSONArray list = data.getJSONArray("list");
            // false as the last argument replaces the file contents.
            boolean success = FileUtils.writeFileFromString(FileManager.getMainSceneProfile(), list.toString(), false);
            notifyEventNeedSceneHandle("main_e", new JSONObject().put("success", success).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the response profile to the stored scene array and replies main_e with success true.
     */
    public void onAddScene(String content){
        try {
            JSONObject data = new JSONObject(content).getJSONObject("data");
            JSONObject jsonObject = data.getJSONObject("profile");
            JSONArray array;
            String originFileStr = FileUtils.readFile2String(FileManager.getMainSceneProfile(), "UTF-8");
            // A file that cannot be read starts a new array, so the first scene creates the
            // profile.
            if(originFileStr == null){
                array = new JSONArray();
            } else {
                array = new JSONArray(originFileStr);
            }
            // No check for an existing entry with the same id, so adding a scene twice stores it
            // twice.
            array.put(jsonObject);
            FileUtils.writeFileFromString(FileManager.getMainSceneProfile(),array.toString(),false);
            notifyEventNeedSceneHandle("main_e", new JSONObject().put("success", true).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //main e scene;
    private String sceneDetail2Json(SceneListBean mCommandContent) {
        // Turns a scene list into an object keyed by scene id and stores it as the main scene
        // profile.
        String strRet = null;

        // A null list yields failure without touching the file.
        if(mCommandContent == null){
             strRet =  "{\"success\":false,\"errno\":\"\"}";
        } else {
            String localSceneFile = "";
            JSONObject jsonObject = new JSONObject();
            List<ProfileBean> list = mCommandContent.getData().getList();
            if(list.size() > 0){
                for (int i = 0; i < list.size(); i++) {
                    try {
                        // Each scene is stored under its id as a string, and a later duplicate id
                        // overwrites the earlier one.
                        jsonObject.put(String.valueOf(mCommandContent.getData().getList().get(i).getId()),parserJson(list.get(i)));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            String server_scene = jsonObject.toString();
            // Compared with localSceneFile as text; when they differ the file is rewritten and the
            // reply follows the write result.
            boolean first_visit = localSceneFile.equals(server_scene);
            if(first_visit){
                strRet = "{\"success\":true}";
            } else {
                boolean isSuccess  = com.quaveren.ata.utils.FileUtils.writeFileFromString(FileManager.getMainSceneProfile(),server_scene,false);
                strRet = getContent(isSuccess);
            }
        }
        return strRet;
    }

    /**
     * Maps a write result to {"success":true} or {"success":false}.
     */
    private String getContent(boolean isSuccess) {
        String strRet;
        if(isSuccess){
            strRet = "{\"success\":true}";
        } else {
            strRet = "{\"success\":false}";
        }
        return strRet;
    }

    /**
     * Merges one scene into the stored object by id, replacing an entry with the same id; stored
     * content that is not a JSON object throws and null is returned.
     */
    private String appendJson(SceneDetailBean mCommandContent) {
        try {
            String localSceneFile = com.quaveren.ata.utils.FileUtils.readFile2String(FileManager.getMainSceneProfile(), "UTF-8");
            final JSONObject scene = parserJson(mCommandContent.getData().getProfile());

            String content ;

            if(localSceneFile != null){
                JSONObject jsonObject = new JSONObject(localSceneFile);
                jsonObject.put(String.valueOf(mCommandContent.getData().getProfile().getId()), scene);
                content = jsonObject.toString();
            } else {
                JSONObject jsonObject = new JSONObject();
                String sid = String.valueOf(mCommandContent.getData().getProfile().getId());
                jsonObject.put(sid, scene);
                content = jsonObject.toString();
            }
            boolean isSuccess = FileUtils.writeFileFromString(FileManager.getMainSceneProfile(),content,false);
            return getContent(isSuccess);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the per-scene object; geo_coordinate must hold at least two entries, read as position
     * [0] and [1].
     */
    private JSONObject parserJson(ProfileBean bean) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray coordinate = new JSONArray();
        coordinate.put(0,bean.getGeo_coordinate().get(0));
        coordinate.put(1,bean.getGeo_coordinate().get(1));

        jsonObject.put("position",coordinate);
        jsonObject.put("name",bean.getTitle());
        // Numeric fields are sent as strings, e.g. hot_score 12 becomes "12".
        jsonObject.put("hot_score",String.valueOf(bean.getHot_score()));
        jsonObject.put("join",bean.getStatus());
        jsonObject.put("image",bean.getIcon_url());
        jsonObject.put("layer",String.valueOf(bean.getLayer()));
        jsonObject.put("rank",String.valueOf(bean.getRank()));
        jsonObject.put("attr",String.valueOf(bean.getAttr()));
        jsonObject.put("current_state",String.valueOf(bean.getCurrent_state()));


        return jsonObject;
    }


    /**
     * Must be called before the scene sends plane_f, since both values are read there and by the
     * reply POST.
     */
    public void setShotViewPath(String content, String shotViewPath) {
        this.planeContent = content;
        this.shotViewPath = shotViewPath;
    }

    public void setUserInfo() {

    }

    /**
     * Reads the stored location into [longitude, latitude]; a value that fails to parse as a
     * double leaves the array empty or holding only longitude.
     */
    private JSONArray getLocationJsonArray(){
        JSONArray jsonArray = new JSONArray();
        String latitude = null;
        try {
            SPUtils locationSP = new SPUtils(MyApplication.getInstance(), "Location");
            latitude = locationSP.getString("latitude");
            // Longitude goes first to match the [lon, lat] order used elsewhere in the scene
            // protocol.
            jsonArray.put(0, Double.parseDouble(locationSP.getString("longitude")));
            jsonArray.put(1, Double.parseDouble(latitude));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public void setSceneInfo() {

    }

    public void registerObserver(final boolean register) {
        MsgServiceObserve service = (MsgServiceObserve) NIMClient.getService(MsgServiceObserve.class);
    }

    /**
     * Sends the text entered in the input dialog back to the scene.
     * @param content
     * @param type
     * @param success
     */
    public void getTextFromInputDialog(String content,String type,boolean success) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success",success);
            jsonObject.put("content",content);
            // type is echoed as extra, matching the extra the scene passed with script_text_a.
            jsonObject.put("extra",type);

            notifyEventNeedSceneHandle("script_text_b", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replies script_map_c with the chosen address and location as [longitude, latitude].
     */
    public void getLocationFromDialog(String address, double longitude, double latitude) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(longitude);
            jsonArray.put(latitude);
            jsonObject.put("address",address);
            jsonObject.put("location",jsonArray);

            notifyEventNeedSceneHandle("script_map_c", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * id 0 reports failure and id 1 sends the invite data; any other id sends nothing.
     */
    public void getInvitedInfo(int id,InvitedGameResultBean invitedGameResultBean) {
        if(id == 0){
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success",false);
                notifyEventNeedSceneHandle("script_b", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == 1){
            // The invite is marked with type game before it is turned into JSON.
            invitedGameResultBean.getData().getInvite().setType("game");
            Gson gson = new Gson();
            String handlerCommandData = gson.toJson(invitedGameResultBean.getData());
            try {
                JSONObject jsonObject = new JSONObject(handlerCommandData);
                JSONObject invite = jsonObject.getJSONObject("invite");
                Iterator iterator = invite.keys();
                while (iterator.hasNext()) {
                    String next =(String) iterator.next();
                    // Each invite value is rewritten as its string form, so a number 5 becomes
                    // "5".
                    invite.put(next,invite.getString(next));

                }
                handlerCommandData = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notifyEventNeedSceneHandle("script_b", handlerCommandData);

        }
    }

    /**
     * Same protocol as above, built from user fields; id 1 sends success true with the user data.
     */
    public void getInvitedInfo(int id,String user_id,String user_nickname,String user_img) {
        if(id == 0){
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success",false);
                notifyEventNeedSceneHandle("script_b", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == 1){
            try {
                JSONObject user = new JSONObject();
                user.put("user_id",user_id);
                user.put("user_nickname",user_nickname);
                user.put("head_img",user_img);
                // is_friend is decided locally by FriendUtils from user_id.
                user.put("is_friend", FriendUtils.isMyFriend(user_id));

                JSONObject send_data = new JSONObject();
                send_data.put("success",true);
                send_data.put("data",user);

                String  handlerCommandData = send_data.toString();
                notifyEventNeedSceneHandle("script_b", handlerCommandData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Replies script_image_b with the image address and the key as uuid.
     */
    public void upPicInfo(String key,String imageUrl) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("image",imageUrl);
            jsonObject.put("uuid",key);

            notifyEventNeedSceneHandle("script_image_b", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends plane_l with fmsg_id and whether to show the tip.
     */
    public void onReceivePlane(String fmsg_id, boolean showTip) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fmsg_id",fmsg_id).put("show",showTip);
            notifyEventNeedSceneHandle("plane_l",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
