/*
 * Shows the chat for one scene: a group chat room when the scene's category is 0, otherwise a
 * one-to-one session with the other member named in the scene's team id. History is pulled through
 * the NIM SDK in pages of 80 older messages. Incoming messages are observed live, and messages
 * that must stay hidden are dropped. Visible messages are kept oldest-first in itemChatBeans,
 * which feeds the adapter. Outgoing messages are also described as JSON and passed to
 * CommandManager under command keys, and the CommandCallbackAdapter registered there can send
 * messages in turn. initView must run before initData, which reads sceneDetails and the views, and
 * onSceneChanged reruns initData for a new scene.
 */
package com.quaveren.ata.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.nos.NosServiceObserve;
import com.netease.nimlib.sdk.nos.model.NosTransferProgress;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.ATMessageAdapter;
import com.quaveren.ata.adapter.CommandCallbackAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventEnterOrExitScene;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.OnSceneMessageClickListener;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.manager.IMChatManager;
import com.quaveren.ata.manager.NIMManager;
import com.quaveren.ata.module.bean.BlacklistIdBean;
import com.quaveren.ata.module.bean.BlacklistIdBean_;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.ui.SplashActivity;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.dialog.ChatDialog;
import com.quaveren.ata.ui.dialog.inputDialog.CustomEmojiManager;
import com.quaveren.ata.ui.dialog.inputDialog.InputPanel;
import com.quaveren.ata.ui.dialog.inputDialog.MessageContainer;
import com.quaveren.ata.ui.dialog.inputDialog.ModuleProxy;
import com.quaveren.ata.ui.dialog.redpacket.SendSceneHbDialog;
import com.quaveren.ata.ui.login.ATSceneMembersActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.SceneHomepageActivity;
import com.quaveren.ata.ui.user.SearchMessageActivity;
import com.quaveren.ata.utils.DisplayUtil;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.utils.LogUtil;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata_native.ATAJNIInterface;
import com.umeng.analytics.MobclickAgent;

import io.objectbox.Box;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATJoinScenarioFragment extends ATBaseFragment {

  /**
   * Equals the 80-message page size passed literally to both history pulls.
   */
  public static final int LIMIT_MESSAGE_COUNT = 80;
  private static final String TAG = "ATJoinScenarioFragment";
  /**
   * Live messages drop the oldest entry once the list holds more than 500, so that path keeps it
   * at 501 at most; history loads add without this check.
   */
  private static final int MESSAGE_CAPACITY = 500;
  /**
   * The latest outgoing message; requestCallback and sendMsgStatus read it to report send status,
   * so it must be set before a send completes.
   */
  public IMMessage imMessage;
  private ATCircleImageView imageAvatar;
  private LinearLayout llJoinParent;
  private RelativeLayout tvMask, talk_modify_rl;
  private SwipeToLoadLayout swipeToLoadLayout;
  private ProfileBean sceneDetails;
  private TextView tvOnlineNum;
  private RecyclerView lvContacts;
  private ChatDialog chatDialog;
  private InputPanel inputPanel;
  private Handler mUiHandler;
  /**
   * Reset to null before each initial or refresh pull; anchor() falls back to it only while no
   * messages are loaded.
   */
  private IMMessage anchor;
  private ATMessageAdapter adapter;
  private CommandManager commandManager;


  private LinkedList<ChatRoomMessage> chatBeanItem;
  /**
   * True while a history pull is in flight, so a second refresh only stops the spinner.
   */
  private boolean isLoading = false;
  IMChatManager imChatManager;
  /**
   * When true, a refresh stops the spinner without pulling again.
   */
  private boolean isCompleted = false;
  private Box<BlacklistIdBean> idBeanBox;
  private SessionTypeEnum sessionType;
  /**
   * NOS key of the picture being uploaded; progress events for other keys are ignored, and it is
   * cleared at 100%.
   */
  private String uploadFilePath;
  private View flOnline;
  private String p2pAccount;
  /**
   * The picture message that upload progress and the upload result are applied to.
   */
  private IMMessage pictureMessage;

  /**
   * Receives commands from CommandManager and turns them into chat messages or dialog actions.
   */
  private CommandCallbackAdapter callback = new CommandCallbackAdapter() {
    @Override
    public boolean onSendEmoji(String mCommandContent) {
      // Sends whatever imMessage holds; proxy.sendEmojiMessage is what fills imMessage with the
      // emoji JSON beforehand.
      commandManager.handlerCommand("message_f", mCommandContent);
      imChatManager.sendMessage(imMessage);
      return true;
    }

    @Override
    public void onShowRedPack(String mCommandContent) {
      try {
        JSONObject jsonObject = new JSONObject(mCommandContent);
        // With a redpack_id the red pack is sent as a new scene message under red_bag, which
        // filterMessage lets through because it has red_bag; without one the send dialog opens for
        // the given packet_type.
        if (jsonObject.has("redpack_id")) {

          imMessage = imChatManager.createTextMessage();
          JSONObject object1 = parserMsg(imMessage, 0, true);
          object1.put("red_bag", jsonObject);
          imMessage.setContent(object1.toString());
          imChatManager.sendMessage(imMessage);
        } else {
          String packet_type = jsonObject.optString("packet_type");
          SendSceneHbDialog sendSceneHbDialog =
              new SendSceneHbDialog(ScreenUtils.calculatePlaneWidthAndHeight(mContext), packet_type);
          sendSceneHbDialog.show(getFragmentManager(), "sendSceneHbDialog");

        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void hidePlane() {
      // Looks up the dialog by the same tag it was shown with in onShowRedPack.
      Fragment baseFragment = getFragmentManager().findFragmentByTag("sendSceneHbDialog");
      if (baseFragment != null) {
        ((DialogFragment) baseFragment).dismiss();
      }
    }
  };

  private OnRefreshListener listener = new OnRefreshListener() {
    @Override
    public void onRefresh() {
      // Nothing happens without a scene; clearing anchor makes anchor() use the oldest loaded
      // message, or an empty message with time 0 when none is loaded.
      if (sceneDetails != null) {
        anchor = null;
        if (isCompleted) {
          //已经刷新完了
          swipeToLoadLayout.setRefreshing(false);
        } else {
          pullHistoryMessage();
        }
      }
    }
  };
  /**
   * Status callback for sends; every branch reports by imMessage's uuid as message_g. Only a
   * success also appends the message to the local list, so a failed message is never shown here.
   */
  private RequestCallback<Void> requestCallback = new RequestCallback<Void>() {
    @Override
    public void onSuccess(Void aVoid) {
      //通知引擎
      MobclickAgent.onEvent(mContext,"send_success");
      // Produces JSON of the form {"messageid": uuid, "success": true}.
      String json = sendMsgStatus(imMessage.getUuid(), true);
      commandManager.handlerCommand("message_g", json);
      onMessageSend(imMessage);
    }

    @Override
    public void onFailed(int code) {
      // Code 13004 shows the user_banned string, 13006 shows all_banned, and any other code is
      // only logged.
      if (code == 13004) {
        Toast.makeText(mContext, getString(R.string.user_banned), Toast.LENGTH_SHORT).show();
      } else if (code == 13006) {
        Toast.makeText(mContext, getString(R.string.all_banned), Toast.LENGTH_SHORT).show();
      } else {
        LogUtil.d("%s", "网易云信错误码：" + code);
      }
      String messageid = imMessage.getUuid();
      String json = sendMsgStatus(messageid, false);
      commandManager.handlerCommand("message_g", json);
    }

    @Override
    public void onException(Throwable throwable) {
      String messageid = imMessage.getUuid();
      String json = sendMsgStatus(messageid, false);
      commandManager.handlerCommand("message_g", json);
    }

  };

  /**
   * The ProfileBean is stored under "scene_info", the key initView reads it back from.
   */
  public static ATJoinScenarioFragment getInstance(ProfileBean detailsBean) {
    ATJoinScenarioFragment aTJoinScenarioFragment = new ATJoinScenarioFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("scene_info", detailsBean);
    aTJoinScenarioFragment.setArguments(bundle);
    return aTJoinScenarioFragment;
  }

  @Override
  protected void init() {
    // Registration lets onSceneChanged receive scene events; onDetach unregisters.
    EventBus.getDefault().register(this);

  }

  @Override
  protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.fragment_atjoni_scene, container, false);
  }

  @Override
  public void initView(View view) {
    // sceneDetails may be null; initData then skips all chat setup and only shows the mask.
    sceneDetails = getArguments().getParcelable("scene_info");
    view.findViewById(R.id.rl_search).setOnClickListener(this);
    view.findViewById(R.id.view_mask).setOnClickListener(this);
    imageAvatar = (ATCircleImageView) view.findViewById(R.id.civ_scenario_icon);
    llJoinParent = (LinearLayout) view.findViewById(R.id.ll_join_parent);
    tvMask = (RelativeLayout) view.findViewById(R.id.rl_mask);
    lvContacts = (RecyclerView) view.findViewById(R.id.swipe_target);
    swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_layout);
    mUiHandler = new Handler(Looper.getMainLooper());
    tvOnlineNum = (TextView) view.findViewById(R.id.tv_online_num);
    flOnline = view.findViewById(R.id.fl_online);
    talk_modify_rl = (RelativeLayout) view.findViewById(R.id.talk_modify_rl);
    talk_modify_rl.setVisibility(View.GONE);
    view.findViewById(R.id.tv_emoji).setOnClickListener(this);
    EditText etChatPanel = (EditText) view.findViewById(R.id.et_send_msg);
    // Not focusable, so a tap does not open a keyboard on this field; the click opens InputPanel
    // instead.
    etChatPanel.setFocusable(false);
    etChatPanel.setOnClickListener(this);
    view.findViewById(R.id.pick_img).setOnClickListener(this);
  }

  @Override
  protected void initListener() {
    swipeToLoadLayout.setOnRefreshListener(listener);
    imageAvatar.setOnClickListener(this);
    flOnline.setOnClickListener(this);

    // Turns on the chat-room, P2P and upload-progress observers; onDetach passes false to remove
    // them.
    registerObserver(true);

  }

  @Override
  protected void initData() {
    // Blacklist store queried by isBlacklisted for every message shown.
    idBeanBox = MyApplication.getBoxStore().boxFor(BlacklistIdBean.class);

    // Both lists are replaced here, so a rerun from onSceneChanged starts from an empty history.
    chatBeanItem = new LinkedList<>();
    itemChatBeans = new ArrayList<>();

    if (sceneDetails != null) {
      Glide.with(mContext)
          .load(sceneDetails.getIcon_url())
          .error(R.drawable.cjtx160x160)
          .into(imageAvatar);
      // Old avatars are removed first so that a rerun does not stack a second set from
      // getOnlineList.
      llJoinParent.removeAllViews();
      getOnlineList();
      // The adapter's flag is true only when the current user owns the scene.
      adapter = new ATMessageAdapter(mContext, sceneDetails.getUser_id() == ATMainActivity.sUserId);
      adapter.setShowModifyCallBack(showModifyCallBack);
      LinearLayoutManager gridLayoutManager = new LinearLayoutManager(mContext);
      lvContacts.setLayoutManager(gridLayoutManager);
      lvContacts.setAdapter(adapter);
      // initChat must run before pullHistoryMessage, because it sets sessionType, which decides
      // the pull path and how anchor() builds an empty message.
      initChat();

      commandManager = CommandManager.getInstance(getContext());
      commandManager.registerCommand(callback);

      final boolean isOwner = sceneDetails.getUser_id() == ATMainActivity.sUserId;
      adapter.setOnSpanClickListener(new ATMessageAdapter.OnSpanClickListener() {
        @Override
        public void onSpanClick(String id) {

          // ChatDialog gets true only when the current user owns the scene and the scene is a chat
          // room (category 0).
          chatDialog = new ChatDialog(getActivity(), isOwner&&sceneDetails.getCate()==0 );
          chatDialog.getUserInfo(id);
          chatDialog.showDialog();
          chatDialog.setOnSceneMessageClickListener(new OnSceneMessageClickListener() {
            @Override
            public void sendATMessage(int position, UserInfoBean.DataBean data) {

              inputPanel.show(position, data);
            }

            @Override
            public void deleteContent(String id) {
              // Sends module_c with type -1 and command 3, for example
              // {"bundle_id":"","item_id":"","type":-1,"command":3,"data":{"del_user_id":"42"}}
              // for id "42".
              String content = getDeleteContentJson(id);
              commandManager.handlerCommand("module_c", content);
            }
          });
        }

        @Override
        public void onRedPacketClick() {
          getActivity().finish();

        }
      });
      // Paging state is reset so the first pull starts from an empty anchor with time 0.
      anchor = null;
      isCompleted = false;
      isLoading = false;
      pullHistoryMessage();

    }

    // The mask stays visible only when there is no scene.
    tvMask.setVisibility(sceneDetails != null ? View.GONE : View.VISIBLE);
  }

  private String getDeleteContentJson(String id) {
    JSONObject data = new JSONObject();
    try {
      data.put("del_user_id", id);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return getCommonModuleCJson(-1, 3, data);
  }

  /**
   * bundle_id and item_id are always empty here; only type, command and data vary.
   */
  private String getCommonModuleCJson(int type, int command, JSONObject data) {
    JSONObject object = new JSONObject();
    try {
      object.put("bundle_id", "");
      object.put("item_id", "");
      object.put("type", type);
      object.put("command", command);
      object.put("data", data);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return object.toString();
  }

  /**
   * Builds the session target and the IMChatManager that InputPanel and the callbacks send
   * through.
   */
  private void initChat() {
    String account;
    MessageContainer container;
    if (sceneDetails.getCate() == 0) {
      sessionType = SessionTypeEnum.ChatRoom;
      container = new MessageContainer(mContext, String.valueOf(sceneDetails.getTeam().getTid()),
          sessionType, proxy, false, requestCallback);
      imChatManager =
          new IMChatManager(container.account, container.sessionType, container.isPrivate,
              container.requestCallback);
    } else {
      sessionType = SessionTypeEnum.P2P;
      // team_id holds two user ids separated by '|', and the peer is the one that isn't the
      // current user: "12|34" gives "34" for user 12 and "12" for user 34. Any other user gets
      // teamId[0].
      String[] teamId = sceneDetails.getTeam_id().split("\\|");
      if (teamId[0].equals(String.valueOf(ATMainActivity.sUserId))) {
        account = teamId[1];
      } else {
        account = teamId[0];
      }
      // Kept so msgObserver can accept only messages from this peer.
      p2pAccount = account;
      container = new MessageContainer(mContext, account, sessionType, proxy, true, requestCallback);
      imChatManager =
          new IMChatManager(container.account, container.sessionType, container.isPrivate,
              container.requestCallback);

    }

    inputPanel = new InputPanel(container,imChatManager);

  }

  /**
   * Returns null when imMessage is null, even though msgId is passed separately; otherwise
   * {"messageid":..., "success":...}.
   */
  private String sendMsgStatus(String msgId, boolean success) {
    String json = null;
    try {
      if (imMessage != null) {
        JSONObject object1 = new JSONObject();
        object1.put("messageid", msgId);
        object1.put("success", success);
        json = object1.toString();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  /**
   * Adds toavatar, toid and toname when a target user is given (the @ target from InputPanel), on
   * top of parserMsg's fields with is_scene_message false.
   */
  private String sendToEngine(IMMessage msgId, int position, UserInfoBean.DataBean data) {
    String json = null;
    try {
      JSONObject jsonObject = parserMsg(msgId, position, false);
      if (data != null) {
        jsonObject.put("toavatar", data.getHead_img());
        jsonObject.put("toid", String.valueOf(data.getUser_id()));
        jsonObject.put("toname", data.getNickname());
      }

      if (jsonObject != null) {
        json = jsonObject.toString();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  /**
   * Builds the JSON that serves both as the engine payload and as the message content. It reads
   * the scene coordinates, the current user from ATMainActivity.userInfoBean and the direction
   * from the native interface, so all of these must be set before a send.
   */
  private JSONObject parserMsg(IMMessage msgId, int position, boolean is_scene_message)
      throws JSONException {
    JSONObject jsonObject = new JSONObject();
    JSONArray jsonArray = new JSONArray();
    jsonArray.put(0, sceneDetails.getGeo_coordinate().get(0));
    jsonArray.put(1, sceneDetails.getGeo_coordinate().get(1));
    jsonObject.put("type", position);
    jsonObject.put("content", msgId.getContent());
    jsonObject.put("position", jsonArray);
    jsonObject.put("name", ATMainActivity.userInfoBean.getData().getNickname());
    jsonObject.put("livetime", SplashActivity.chat_msg_show_duration);
    jsonObject.put("id", String.valueOf(ATMainActivity.userInfoBean.getData().getId()));
    jsonObject.put("gender", ATMainActivity.userInfoBean.getData().getSex());
    jsonObject.put("sessionid", sceneDetails.getTeam_id());
    jsonObject.put("messageid", msgId.getUuid());
    jsonObject.put("avatar", ATMainActivity.userInfoBean.getData().getHead_img());
    jsonObject.put("is_scene_message", is_scene_message);
    // Milliseconds become seconds with three decimals: 1234 ms gives 1.234, formatted as "1.234".
    double time = msgId.getTime();
    DecimalFormat mDf = new DecimalFormat("#.000");
    time = time / 1000;
    String timeA = mDf.format(time);

    jsonObject.put("time", timeA);
    jsonObject.put("userLevel", ATMainActivity.userInfoBean.getData().getLevel());
    JSONArray jsonArray1 = new JSONArray();
    // Three direction components are read; sendPictureMsgToEngine writes this array again in the
    // same way.
    jsonArray1.put(0, ATAJNIInterface.getDirection()[0]);
    jsonArray1.put(1, ATAJNIInterface.getDirection()[1]);
    jsonArray1.put(2, ATAJNIInterface.getDirection()[2]);
    jsonObject.put("direction", jsonArray1);

    return jsonObject;
  }

  @Override
  public void onResume() {
    super.onResume();

  }

  /**
   * POSTs scene_id to the join icon list. With errno 0 each list entry adds a 30dp avatar and
   * online_no is shown as the count; any other errno shows 0.
   */
  private void getOnlineList() {
    AbstractResponse<String> response = new AbstractResponse<String>() {
      @Override
      public void onSuccess(String response) {
        try {
          JSONObject responseBean = new JSONObject(response);
          int errno = responseBean.optInt("errno");
          if (errno == 0) {
            JSONObject data = responseBean.optJSONObject("data");
            JSONArray array = data.optJSONArray("list");
            if (array.length() > 0) {
              for (int i = 0; i < array.length(); i++) {
                String headImg = array.optJSONObject(i).optString("head_img");
                ATCircleImageView imageView = new ATCircleImageView(mContext);

                LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(DisplayUtil.dp2px(mContext, 30),
                        DisplayUtil.dp2px(mContext, 30));
                imageView.setLayoutParams(params);
                GlideImageLoader.loadImage(mContext, headImg, imageView);
                llJoinParent.addView(imageView);
              }
            }

            int count = data.optInt("online_no");
            tvOnlineNum.setText(getString(R.string.online_num, count));
          } else {
            tvOnlineNum.setText(getString(R.string.online_num, 0));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    };
    ((PostRequest) IRequest.post(mContext, ATConstants.JOIN_ICON_LIST).params("scene_id",
        String.valueOf(sceneDetails.getId()))).execute(response);
  }

  /**
   * The same observer instances must be passed with false to unregister them, which is why they
   * are held in fields.
   */
  private void registerObserver(boolean register) {

    NIMClient.getService(ChatRoomServiceObserver.class)
        .observeReceiveMessage(incomingChatRoomMsg, register);
    NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(msgObserver, register);
    NIMClient.getService(NosServiceObserve.class)
        .observeNosTransferProgress(nosTransferProgressObserver, register);
  }

  /**
   * Appends each received chat-room message that has content and passes filterMessage.
   */
  Observer<List<ChatRoomMessage>> incomingChatRoomMsg = new Observer<List<ChatRoomMessage>>() {
    @Override
    public void onEvent(List<ChatRoomMessage> messages) {
      for (ChatRoomMessage message : messages) {
        if (message.getContent() != null) {
          if (filterMessage(message) != null) {
            continue;
          }
          onMessageSend(message);
        }
      }
    }
  };
  private Observer<List<IMMessage>> msgObserver = new Observer<List<IMMessage>>() {
    @Override
    public void onEvent(List<IMMessage> messages) {
      for (IMMessage message : messages) {
        // Only accepted when this fragment is a P2P chat and the message is a P2P message from
        // p2pAccount; anything else is skipped.
        if (sessionType != SessionTypeEnum.P2P || message.getSessionType() != SessionTypeEnum.P2P
            || !message.getSessionId().equals(p2pAccount)) {
          continue;
        }
        if (message.getContent() != null) {
          if (filterMessage(message) != null) {
            continue;
          }
          onMessageSend(message);
        }
      }
    }
  };
  private Observer<NosTransferProgress> nosTransferProgressObserver =
      new Observer<NosTransferProgress>() {
        @Override
        public void onEvent(NosTransferProgress nosTransferProgress) {
          // Once upload completes uploadFilePath is null, so equals fails and later events are
          // ignored.
          if (nosTransferProgress.getKey().equals(uploadFilePath)) {
            double transferred = nosTransferProgress.getTransferred();
            long total = nosTransferProgress.getTotal();
            try {
              // Floating-point division: 512 of 1024 bytes gives 0.5; the value is exactly 1 only
              // when transferred equals total.
              double percent = transferred / total;
              // Progress is reported against pictureMessage, the message made in createMessage.
              createPercent(percent, percent == 1, pictureMessage.getUuid());
              if (percent == 1) {
                uploadFilePath = null;
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
      };

  /**
   * Reports upload progress as base_f with key message_c; success is added only when b is true.
   */
  private void createPercent(double percent, boolean b, String uuid) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("key", "message_c");
    jsonObject.put("messageid", uuid);
    jsonObject.put("percent", percent);
    jsonObject.put("type", "base_g");
    jsonObject.put("id", String.valueOf(ATMainActivity.sUserId));
    if (b) {
      jsonObject.put("success", true);
    }
    commandManager.handlerCommand("base_f", jsonObject.toString());
  }

  @Override
  public void OnInnerOnclick(View v) {
    switch (v.getId()) {
      // Both the empty-room mask and the online strip open the member list.
      case R.id.view_mask://点击空聊天室
      case R.id.fl_online://点击在线图标
        startScene();
        break;

      case R.id.civ_scenario_icon:
        if (sceneDetails != null)
          SceneHomepageActivity.start(getContext(), String.valueOf(sceneDetails.getId()), null);
        break;
      case R.id.rl_search:
        //搜聊天记录
        startSearch();
        break;
      case R.id.et_send_msg:
        //发消息
        inputPanel.show(0, null);
        break;
      case R.id.tv_emoji:
        //选择表情
        inputPanel.showEmoji();
        break;
      case R.id.pick_img:
        //选择照片
        inputPanel.showPickImg(this);
        break;

    }
  }

  /**
   * Hands the currently loaded messages to the search screen as a Serializable extra.
   */
  private void startSearch() {

    Intent intent = new Intent();
    intent.setClass(mContext, SearchMessageActivity.class);
    intent.putExtra("scene_info", sceneDetails);

    intent.putExtra("chat_history", (Serializable) itemChatBeans);

    mContext.startActivity(intent);

  }

  private void startScene() {
    Intent intent = new Intent(mContext, ATSceneMembersActivity.class);
    intent.putExtra("sceneId", String.valueOf(sceneDetails.getId()));
    startActivity(intent);
  }

  /**
   * Undoes registerObserver and the EventBus registration made in init; clearing sceneDetails
   * makes refreshes and the mask logic treat the fragment as having no scene.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    registerObserver(false);
    sceneDetails = null;
    isCompleted = false;
    chatBeanItem.clear();
    EventBus.getDefault().unregister(this);

  }

  /**
   * isLoading blocks overlapping pulls. It is reset whenever a pull's callback returns, whatever
   * the result.
   */
  private void pullHistoryMessage() {
    // While a pull is running, a new refresh only stops the spinner.
    if (isLoading) {
      swipeToLoadLayout.setRefreshing(false);
    } else {
      isLoading = true;
      // anchor() needs sessionType and sceneDetails set by initData.
      long time = anchor().getTime();
      if (sessionType == SessionTypeEnum.ChatRoom) {
        // Chat rooms pull by the anchor's time in the older direction, up to 80 messages.
        NIMClient.getService(ChatRoomService.class)
            .pullMessageHistoryEx(sceneDetails.getTeam().getTid(), time, 80,
                QueryDirectionEnum.QUERY_OLD)
            .setCallback(callbackWrapper);
      } else {
        // P2P pulls take the anchor message itself rather than a timestamp.
        NIMClient.getService(MsgService.class)
            .pullMessageHistory(anchor(), 80, false)
            .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
              @Override
              public void onResult(int code, List<IMMessage> result, Throwable exception) {
                // Cleared on every result, so a failed or empty pull does not block later
                // refreshes.
                isLoading = false;
                if (result != null && !result.isEmpty()) {

                  if (isCompleted) {
                    //已经刷新完了
                    swipeToLoadLayout.setRefreshing(false);
                  } else {
                    swipeToLoadLayout.setRefreshing(false);
                    loadP2pHistoryMessage(result);
                    isLoading = false;
                  }
                } else {
                  swipeToLoadLayout.setRefreshing(false);
                }
              }
            });
      }
    }

  }

  /**
   * Drops messages without content and those filterMessage hides, reverses the rest, and appends
   * them after the current list; chat-room history instead goes in front through addFrontData.
   */
  private void loadP2pHistoryMessage(List<IMMessage> result) {
    isCompleted = result.size() < 80;
    for (Iterator<IMMessage> it = result.iterator(); it.hasNext(); ) {
      IMMessage beanItem = it.next();
      if (beanItem.getContent() != null) {
        if (filterMessage(beanItem) != null) {
          it.remove();
          continue;
        }
      } else {
        it.remove();
      }

    }
    // Ends true only when nothing is left after filtering: 80 pulled with all 80 hidden gives
    // true.
    isCompleted = result.size() == 0;

    Collections.reverse(result);
    if (result.size() > 0) {
      itemChatBeans.addAll(result);
      adapter.setData(itemChatBeans);
      doScroll2Bottom();
    }

  }

  private List<IMMessage> itemChatBeans = new ArrayList<>();

  /**
   * Null is ignored; see MESSAGE_CAPACITY for the trimming rule.
   */
  private void saveChatMessage(IMMessage chatItem) {

    if (chatItem != null) {

      if (itemChatBeans.size() > MESSAGE_CAPACITY) {
        itemChatBeans.remove(0);
      }
      itemChatBeans.add(chatItem);
    }
  }

  /**
   * Shared by sent messages (from requestCallback) and received ones (from both observers).
   */
  private void onMessageSend(IMMessage chatItem) {
    saveChatMessage(chatItem);
    adapter.setData(itemChatBeans);
    doScroll2Bottom();
  }

  private void scroll2Bottom() {
    // Runs the scroll 200 ms later on the main looper.
    mUiHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        doScroll2Bottom();
      }
    }, 200);
  }

  private void doScroll2Bottom() {

  }

  /**
   * Same filtering as loadP2pHistoryMessage, but the reversed page is inserted before the loaded
   * messages, so index 0 stays the oldest and becomes the next anchor.
   */
  private void loadHistoryMessage(List<ChatRoomMessage> result) {
    isCompleted = result.size() < 80;

    for (Iterator<ChatRoomMessage> it = result.iterator(); it.hasNext(); ) {
      ChatRoomMessage beanItem = it.next();
      if (beanItem.getContent() == null) {
        it.remove();
      } else if (filterMessage(beanItem) != null) {
        it.remove();
      }
    }
    // Final value is true only when every pulled message was removed.
    isCompleted = result.size() == 0;

    Collections.reverse(result);
    addFrontData(result);
    for (IMMessage chatItemBean : itemChatBeans) {
      LogUtil.d("%s", chatItemBean.getContent());
    }
    adapter.setData(itemChatBeans);
    doScroll2Bottom();
    // The spinner is stopped here as well as in callbackWrapper.
    swipeToLoadLayout.setRefreshing(false);

  }

  // Returns the message when it has to be hidden, null when it can be shown
  private IMMessage filterMessage(IMMessage beanItem) {
    IMMessage bean = null;
    try {
      JSONObject object = new JSONObject(beanItem.getContent());
      String id = object.optString("id");
      if (isBlacklisted(id)) {
        Log.d(TAG, "filterMessage: " + id);
        bean = beanItem;
      } else if (object.optBoolean("is_scene_message")) {
        if (object.has("red_bag")) {
          bean = null;
        } else {
          bean = beanItem;
        }
      } else if (object.has("status_control")) {
        bean = beanItem;
      }

    } catch (JSONException e) {
      e.printStackTrace();
      bean = null;
    }
    return bean;

  }

  /**
   * An id that doesn't parse as a long, such as "abc", counts as not blacklisted; otherwise the id
   * is counted in the ObjectBox store.
   */
  private boolean isBlacklisted(String id) {
    long id_i;
    try {
      id_i = Long.valueOf(id);
    } catch (NumberFormatException e) {
      return false;
    }
    return idBeanBox.query().equal(BlacklistIdBean_.__ID_PROPERTY, id_i).build().count() > 0;
  }

  /**
   * Keeps the page's order and inserts it at index 0, ahead of existing messages.
   */
  private void addFrontData(List<ChatRoomMessage> result) {
    if (result == null || result.isEmpty()) {
      return;
    }
    itemChatBeans.addAll(0, result);

  }

  /**
   * Chat-room counterpart of the P2P callback in pullHistoryMessage, with the same isLoading and
   * isCompleted handling.
   */
  RequestCallbackWrapper<List<ChatRoomMessage>> callbackWrapper =
      new RequestCallbackWrapper<List<ChatRoomMessage>>() {
        @Override
        public void onResult(int code, List<ChatRoomMessage> result, Throwable exception) {
          isLoading = false;
          if (result != null && !result.isEmpty()) {
            if (isCompleted) {
              //已经刷新完了
              swipeToLoadLayout.setRefreshing(false);
            } else {
              swipeToLoadLayout.setRefreshing(false);
              loadHistoryMessage(result);
              isLoading = false;
            }
          } else {
            swipeToLoadLayout.setRefreshing(false);
          }
        }
      };
  /**
   * With messages loaded, returns the oldest one (index 0), so each pull continues further back.
   * With none loaded, returns the stored anchor or an empty message with time 0 for the room or
   * the P2P peer.
   */
  private IMMessage anchor() {
    if (itemChatBeans.size() == 0) {
      if (sessionType == SessionTypeEnum.ChatRoom) {
        return anchor == null ? ChatRoomMessageBuilder.createEmptyChatRoomMessage(
            sceneDetails.getTeam().getTid(), 0) : anchor;
      } else {
        // Same peer selection as initChat: the half of team_id that isn't the current user.
        String[] teamId = sceneDetails.getTeam_id().split("\\|");
        String account;
        if (teamId[0].equals(String.valueOf(ATMainActivity.sUserId))) {
          account = teamId[1];
        } else {
          account = teamId[0];
        }
        return anchor == null ? MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, 0)
            : anchor;
      }
    } else {
      return itemChatBeans.get(0);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request code 233 with RESULT_OK is handled, and only the first selected path is used.
    if (resultCode == Activity.RESULT_OK && requestCode == 233) {
      ArrayList<String> selectPath = data.getStringArrayListExtra("SELECTED_PHOTOS");
      if (selectPath != null && selectPath.size() > 0) {
        String path = selectPath.get(0);
        // Must run before createMessage, because sendPictureMsgToEngine reads pictureInfo.
        readImageBounds(path);
        createMessage(path);
      }
    }
  }

  /**
   * Width and height of the picked image, sent as picsize.
   */
  private int[] pictureInfo = new int[2];

  private void readImageBounds(String path) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Only the bounds are read, so no pixel data is decoded.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    pictureInfo[0] = options.outWidth;
    pictureInfo[1] = options.outHeight;
  }

  /**
   * The engine first gets message_f with the local path, then the upload starts; pictureMessage
   * keeps the message until the upload result arrives.
   */
  private void createMessage(String path) {
    imMessage = imChatManager.createTextMessage();
    pictureMessage = imMessage;
    String jsonString = sendPictureMsgToEngine(imMessage, path);
    commandManager.handlerCommand("message_f", jsonString);
    upLoadNetOS(path);
  }

  /**
   * Starts from parserMsg, removes content, and adds picture (a local path or the uploaded URL)
   * and picsize.
   */
  private String sendPictureMsgToEngine(IMMessage imMessage, String path) {
    String json = null;
    JSONObject object = null;
    try {
     object = parserMsg(imMessage, 0, false);

      JSONArray jsonArray = new JSONArray();
      JSONArray jsonArray1 = new JSONArray();
      jsonArray1.put(0, ATAJNIInterface.getDirection()[0]);
      jsonArray1.put(1, ATAJNIInterface.getDirection()[1]);
      jsonArray1.put(2, ATAJNIInterface.getDirection()[2]);
      jsonArray.put(0, pictureInfo[0]);
      jsonArray.put(1, pictureInfo[1]);

      object.put("picture", path);
      object.remove("content");
      object.put("picsize", jsonArray);
      object.put("direction", jsonArray1);
      json = object.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  private void upLoadNetOS(String path) {
    // Set before the upload starts so the progress observer can match events by this key.
    uploadFilePath = path;
    File file = new File(path);
    // Always uploaded as image/jpeg, whatever the file type.
    NIMClient.getService(NosService.class).upload(file, "image/jpeg")
        .setCallback(uploadCallback);
  }

  /**
   * On failure reports message_g with success false for pictureMessage. On success the message
   * content becomes JSON with the uploaded URL, and the message is sent.
   */
  private RequestCallback<String> uploadCallback = new RequestCallbackWrapper<String>() {
    @Override
    public void onResult(int code, String url, Throwable exception) {
      if (code != ResponseCode.RES_SUCCESS) {
        commandManager.handlerCommand("message_g", sendMsgStatus(pictureMessage.getUuid(), false));
        return;
      }
      String s = sendPictureMsgToEngine(pictureMessage, url);
      pictureMessage.setContent(s);
      MobclickAgent.onEvent(mContext,"send_picture");
      // Pointing imMessage at the picture makes status reports built from imMessage carry the
      // picture's uuid.
      imMessage = pictureMessage;
      imChatManager.sendMessage(imMessage);
    }
  };

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // While visible with a scene, the host activity's drag is locked; hiding the fragment or
    // having no scene unlocks it.
    if (isVisibleToUser) {
      if (getActivity() instanceof ATMainActivity) {
        ((ATMainActivity) getActivity()).setDragControlView(null);
        if (sceneDetails != null) {
          ((ATMainActivity) getActivity()).lockDrag(true);
        } else {
          ((ATMainActivity) getActivity()).lockDrag(false);
        }
      }
    } else {
      if (getActivity() instanceof ATMainActivity) {
        ((ATMainActivity) getActivity()).lockDrag(false);
      }
    }
  }

  /**
   * Swaps the modify panel and the message list, so only one of them is visible.
   */
  private ATMessageAdapter.showModifyCallBack showModifyCallBack =
      new ATMessageAdapter.showModifyCallBack() {
        @Override
        public void showModify(boolean isShowOrHide) {
          if (isShowOrHide) {
            talk_modify_rl.setVisibility(View.VISIBLE);
            lvContacts.setVisibility(View.GONE);
          } else {
            talk_modify_rl.setVisibility(View.GONE);
            lvContacts.setVisibility(View.VISIBLE);
          }
        }
      };
  /**
   * Passed into MessageContainer, so InputPanel reaches these methods for its sends.
   */
  private ModuleProxy proxy = new ModuleProxy() {

    @Override
    public boolean reloadMessage(IMMessage message) {
      return false;
    }

    @Override
    public IMMessage sendEmojiMessage(IMMessage mess, String name, int type,
        UserInfoBean.DataBean data) {
      // Sent to the engine as message_h; if building fails json is null, no command goes out and
      // the content becomes null.
      String json = sendToEngine(mess, type, data);
      if (json != null) {
        commandManager.handlerCommand("message_h", json);
      }
      mess.setContent(json);
      imMessage = mess;
      // Nothing is sent here; onSendEmoji later sends whatever imMessage holds.
      return null;
    }

    @Override
    public IMMessage sendImageMessage(IMMessage imMessage, String path) {
      return null;
    }

    @Override
    public IMMessage sendTextMessage(String content, int type, UserInfoBean.DataBean data) {
      // The text goes to the engine as message_f, then the content is replaced by the JSON before
      // sending with requestCallback, so receivers see the JSON and not the raw text.
      IMMessage textMessage = NIMManager.getInstance().createTextMessage(content);
      String json = sendToEngine(textMessage, type, data);
      if (json != null) {
        commandManager.handlerCommand("message_f", json);
      }
      textMessage.setContent(json);
      imMessage = textMessage;

      NIMManager.getInstance().sendMessage(imMessage, requestCallback);
      return textMessage;
    }

    @Override
    public void onEmojiChoice(int position, CustomEmojiManager.Entry itemData) {

    }

  };
  /**
   * Replaces the scene and reruns initData, which rebuilds the adapter, the chat manager and the
   * history from scratch.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSceneChanged(EventEnterOrExitScene event){
    //重置圈子
    sceneDetails = event.mProfileBean;

    initData();
  }

}
