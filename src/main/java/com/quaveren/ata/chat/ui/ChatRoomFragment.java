/*
 * Runs one chat room session inside a scene screen: it shows incoming messages, sends text and
 * image messages through the chat room service, and mirrors what it sends to the command engine.
 * When the activity is created, parseIntent reads the arguments, builds the message list and input
 * panels on a shared Container and registers the incoming-message observer, which onDestroy
 * removes again. onResume and onPause pair up to set or clear the current chatting account and to
 * register or drop engineCallback with CommandManager. A picked photo is first shown as a message
 * and reported to the engine, then uploaded. Every message waiting on the same local path is sent
 * with the returned URL once that upload finishes.
 */
package com.quaveren.ata.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.nos.NosService;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.CommandCallbackAdapter;
import com.quaveren.ata.chat.module.Container;
import com.quaveren.ata.chat.module.ModuleProxy;
import com.quaveren.ata.chat.module.input.InputPanel;
import com.quaveren.ata.chat.module.list.MessageListPanelEx;
import com.quaveren.ata.listener.CommandCallback;
import com.quaveren.ata.listener.OnSceneMessageClickListener;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.manager.NIMManager;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.ui.base.BaseFragment;
import com.quaveren.ata.ui.dialog.ChatDialog;
import com.quaveren.ata.ui.dialog.SingleButtonConfirmDialog;
import com.quaveren.ata.ui.dialog.redpacket.SendSceneHbDialog;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.LogUtil;
import com.quaveren.ata.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ModuleProxy so the list and input panels call back here for sending, clicks,
 * scrolling and the photo picker.
 */
public class ChatRoomFragment extends BaseFragment implements ModuleProxy {
    protected MessageListPanelEx messageListPanel;
    private InputPanel inputPanel;

    protected String sessionId;
    protected SessionTypeEnum sessionType;
    private CommandManager mManager;
    /**
     * Read from the arguments; it decides whether the input bar is shown, whether @ mentions are
     * allowed and whether upload progress reaches the engine.
     */
    private boolean inThisScene;
    /**
     * True only when the current user id equals the scene owner id from the arguments.
     */
    private boolean isMyScene;
    private static final int PHOTO_PICKER = 1000;
    /**
     * Keyed by the local picture path; an entry exists while an upload for that path runs and
     * holds every image message waiting for its URL.
     */
    private Map<String, List<IMMessage>> uploadMsgs = new HashMap<>();

    private View rootView;

    /**
     * Shared failure handler that sendMessage's callback calls before it adds the failure tip;
     * only onFailed does anything.
     */
    private RequestCallback<Void> requestCallback = new RequestCallback<Void>() {
        @Override
        public void onSuccess(Void aVoid) {

        }

        @Override
        public void onFailed(int code) {
            // Code 13004 shows the user_banned toast and 13006 shows all_banned; any other code is
            // only logged.
            if (code == 13004) {
                Toast.makeText(getContext(), getString(R.string.user_banned), Toast.LENGTH_SHORT).show();
            } else if (code == 13006) {
                Toast.makeText(getContext(), getString(R.string.all_banned), Toast.LENGTH_SHORT).show();
            } else {
                LogUtil.d("%s", "网易云信错误码：" + code);
            }
        }

        @Override
        public void onException(Throwable throwable) {

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chat_room;
    }

    @Override
    public void initView(View view, Bundle saveInstanceState) {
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
        // parseIntent hands rootView to the panels, so initView must have stored it before this
        // runs.
        parseIntent();

        // Must be set before onResume registers engineCallback and before any send that calls
        // handlerCommand.
        mManager = CommandManager.getInstance(getContext());


        if (inThisScene) {
            findViewById(R.id.mask_enter_scene).setVisibility(View.GONE);
            findViewById(R.id.messageActivityBottomLayout).setVisibility(View.VISIBLE);
        } else {
            // Outside the scene the mask stays visible and a tap asks the host activity to enter
            // the scene; the cast requires the host to be a ChatRoomActivity.
            findViewById(R.id.mask_enter_scene).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChatRoomActivity) getActivity()).enterScene();
                }
            });
        }
    }

    private void parseIntent() {
        // getArguments() must be non-null here; every value below comes from the bundle the host
        // supplied.
        sessionId = getArguments().getString("account"); // 聊天室id
        sessionType = (SessionTypeEnum) getArguments().getSerializable("type"); // 聊天类型：群，点对点，聊天室
        inThisScene = getArguments().getBoolean("inThisScene"); // 是否进入场景

        long ownerId = getArguments().getLong("sceneOwnerId"); // 场景创建者id
        // For example, sUserId 42 and sceneOwnerId 42 give true; a bundle without sceneOwnerId
        // yields 0.
        isMyScene = ATMainActivity.sUserId == ownerId; // 是否是自己创建的场景

        IMMessage anchor = (IMMessage) getArguments().getSerializable("anchor");
        Container container = new Container(getActivity(), sessionId, sessionType, this);
        // Existing panels are reloaded with the new Container instead of being rebuilt, so the
        // views stay bound to rootView.
        if (messageListPanel == null) {
            messageListPanel = new MessageListPanelEx(container, rootView, anchor, false, false);
        } else {
            messageListPanel.reload(container, anchor);
        }
        if (inputPanel == null) {
            inputPanel = new InputPanel(container, rootView);
        } else {
            inputPanel.reload(container);
        }
        // Pairs with registerObservers(false) in onDestroy.
        registerObservers(true);
    }

    private void registerObservers(boolean register) {
        // The same observer instance is passed with register true to add it or false to remove it.
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, register);
    }

    /**
     * 消息接收观察者
     */
    Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    // Null or empty batches are ignored, so the unread count is not cleared for
                    // them.
                    if (messages == null || messages.isEmpty()) {
                        return;
                    }

                    // The whole batch goes to the list panel, and then the unread count for this
                    // session is cleared.
                    messageListPanel.onIncomingMessage(messages);
                    NIMClient.getService(MsgService.class).clearUnreadCount(sessionId,
                            sessionType);
                }
            };

    @Override
    public boolean sendTextMessage(IMMessage msg, int sendType, UserInfoBean.DataBean userInfoBean) {
        // The content is replaced with JSON that NIMManager builds from the message, the send type
        // and the user info. The method always reports true, whatever the send result.
        JSONObject jsonObject = NIMManager.getInstance().buildContent(msg, false, msg.getSessionId(), sendType, userInfoBean);
        msg.setContent(jsonObject.toString());
        sendMessage(msg, true);
        return true;
    }

    /**
     * 发送消息
     */
    private void sendMessage(final IMMessage msg, boolean addToList) {
        // 发送消息。如果需要关心发送结果，可设置回调函数。发送完成时，会收到回调。如果失败，会有具体的错误码。
        NIMClient.getService(ChatRoomService.class).sendMessage((ChatRoomMessage) msg, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {

                    }

                    @Override
                    public void onFailed(int code) {
                        // Shows the ban toast or logs the code, then adds a local tip naming the
                        // code.
                        requestCallback.onFailed(code);
                        sendFail(code, msg);
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });

        // Image messages pass false because createImageMsg already listed them and notified the
        // engine; passing true would duplicate both.
        if (addToList) {
            messageListPanel.onMsgSend(msg);
            notifyEngineSendMsg(msg.getContent());
        }

        // The config is applied after the send call, so it shapes the copy saved below, which is
        // stored with unread counting off.
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        msg.setConfig(config);
        // 保存该消息到本地数据库
        NIMClient.getService(MsgService.class).saveMessageToLocal(msg, false);
    }

    /**
     * 通知引擎发送消息
     */
    private void notifyEngineSendMsg(String content) {
        // Hands the raw message content string to the engine under the message_f command.
        CommandManager.getInstance(getContext()).handlerCommand( "message_f", content);
    }

    /**
     * 发送失败
     */
    private void sendFail(int code, IMMessage msg) {
        // Builds a tip in the same session with the failure code, for example "发送失败：13004". It is
        // marked success and is only added to the list, never sent or saved.
        ChatRoomMessage tip = ChatRoomMessageBuilder.createTipMessage(msg.getSessionId());
        // 填写tip内容
        tip.setContent("发送失败："+code);
        // 填写tip的状态
        tip.setStatus(MsgStatusEnum.success);

        messageListPanel.onMsgSend(tip);
    }

    /**
     * 输入面板展开时滚动到底部
     */
    @Override
    public void onInputPanelExpand() {
        // Keeps the newest messages visible when the keyboard or input panel opens.
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    @Override
    public boolean isLongClickEnabled() {
        return true; // 长按事件
    }

    @Override
    public void onItemFooterClick(IMMessage message) {

    }

    @Override
    public void sendEmojiOrRedPacket(String key, int sendType, UserInfoBean.DataBean userInfoBean) {
        // Nothing is sent through the chat room here; the key, common message info and target user
        // info go to the engine as the message_h command.
        JSONObject jsonObject = new JSONObject();
        NIMManager.getInstance().appendCommonMsgInfo(jsonObject, false, sessionId, key);
        NIMManager.getInstance().appendToUserInfo(jsonObject, sendType, userInfoBean);
        mManager.handlerCommand("message_h", jsonObject.toString());
    }

    @Override
    public void onRedPacketClick() {
        ((ChatRoomActivity) getActivity()).enterScene();
    }

    /**
     * 点击用户头像
     */
    @Override
    public void onUserClick(String account) {
        // The second argument is true only when the user owns the scene and is currently in it.
        ChatDialog chatDialog = new ChatDialog(getActivity(), isMyScene && inThisScene);
        chatDialog.getUserInfo(account);
        chatDialog.showDialog();
        chatDialog.setOnSceneMessageClickListener(new OnSceneMessageClickListener() {
            @Override
            public void sendATMessage(int type, UserInfoBean.DataBean userInfoBean) {
                // An @ mention is only inserted inside the scene; otherwise a single-button prompt
                // explains the scene must be entered first.
                if (inThisScene) {
                    inputPanel.showAt(userInfoBean);
                } else {
                    SingleButtonConfirmDialog dialog = new SingleButtonConfirmDialog(getContext());
                    dialog.show();
                    dialog.setContent("提示", "请先进入该场景再@场中的用户。");
                }
            }

            @Override
            public void deleteContent(String userId) {

            }
        });
    }

    @Override
    public void openPhotoPicker() {
        // Picks one photo with camera capture and no preview. Passing this fragment routes the
        // result to onActivityResult with request code PHOTO_PICKER.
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
        // Clears the current chatting account and drops the engine callback, undoing what onResume
        // set.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
        inputPanel.onPause();
        messageListPanel.onPause();
        mManager.registerCallback(engineCallback, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        messageListPanel.onResume();
        // 设置当前聊天会话
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
        mManager.registerCallback(engineCallback, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the incoming-message observer registered in parseIntent; inputPanel is
        // null-checked before its own teardown.
        messageListPanel.onDestroy();
        registerObservers(false);
        if (inputPanel != null) {
            inputPanel.onDestroy();
        }
    }

    public boolean onBackPressed() {
        // If collapsing the input panel consumes the back press, the list panel is not asked.
        return inputPanel.collapse(true) || messageListPanel.onBackPressed();
    }

    private void hideRedPacketDialog() {
        // Looks up the dialog by the tag used in showSendRedPacketDialog; nothing happens if it is
        // not showing.
        Fragment sendSceneRedPacket = getFragmentManager().findFragmentByTag("sendSceneHbDialog");
        if (sendSceneRedPacket != null) {
            ((DialogFragment)sendSceneRedPacket).dismiss();
        }
    }

    private void showSendRedPacketDialog(String packet_type) {
        SendSceneHbDialog sendSceneHbDialog = new SendSceneHbDialog(ScreenUtils.calculatePlaneWidthAndHeight(getActivity()),
                packet_type, false);
        sendSceneHbDialog.show(getFragmentManager(), "sendSceneHbDialog");
    }

    /**
     * Engine callback registered only between onResume and onPause. Content with redpack_id is
     * sent as a red-bag message and the send dialog is closed; other content opens that dialog
     * with its packet_type.
     */
    CommandCallback engineCallback = new CommandCallbackAdapter() {
        @Override
        public void onShowRedPack(String content) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("redpack_id")) {
                    // 构建IMMessage
                    IMMessage msg = inputPanel.createTextMessage("");
                    // Built with true, send type 0 and no user info, and the engine's JSON is
                    // nested under red_bag.
                    JSONObject text = NIMManager.getInstance().buildContent(msg, true, sessionId, 0, null);
                    text.put("red_bag", jsonObject);

                    msg.setContent(text.toString());
                    sendMessage(msg, true);

                    hideRedPacketDialog();
                } else {
                    String packet_type = jsonObject.getString("packet_type");
                    showSendRedPacketDialog(packet_type);
                }
            } catch (JSONException e) {
                // Bad JSON or a missing packet_type throws JSONException, which is printed and
                // otherwise ignored.
                e.printStackTrace();
            }
        }
    };


    /**
     * Width and height of the picture being sent. readImageBounds fills it and createImageMsg
     * reads it, so that order must hold.
     */
    private int[] pictureInfo = new int[2];
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PHOTO_PICKER:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                    // Only the first selected path is used, which matches the picker's one-photo
                    // limit.
                    if (photos != null && photos.size() > 0) {
                        String picPath = photos.get(0);
                        upLoadPhoto(picPath);
                    }
                }
                break;
            default:
                break;
        }
    }


    private void upLoadPhoto(final String picPath) {
        // Must run before createImageMsg, which copies pictureInfo into the message content.
        readImageBounds(picPath);
        File pic = new File(picPath);

        // The image message is shown and sent to the engine at once. It goes to the room only
        // after a successful upload.
        IMMessage message = createImageMsg(picPath);

        HashMap<String, Object> data = new HashMap<>();
        data.put("localPath", picPath);
        // Keeps the local path on the message alongside the JSON content.
        message.setLocalExtension(data);
        // uploadPhoto
        if (uploadMsgs.containsKey(picPath)) {
            // An upload for this path is already running, so the message joins its pending list
            // and gets the same URL without a second upload.
            uploadMsgs.get(picPath).add(message);
        } else {
            // Uploads as image/jpeg; the callback handles success and failure for every message
            // queued under this path.
            NIMClient.getService(NosService.class)
                    .upload(pic, "image/jpeg")
                    .setCallback(new RequestCallbackWrapper<String>() {
                        @Override
                        public void onResult(int i, String url, Throwable throwable) {
                            // 上传结束后移除，同一图片再次选择时重新上传
                            List<IMMessage> pending = uploadMsgs.remove(picPath);
                            // A missing entry means the batch was already handled, so nothing is
                            // resent.
                            if (pending == null) {
                                return;
                            }
                            for (IMMessage msg : pending) {
                                // On a non-success code or a null URL each pending message is
                                // marked failed, redrawn and followed by a failure tip with that
                                // code.
                                if (i != ResponseCode.RES_SUCCESS || url == null) {
                                    msg.setStatus(MsgStatusEnum.fail);
                                    messageListPanel.onMessageStatusChange(msg);
                                    sendFail(i, msg);
                                    continue;
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(msg.getContent());
                                    // The url is written only after a successful upload. The
                                    // message is then sent with addToList false because it is
                                    // already in the list.
                                    jsonObject.put("picture", url);
                                    msg.setContent(jsonObject.toString());
                                    // addToList is false because the message has been in the list
                                    // since createImageMsg.
                                    sendMessage(msg, false);

                                    // Reports full progress together with the URL after the send
                                    // has been issued.
                                    notifyUploadProgress(msg.getUuid(), 1.0f, url);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            // The callback reads this entry, so it must be in the map by the time the upload
            // completes.
            List<IMMessage> list = new ArrayList<>();
            list.add(message);
            uploadMsgs.put(picPath, list);
        }
    }

    /**
     * Engine notice for an image: image and success are added only when a URL is given, and
     * nothing is sent outside the scene.
     */
    private void notifyUploadProgress(String msgId, float progress, String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", "message_c");
            jsonObject.put("messageid", msgId);
            jsonObject.put("percent", progress);
            jsonObject.put("type", "base_g");
            jsonObject.put("id", String.valueOf(ATMainActivity.sUserId));

            if (url != null) {
                jsonObject.put("image", url);
                jsonObject.put("success", true);
            }

            if (inThisScene) {
                mManager.handlerCommand("base_f", jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private IMMessage createImageMsg(String path) {
        // An empty text message carries the JSON content; the picture data is in the content and
        // not in an attachment.
        IMMessage message = inputPanel.createTextMessage("");
        JSONObject jsonObject = NIMManager.getInstance().buildContent(message, false, sessionId, 0, null);
        NIMManager.getInstance().appendPicInfo(jsonObject, path, pictureInfo);
        message.setContent(jsonObject.toString());
        // The engine and the list see the image before its upload starts; the content has no
        // picture URL until the upload succeeds.
        notifyEngineSendMsg(message.getContent());
        messageListPanel.onMsgSend(message);

        return message;
    }

    private void readImageBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image header, so no bitmap memory is allocated; for example, a 1080x1920
        // photo leaves {1080, 1920} in pictureInfo.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // If the file cannot be decoded, BitmapFactory leaves outWidth and outHeight at -1, and
        // those values are stored as they are.
        pictureInfo[0] = options.outWidth;
        pictureInfo[1] = options.outHeight;
    }
}
