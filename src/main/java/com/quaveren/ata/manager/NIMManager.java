/*
 * Wraps the NetEase NIM SDK for the app. It initializes and logs in, tracks one current session,
 * builds and sends messages to it, and filters out scene messages. setSession must run before
 * createTextMessage, sendTextMessage or sendMessage, because those use the stored id and type to
 * pick the chat room path or the direct path. buildContent and the append helpers build the JSON
 * payload. It takes the sender's profile from ATMainActivity.userInfoBean, the saved latitude and
 * longitude, the device direction from the native layer and the NIM message id and time.
 */
package com.quaveren.ata.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.ui.SplashActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.NimClientKickUtils;
import com.quaveren.ata_native.ATAJNIInterface;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网易云信管理器
 */
public class NIMManager {

    /**
     * Current target: a chat room id when sessionType is ChatRoom, otherwise a peer or team id;
     * null after invalidateSession.
     */
    private String sessionId;

    private SessionTypeEnum sessionType;

    /**
     * Opened on first use by getPositionArray and then reused.
     */
    private SharedPreferences mLocationSp;

    private NIMManager() {
    }

    /**
     * Holder idiom: the JVM builds the instance once, the first time getInstance touches this
     * class, with no explicit locking.
     */
    private static class InstanceHolder {
        final static NIMManager instance = new NIMManager();
    }

    public static NIMManager getInstance() {
        return InstanceHolder.instance;
    }

    public void setSession(String sessionId, SessionTypeEnum type) {
        this.sessionId = sessionId;
        this.sessionType = type;
        // 根据类型进行相关操作
        if (type == SessionTypeEnum.ChatRoom) {
            // Only chat rooms need an explicit enter; for other types the id and type are just
            // stored. The enter result is not observed here.
            NIMClient.getService(ChatRoomService.class).enterChatRoom(new EnterChatRoomData(sessionId));
        }
    }

    /**
     * Leaves the chat room if one was entered, then resets to None; later sends would target a
     * null id until setSession runs again.
     */
    public void invalidateSession() {
        if (sessionType == SessionTypeEnum.ChatRoom) {
            NIMClient.getService(ChatRoomService.class).exitChatRoom(sessionId);
        }
        sessionId = null;
        sessionType = SessionTypeEnum.None;
    }

    public void login(Context context, LoginInfo loginInfo, SDKOptions options) {
        // The SDK is given the application context, so the caller's context is not kept.
        NIMClient.init(context.getApplicationContext(), loginInfo, options);
        // init can run in several app processes; the kick-other-client hook is registered only in
        // the main one.
        if (NIMUtil.isMainProcess(context)) {
            NimClientKickUtils.registKickOtherClient();
        }
    }

    public void logout() {
        NIMSDK.getAuthService().logout();
    }

    public void sendP2PMessage(IMMessage message, RequestCallback<Void> callback) {
        NIMSDK.getMsgService().sendMessage(message, false).setCallback(callback);
    }
    public void sendChatRoomMessage(ChatRoomMessage message, RequestCallback<Void> callback) {
        NIMClient.getService(ChatRoomService.class).sendMessage(message, false).setCallback(callback);
    }

    public void sendTextMessage(String text, RequestCallback<Void> callback) {
        IMMessage message = createTextMessage(text);
        sendMessage(message, callback);
    }

    public IMMessage createTextMessage(String text) {
        // A chat room session uses the session id as the room id; any other type goes to the
        // direct-message builder with the stored type.
        IMMessage message = sessionType == SessionTypeEnum.ChatRoom ?
                ChatRoomMessageBuilder.createChatRoomTextMessage(sessionId, text) :
                MessageBuilder.createTextMessage(sessionId, sessionType, text);
        return message ;
    }
    public void sendMessage(IMMessage message, RequestCallback<Void> callback) {
        // A chat room session requires a ChatRoomMessage, as createTextMessage produces under that
        // same session; otherwise the cast fails.
        if (sessionType == SessionTypeEnum.ChatRoom) {
            sendChatRoomMessage((ChatRoomMessage) message, callback);
        } else {
            sendP2PMessage(message, callback);
        }
    }

    public IMMessage getInitAnchor() {
        // An empty message with time 0 for the current session, usable as a starting point for
        // history queries.
        return MessageBuilder.createEmptyMessage(sessionId,
                sessionType,
                0);
    }


    /**
     * Passing true subscribes both observers and false unsubscribes; each call creates new
     * observer objects.
     */
    public void registerObserver(boolean register) {
        NIMSDK.getMsgServiceObserve().observeReceiveMessage(new Observer<List<IMMessage>>() {
            @Override
            public void onEvent(List<IMMessage> imMessages) {
                filterMsg(imMessages);
            }
        }, register);
        // Status changes of outgoing messages are watched so the sender's own copy of a P2P scene
        // message is removed as well.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(new Observer<IMMessage>() {
            @Override
            public void onEvent(IMMessage imMessage) {
                // 自己发出的P2P场景消息，删除之
                if (imMessage.getSessionType() == SessionTypeEnum.P2P && imMessage.getDirect() == MsgDirectionEnum.Out) {
                    if (isSceneMsg(imMessage)){
                        NIMClient.getService(MsgService.class).deleteChattingHistory(imMessage);
                    }
                }
            }
        },register);

    }

    // 过滤消息规则，场景消息直接删除
    // 不对红包消息进行删除
    private void filterMsg(List<IMMessage> list) {
        // Incoming scene messages are deleted from local history, while regular messages and scene
        // messages with red_bag stay.
        for (IMMessage imMessage : list) {
            if (isSceneMsg(imMessage)) {
                Runnable runnable=new Runnable() {
                    @Override
                    public void run() {
                        NIMSDK.getMsgService().deleteChattingHistory(imMessage);
                    }
                };
                // A zero delay still defers the delete to a later turn of the calling thread's
                // message loop; new Handler() needs that thread to have a Looper.
                new Handler().postDelayed(runnable,0);
            }
        }
    }

    /**
     * A message counts as a scene message only if its content is a JSON object with
     * is_scene_message true and no red_bag key. Plain text content fails to parse and gives false.
     * For example {"is_scene_message":true} gives true, and adding "red_bag":1 gives false.
     */
    public static boolean isSceneMsg(IMMessage msg) {
        String content = msg.getContent();
        boolean flag = false;
        try {
            JSONObject contentJson = new JSONObject(content);
            boolean isSceneMsg = contentJson.optBoolean("is_scene_message");
            //  不对红包消息进行删除
            if (isSceneMsg && !contentJson.has("red_bag")) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Builds the payload in three steps: sender and session fields, NIM id and time, then
     * recipient fields. Each step catches its own JSON errors, so one failure leaves the other
     * steps' keys in place.
     */
    public JSONObject buildContent(IMMessage message, boolean isSceneMsg, String sessionId, int type, UserInfoBean.DataBean toUser) {
        JSONObject object = new JSONObject();
        // 初始化通用消息数据
        appendCommonMsgInfo(object, isSceneMsg, sessionId, message.getContent());
        //  填充NIM Message 信息
        appendNimMsgInfo(object, message);
        // 填充接收者信息
        appendToUserInfo(object, type, toUser);
        return object;
    }

    public void appendCommonMsgInfo(JSONObject object, boolean isSceneMsg, String sessionId, String content) {
        // Requires ATMainActivity.userInfoBean and its data to be set before any payload is built.
        UserInfoBean userInfoBean = ATMainActivity.userInfoBean;
        UserInfoBean.DataBean user = userInfoBean.getData();
        try {
            // Keys are added in chain order; if one put throws, the keys after it are skipped.
            // position is [lat, lng] and direction is the three native floats.
            object.put("name", user.getNickname())
                    .put("id", user.getId()+"")
                    .put("gender", user.getSex())
                    .put("avatar", user.getHead_img())
                    .put("userLevel", user.getLevel())
                    .put("livetime", SplashActivity.chat_msg_show_duration)
                    .put("position", getPositionArray())
                    .put("direction", getDirection())
                    .put("sessionid", sessionId)
                    .put("is_scene_message", isSceneMsg)
                    .put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void appendNimMsgInfo(JSONObject object, IMMessage imMessage) {
        try {
            // NIM times are in milliseconds; they are stored as a seconds string with three
            // decimals.
            object.put("messageid", imMessage.getUuid())
                    .put("time", getTimeFormat(imMessage.getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void appendToUserInfo(JSONObject object, int type, UserInfoBean.DataBean userInfoBean) {
        try {
            object.put("type", type);
            // Type 0 adds no recipient fields; any other type requires a recipient.
            if (type != 0) {
                // This exception is not a JSONException, so it propagates to the caller, after
                // type has already been written.
                if (userInfoBean==null) throw new IllegalArgumentException("to user info can not be null");

                object.put("toavatar", userInfoBean.getHead_img())
                        .put("toid", String.valueOf(userInfoBean.getUser_id()))
                        .put("toname", userInfoBean.getNickname());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void appendPicInfo(JSONObject object, String path, int[] bitmapSize) {
        JSONArray array = new JSONArray();
        try {
            // The size array holds bitmapSize[0] then bitmapSize[1], so the argument needs at
            // least two entries.
            array.put(0, bitmapSize[0]);
            array.put(1, bitmapSize[1]);
            object.put("picsize", array);
            object.put("picture", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取消息时间格式
     *
     * @param time
     * @return
     */
    private String getTimeFormat(double time) {
        // 4.500 [double]
        DecimalFormat df = new DecimalFormat("#.000");
        // For example 1234567 ms becomes 1234.567, giving "1234.567". The # pattern drops a
        // leading zero, so 500 ms gives ".500".
        return df.format(time / 1000);
    }

    private JSONArray getDirection() {
        JSONArray array = new JSONArray();
        // Assumes the native call returns at least three values.
        float[] direction = ATAJNIInterface.getDirection();
        try {
            array.put(direction[0]);
            array.put(direction[1]);
            array.put(direction[2]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    private JSONArray getPositionArray() {
        float[] latlng;
        if (mLocationSp == null) {
            mLocationSp = MyApplication.getContext().getSharedPreferences("location", Context.MODE_PRIVATE);
        }
        // Missing keys read as 0, so an unset location is sent as [0.0, 0.0].
        latlng = new float[]{mLocationSp.getFloat("lat", 0), mLocationSp.getFloat("lng", 0)};
        JSONArray array = new JSONArray();
        try {
            array.put(latlng[0]);
            array.put(latlng[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }


    public void sendShareMsgToFriend(String toId, String json, RequestCallback<Void> callback) {
        try {
            // Invalid share JSON makes the whole send abort in the catch below, so the callback is
            // never called.
            JSONObject udmsg = new JSONObject(json);
            IMMessage message = MessageBuilder.createTextMessage(toId, SessionTypeEnum.P2P, "");
            JSONObject object = new JSONObject();
            // The top-level content is a fixed placeholder text; the actual shared data goes under
            // udmsg.
            appendCommonMsgInfo(object, false, String.valueOf(toId), "不支持的内容");
            appendNimMsgInfo(object, message);
            object.put("udmsg", udmsg);
            message.setContent(object.toString());
            // optString gives an empty push text when the share JSON has no title.
            message.setPushContent(udmsg.optString("title"));
            NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
