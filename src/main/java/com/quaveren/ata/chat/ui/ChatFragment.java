/*
 * Runs the message list and input panel for one chat session and sends what the user composes
 * through the NIM messaging SDK as JSON content built by NIMManager. parseIntent builds both
 * panels from the arguments ChatActivity supplies and registers observers for incoming messages
 * and upload events; onDestroy unregisters them. Outgoing text, emoji, red packet and picture
 * messages carry the team id and scene id that ChatActivity sets later through setTid and
 * setSceneId. When the chat belongs to the open scene, these sends are also reported to
 * CommandManager. Pictures are uploaded first, and the messages waiting on each local path sit in
 * uploadMsgs until the upload callback sends them or marks them failed. engineCallback is
 * registered only while the fragment is resumed and lets CommandManager trigger sends back into
 * this chat.
 */
package com.quaveren.ata.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.nos.NosServiceObserve;
import com.netease.nimlib.sdk.nos.model.NosTransferInfo;
import com.netease.nimlib.sdk.nos.model.NosTransferProgress;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.CommandCallbackAdapter;
import com.quaveren.ata.chat.module.Container;
import com.quaveren.ata.chat.module.ModuleProxy;
import com.quaveren.ata.chat.module.input.InputPanel;
import com.quaveren.ata.chat.module.list.MessageListPanelEx;
import com.quaveren.ata.listener.CommandCallback;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.manager.NIMManager;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.ui.base.BaseFragment;
import com.quaveren.ata.ui.dialog.ChatDialog;
import com.quaveren.ata.ui.dialog.inputDialog.CustomEmojiManager;
import com.quaveren.ata.ui.dialog.redpacket.SendSceneHbDialog;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends BaseFragment implements ModuleProxy {
    private static final String TAG = "ChatFragment";
    protected MessageListPanelEx messageListPanel;

    private InputPanel inputPanel;

    private View rootView;

    private CommandManager mManager;

    protected SessionTypeEnum sessionType;

    protected String sessionId;  // p2p对方Account或者群id
    private CustomEmojiManager mEmojiManager;
    private String mTid;
    private boolean inThisScene;
    public static final int PHOTO_PICKER = 1000;
    /**
     * Width and height of the last picture read by readImageBounds. createImageMsg reads them, so
     * the bounds must be read before the image message is built, as upLoadPhoto does.
     */
    private int[] pictureInfo = new int[2];
    /**
     * Keyed by local picture path. Each list holds the image messages waiting on the single upload
     * running for that path, and an entry exists only while that upload is in flight.
     */
    private Map<String, List<IMMessage>> uploadMsgs = new HashMap<>();
    /**
     * Stays 0 until setSceneId is called, so a red packet dialog opened before then gets the scene
     * id "0".
     */
    private int mSceneId;

    /**
     * ChatActivity may call this only after its scene-detail request returns, so messages built
     * before then are built with mTid still null.
     */
    public void setTid(String tid) {
        mTid = tid;
    }


    public void setSceneId(int sceneId) {
        mSceneId = sceneId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    public void initView(View view, Bundle saveInstanceState) {
        // Kept because the panels are built later, in parseIntent, which runs from
        // onActivityCreated.
        rootView = view;

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // parseIntent also registers the observers, and onDestroy removes them.
        parseIntent();
        mManager = CommandManager.getInstance(getContext());

    }

    private void parseIntent() {
        // These keys are the ones ChatActivity.initView puts in the bundle; "anchor" may be
        // absent, which gives a null anchor.
        sessionId = getArguments().getString("account");
        sessionType = (SessionTypeEnum) getArguments().getSerializable("type");
        inThisScene = getArguments().getBoolean("inThisScene");
        IMMessage anchor = (IMMessage) getArguments().getSerializable("anchor");
        Container container = new Container(getActivity(), sessionId, sessionType, this);
        // On a second call the existing panels are reloaded with the new container instead of
        // being rebuilt.
        if (messageListPanel == null) {
            messageListPanel = new MessageListPanelEx(container, rootView, anchor, false, false);
        } else {
            messageListPanel.reload(container, anchor);
        }
        // 恢复聊天页面
        if (inputPanel == null) {
            inputPanel = new InputPanel(container, rootView);
        } else {
            inputPanel.reload(container);
        }
        mEmojiManager = CustomEmojiManager.getInstance();
        registerObservers(true);
    }

    /**
     * 注册消息到达observer
     */
    private void registerObservers(boolean register) {
        // One flag registers or unregisters all three observers together, so the true call in
        // parseIntent must be paired with the false call in onDestroy.
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, register);
        NosServiceObserve nosServiceObserve = NIMClient.getService(NosServiceObserve.class);
        nosServiceObserve.observeNosTransferStatus(mNosTransferInfoObserver, register);
        nosServiceObserve.observeNosTransferProgress(mNosTransferProgressObserver, register);
    }

    private Observer<NosTransferProgress> mNosTransferProgressObserver = new Observer<NosTransferProgress>() {
        @Override
        public void onEvent(NosTransferProgress nosTransferProgress) {
            // Float division, so a total of zero gives NaN or Infinity instead of throwing.
            float progress = (float) nosTransferProgress.getTransferred() / (float) nosTransferProgress.getTotal();
            if (uploadMsgs.containsKey(nosTransferProgress.getKey())) {
                List<IMMessage> messages = uploadMsgs.get(nosTransferProgress.getKey());
                for (IMMessage imMessage : messages) {
                }
            }
        }
    };

    private Observer<NosTransferInfo> mNosTransferInfoObserver = new Observer<NosTransferInfo>() {
        @Override
        public void onEvent(NosTransferInfo nosTransferInfo) {
        }
    };

    Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    if (messages == null || messages.isEmpty()) {
                        return;
                    }
                    // Scene messages are removed from the delivered list in place through the
                    // iterator, since removing through the list itself inside this loop would
                    // throw ConcurrentModificationException. For example, a batch of three holding
                    // one scene message forwards two, and a batch of only scene messages forwards
                    // nothing.
                    for(Iterator<IMMessage> iterator=messages.iterator();iterator.hasNext();){
                        IMMessage message = iterator.next();
                        if (NIMManager.isSceneMsg(message)){
                            iterator.remove();
                        }
                    }
                    if (messages.size() > 0) {
                        messageListPanel.onIncomingMessage(messages);
                    }
                }
            };

    /**
     * The image url and the success flag are added only when url is non-null, as in the upload
     * callback, which reports 1.0 with the uploaded url. The command is sent only while the chat
     * belongs to the open scene.
     */
    private void notifyUploadProgress(String msgId, float percent, String url) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("key", "message_c");
            obj.put("messageid", msgId);
            obj.put("percent", percent);
            obj.put("type", "base_g");
            obj.put("id",String.valueOf(ATMainActivity.sUserId));
            if (url != null) {
                obj.put("image", url);
                obj.put("success", true);
            }
            if(inThisScene) mManager.handlerCommand("base_f",obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息后，更新本地消息列表
     *
     * @param msg 消息
     */
    @Override
    public boolean sendTextMessage(IMMessage msg,int sendType,UserInfoBean.DataBean userInfoBean) {
        // The push text defaults to the plain text before the content is replaced by JSON below;
        // doing it afterwards would push the JSON.
        if (msg.getPushContent()==null)  msg.setPushContent(msg.getContent());
        // Always returns true once the message has been handed to sendMessage.
        final JSONObject jsonObject = NIMManager.getInstance().buildContent(msg, false,mTid,0,userInfoBean);
        appendExpireTime(jsonObject);
        msg.setContent(jsonObject.toString());
        sendMessage(msg, true);
        return true;
    }

    private void appendExpireTime(JSONObject jsonObject) {
        Random random = new Random();
        // Offset from 0 to 9999 seconds after now. For example, a draw of 7000 gives now +
        // 7000 s, and a draw of 0 gives now.
        int offset = random.nextInt(10000);
        try {
            // The largest offset, 9999 * 1000 = 9,999,000 ms, still fits in an int before it is
            // added to the long time.
            jsonObject.put("expireTime", System.currentTimeMillis() + offset * 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendMessage(final IMMessage msg, boolean notify) {
        // send message to server and save to db
        NIMClient.getService(MsgService.class).sendMessage(msg, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
            }

            @Override
            public void onFailed(int code) {
                sendFailWithBlackList(code, msg);
            }

            @Override
            public void onException(Throwable exception) {
            }
        });

        // The engine and the list are updated at once, without waiting for the server result. The
        // upload path passes false because createImageMsg has already done both for that message.
        if (notify) {
            notifyEngineSendMsg(msg.getContent());
            messageListPanel.onMsgSend(msg);
        }
    }

    private void notifyEngineSendMsg(String content) {
        if (!inThisScene) return;
        mManager.handlerCommand("message_f", content);
    }

    /**
     * 发送消息失败，弹出一个tip表明发送失败的原因（目前只有发送给黑名单用户会失败的情况）
     */
    private void sendFailWithBlackList(int code, IMMessage msg) {
        // Only this code produces a local tip; every other failure code is ignored here. The tip
        // is stored with success status and with unread counting off, so it does not add to the
        // unread count.
        if (code == 7101) {
            IMMessage tip = MessageBuilder.createTipMessage(msg.getSessionId(), msg.getSessionType());
            tip.setContent(getActivity().getString(R.string.black_list_send_tip));
            tip.setStatus(MsgStatusEnum.success);
            CustomMessageConfig config = new CustomMessageConfig();
            config.enableUnreadCount = false;
            tip.setConfig(config);
            NIMClient.getService(MsgService.class).saveMessageToLocal(tip, true);
        }
    }

    public void onMessageStatusChange(IMMessage message) {
        // Any status other than success is reported as a failure.
        boolean success = message.getStatus() == MsgStatusEnum.success;
        mManager.sendMsgStatus(message.getUuid(), success);
    }

    @Override
    public void onInputPanelExpand() {
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    @Override
    public boolean isLongClickEnabled() {
        return true;
    }

    @Override
    public void onItemFooterClick(IMMessage message) {
    }

    /**
     * 发送文本消息，用户点击聊天室表情和发送红包时，不走输入框封装过的发送流程，直接用这个方法
     */
    @Override
    public void sendEmojiOrRedPacket(String key,int sendType,UserInfoBean.DataBean userInfoBean) {
        // Sends no IM message itself; it only hands CommandManager a "message_h" command whose
        // JSON holds the key under "content".
        JSONObject emojiObj = null;
        try {
            emojiObj = new JSONObject();
            emojiObj.put("content",key);
            String sendMsg = emojiObj.toString();
            mManager.handlerCommand("message_h", sendMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts the host to ChatActivity, so this fragment must be hosted by ChatActivity or the cast
     * throws ClassCastException.
     */
    @Override
    public void onRedPacketClick() {
        ((ChatActivity) getActivity()).enterScene();
    }

    @Override
    public void onUserClick(String account) {
        ChatDialog chatDialog = new ChatDialog(getActivity(), false);
        chatDialog.setShowAt(false);
        chatDialog.getUserInfo(account);
        chatDialog.showDialog();
    }

    @Override
    public void openPhotoPicker() {
        // Limited to one photo with the camera shown. This fragment is passed as the target, and
        // the pick is then handled under PHOTO_PICKER in onActivityResult.
        PhotoPicker.builder()
                .setCropColors(R.color.purple_start, R.color.purple_start)
                .setPhotoCount(1)
                .setPreviewEnabled(false)
                .setShowCamera(true)
                .start(getContext(), this, PHOTO_PICKER);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the chatting account while paused and drops engineCallback, so engine commands
        // reach this chat only between onResume and onPause.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        inputPanel.onPause();
        messageListPanel.onPause();
        mManager.registerCallback(engineCallback,false);
    }

    @Override
    public void onResume() {
        super.onResume();
        messageListPanel.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
        mManager.registerCallback(engineCallback,true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // messageListPanel is used without a null check, so it must have been built in
        // parseIntent; inputPanel is checked.
        messageListPanel.onDestroy();
        registerObservers(false);
        if (inputPanel != null) {
            inputPanel.onDestroy();
        }
    }

    /**
     * 是否拦截返回键操作.
     */
    public boolean onBackPressed() {
        // Short-circuits: if the input panel consumes the collapse, the list panel is not asked.
        return inputPanel.collapse(true) || messageListPanel.onBackPressed();
    }

    private IMMessage createImageMsg(String picPath) {
        // Built from an empty text message without user info, with the dimensions from
        // pictureInfo. The list and the engine see it right away, but the message is only sent to
        // the server later, from the upload callback.
        IMMessage customMsg = inputPanel.createTextMessage("");
        JSONObject content = NIMManager.getInstance().buildContent(customMsg, false,mTid,0, null);
        NIMManager.getInstance().appendPicInfo(content, picPath, pictureInfo);
        customMsg.setContent(content.toString());
        notifyEngineSendMsg(customMsg.getContent());
        messageListPanel.onMsgSend(customMsg);
        return customMsg;
    }

    private CommandCallback engineCallback = new CommandCallbackAdapter() {

        @Override
        public boolean onSendEmoji(String content) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String emojiContent = jsonObject.getString("content");
                IMMessage message = inputPanel.createTextMessage(emojiContent);
                message.setPushContent(mEmojiManager.getDisplayName(emojiContent));

                sendTextMessage(message,0, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onShowRedPack(String content) {
            try {
                JSONObject contentObj = new JSONObject(content);
                // With a redpack_id the packet already exists, so a message carrying it under
                // "red_bag" is sent and the dialog is closed. The push text is the prefix plus
                // "wishing", or the prefix alone when optString finds no wishing. Without an id,
                // the send dialog opens for the given packet_type.
                if(contentObj.has("redpack_id")){
                    //直接发一条红包消息给服务器！！！
                    IMMessage customMsg = inputPanel.createTextMessage("");
                    JSONObject messageObj = NIMManager.getInstance().buildContent(customMsg, true, mTid,0, null);
                    messageObj.put("red_bag",contentObj);
                    customMsg.setPushContent("[红包]"+contentObj.optString("wishing"));
                    customMsg.setContent(messageObj.toString());
                    sendMessage(customMsg, true);
                    hideRedPacketDialog();
                }else {
                    // 弹出发送红包界面
                    String packet_type = contentObj.getString("packet_type");
                    showSendRedPacketDialog(packet_type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean sendYxMsg(String mCommandContent) {
            try {
                JSONObject contentObject = new JSONObject(mCommandContent);
                IMMessage message = inputPanel.createTextMessage("");
                // Passes sessionId rather than mTid here. Every command key is copied over the
                // built fields and wins on a clash; putOpt skips null values.
                JSONObject customObj = NIMManager.getInstance().buildContent(message, true,sessionId,0, null);
                for (Iterator<String> it = contentObject.keys(); it.hasNext(); ) {
                    String key = it.next();
                    customObj.putOpt(key, contentObject.get(key));
                }
                message.setContent(customObj.toString());

                //这里头额外加三个属性
                contentObject.put("sessionid", mTid).put("is_scene_message", true).put("messageid", message.getUuid());
                mManager.notifyEventNeedSceneHandle("base_aa", contentObject.toString());
                addSceneMsgConfig(message);
                NIMClient.getService(MsgService.class).sendMessage(message,false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
    };


    /**
     * 给消息设置配置， 不保存、不记未读、不记在线历史、不推送
     */
    private void addSceneMsgConfig(IMMessage message) {
        // All four flags are turned off for scene messages sent by sendYxMsg.
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePersist = false;
        config.enableUnreadCount = false;
        config.enableHistory = false;
        config.enablePush = false;
        message.setConfig(config);
    }

    private void hideRedPacketDialog() {
        // Uses the same tag as showSendRedPacketDialog and does nothing when that dialog is not
        // showing.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment hbDialog = fragmentManager
                .findFragmentByTag("sendSceneHbDialog");
        if (hbDialog != null) {
            ((DialogFragment) hbDialog).dismiss();
        }
    }

    private void showSendRedPacketDialog(String packet_type) {
        SendSceneHbDialog sendSceneHbDialog = new SendSceneHbDialog(ScreenUtils.calculatePlaneWidthAndHeight(getActivity()),
                packet_type, false, String.valueOf(mSceneId), sessionId);
        sendSceneHbDialog.show(getFragmentManager(), "sendSceneHbDialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ChatActivity forwards every result here, including REQUEST_DEL_CHAT_HISTORY, after its
        // own check.
        switch (requestCode) {
            case ChatActivity.REQUEST_DEL_CHAT_HISTORY:
                if (resultCode ==Activity.RESULT_OK) {
                    messageListPanel.clear();
                }
                break;
            case PHOTO_PICKER:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> photos =
                            data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    String photoPath;
                    // Only the first path is used, which matches the single-photo limit set in
                    // openPhotoPicker.
                    if (photos != null && photos.size() > 0) {
                        photoPath = photos.get(0);
                        upLoadPhoto(photoPath);
                    }
                }
                break;
        }
    }

    private void upLoadPhoto(final String picPath) {
        // Must run before createImageMsg, which reads pictureInfo.
        readImageBounds(picPath);
        File pic = new File(picPath);
        NosService nosService = NIMClient.getService(NosService.class);
        IMMessage imMessage = createImageMsg(picPath);

        // Stores the local path in the message's local extension.
        HashMap map = new HashMap();
        map.put("localPath", picPath);
        imMessage.setLocalExtension(map);
        // Picking the same file again while its upload runs adds the new message to the waiting
        // list and starts no second upload; the one callback then handles both messages.
        if (uploadMsgs.containsKey(picPath)) {
            uploadMsgs.get(picPath).add(imMessage);
        } else {
            // Every file is declared as image/jpeg, whatever its real type.
            nosService.upload(pic, "image/jpeg").setCallback(new RequestCallbackWrapper<String>() {
                @Override
                public void onResult(int code, String result, Throwable exception) {
                    // upload finished: later picks of the same file start a new upload
                    List<IMMessage> messages = uploadMsgs.remove(picPath);
                    for (IMMessage message : messages) {
                        // On failure each waiting message is marked failed and updated in the
                        // list, and the engine is told too when the chat belongs to the open
                        // scene.
                        if (code != ResponseCode.RES_SUCCESS || result == null) {
                            message.setStatus(MsgStatusEnum.fail);
                            messageListPanel.onMessageStatusChange(message);
                            if (inThisScene) onMessageStatusChange(message);
                            continue;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(message.getContent());
                            // The uploaded url is stored under "picture". Sending with false
                            // avoids adding the message to the list a second time, and the engine
                            // then gets a progress of 1.0 with the url.
                            jsonObject.put("picture", result);
                            message.setContent(jsonObject.toString());
                            message.setPushContent("[图片]");
                            sendMessage(message, false);
                            notifyUploadProgress(message.getUuid(), 1.0f, result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The first message for a path opens its waiting list after the upload has been
            // started.
            ArrayList<IMMessage> list = new ArrayList<>();
            list.add(imMessage);
            uploadMsgs.put(picPath, list);
        }
    }

    private void readImageBounds(String picPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // Only the header is decoded and no pixels are allocated; if decoding fails, outWidth and
        // outHeight are -1.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, newOpts);
        pictureInfo[0] = newOpts.outWidth;
        pictureInfo[1] = newOpts.outHeight;
    }
}
