/*
 * Shows another user's profile card in a dialog and handles its actions: mention, reply, add or
 * remove from the blacklist, report, delete that member's content, add as friend, and open their
 * homepage. getUserInfo stores the target id and fetches the profile asynchronously, and a
 * successful response fills the views through setData. onCreate builds the layout and uses userId,
 * isOwner and mShowAt to choose which actions are visible, so getUserInfo and setShowAt must run
 * before the first show. Blacklist changes go to the server first; only on success is the local
 * ObjectBox store updated, a "base_u" command sent through CommandManager and an
 * EventFriendListChange posted.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventFriendListChange;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.OnSceneMessageClickListener;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.module.bean.BlacklistIdBean;
import com.quaveren.ata.module.bean.BlacklistIdBean_;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.module.bean.UserPersonalBean;
import com.quaveren.ata.module.bean.UserPersonalBean_;
import com.quaveren.ata.ui.classification.ATAddFriendMessageActivity;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.user.HomepageActivity;
import com.quaveren.ata.utils.NetworkUtils;
import com.quaveren.ata.utils.SPUtils;
import com.quaveren.ata.widget.LevelTextView;
import com.yanzhenjie.nohttp.rest.CacheMode;

import io.objectbox.Box;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatDialog extends BaseAvatarDialog {

    /**
     * Nickname view that also takes the user's level, filled by setData.
     */
    private LevelTextView tvScenarioTitle;
    private TextView tvScenarioBuilder;
    private TextView ataIntegral;
    private View actionContainer;
    private ImageView iv_remove_blacklist;
    /**
     * Last profile passed to setData; null until a response arrives or after errno 3, and the
     * blacklist and report buttons do nothing while it is null.
     */
    private UserInfoBean.DataBean userInfoBean;
    /**
     * Target user id, set by getUserInfo; it is parsed as a long in several places, so it must be
     * a numeric string.
     */
    private String userId;
    private View ivAt;
    private Button addFriend;
    /**
     * Owning activity, kept for toasts and string lookups from async callbacks.
     */
    private Activity mContext;
    private TextView atvSignature;

    /**
     * Both boxes are opened only in initView when the target is someone else, so isBlacklist may
     * only run on that path.
     */
    private Box<UserPersonalBean> beanBox;
    private Box<BlacklistIdBean> blacklistIdBeanBox;
    private View ivReply;
    private ImageView iv_add_to_blacklist;
    private View ivDelete;
    private OnSceneMessageClickListener onSceneMessageClickListener;
    /**
     * Read once in initView; changing it after the dialog is created has no effect, which is what
     * hideIvAt covers.
     */
    private boolean mShowAt = true;
    /**
     * Shows the delete-content button when true.
     */
    private final boolean isOwner;

    public ChatDialog(@NonNull Activity context, boolean isOwner) {
        super(context, R.style.Dialog_transparent_noInputMethod);
        this.isOwner = isOwner;
        this.mContext = context;
        // getOwnerActivity then returns this activity for the confirmation dialogs, the user-info
        // request and the add-friend screen.
        setOwnerActivity(context);
    }

    public void setOnSceneMessageClickListener(OnSceneMessageClickListener onSceneMessageClickListener) {
        this.onSceneMessageClickListener = onSceneMessageClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because initListener uses the view fields it assigns.
        initView();
        initListener();
    }


    private void initView() {
        // The layout is inflated into dialogParent, then dialogParent is emptied and only
        // ll_parent is added back, so that view ends up as its sole child.
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_contact, dialogParent, true);
        LinearLayout parent = (LinearLayout)findViewById(R.id.ll_parent);

        dialogParent.removeAllViews();
        dialogParent.addView(parent);
        tvScenarioTitle = (LevelTextView) findViewById(R.id.tv_scenario_title);
        tvScenarioBuilder = (TextView) findViewById(R.id.tv_scenario_builder);
        ataIntegral = (TextView) findViewById(R.id.ata_integral);
        atvSignature = (TextView) findViewById(R.id.atv_signature);
        addFriend = (Button)findViewById(R.id.btn_add_friend);
        ivDelete = findViewById(R.id.iv_delete);
        // Only the owner sees the delete-content button.
        ivDelete.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        ivAt = findViewById(R.id.iv_at);
        ivAt.setVisibility(mShowAt ? View.VISIBLE : View.GONE);
        ivReply = findViewById(R.id.iv_revert);
        showHomeBtn();
        iv_add_to_blacklist = (ImageView) findViewById(R.id.iv_add_to_blacklist);
        iv_remove_blacklist = (ImageView) findViewById(R.id.iv_remove_blacklist);
        actionContainer = findViewById(R.id.action_container);
        // With no userId set yet, every action view keeps its layout default.
        if (userId != null) {
            if (userId.equals(ATMainActivity.sUserId + "")) {//是自己的仓位，
                actionContainer.setVisibility(View.GONE);
                addFriend.setVisibility(View.GONE);
            } else {
                // Both boxes are opened only here, for another user's profile.
                beanBox = MyApplication.getBoxStore().boxFor(UserPersonalBean.class);
                blacklistIdBeanBox = MyApplication.getBoxStore().boxFor(BlacklistIdBean.class);
                // Looks up a local record keyed by the target id; a non-numeric userId throws
                // NumberFormatException here.
                UserPersonalBean user = beanBox.query().equal(UserPersonalBean_.__ID_PROPERTY  , Long.parseLong(userId)).build().findUnique();
                // No local record, or a record with status 1, shows Add Friend; any other status
                // hides it and checks the blacklist instead, so a status of 2 for a blacklisted id
                // swaps the add icon for the remove icon.
                if (user == null || user.getStatus() == 1) {
                    addFriend.setVisibility(View.VISIBLE);
                } else {
                    addFriend.setVisibility(View.GONE);
                    if (isBlacklist(userId)) {
                        iv_add_to_blacklist.setVisibility(View.GONE);
                        iv_remove_blacklist.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    /**
     * Counts local BlacklistIdBean rows whose id equals the target; any positive count means
     * blacklisted.
     */
    private boolean isBlacklist(String userId){
        long count = blacklistIdBeanBox.query().equal(BlacklistIdBean_.id, Long.valueOf(userId)).build().count();

        if (count > 0 ) {
            return true;
        }else {
            return false;
        }

    }

    /**
     * Uses the views bound in onCreate, so this and the next two toggles work only after the first
     * show.
     */
    public void hideIvAt() {
        ivAt.setVisibility(View.GONE);
    }

    public void showReply() {
        ivReply.setVisibility(View.VISIBLE);
    }


    public void hideIvBlack() {
        iv_add_to_blacklist.setVisibility(View.GONE);
    }

    /**
     * iv_at is looked up again by id; it is the same view as ivAt.
     */
    private void initListener() {
        findViewById(R.id.iv_at).setOnClickListener(this);
        ivReply.setOnClickListener(this);
        iv_add_to_blacklist.setOnClickListener(this);
        iv_remove_blacklist.setOnClickListener(this);
        findViewById(R.id.iv_report).setOnClickListener(this);
        addFriend.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
    }

    /**
     * A null bean is stored as-is and leaves the views showing whatever they held before.
     */
    public void setData(UserInfoBean.DataBean userInfoBean) {
        this.userInfoBean = userInfoBean;

        if (userInfoBean != null) {
            setAvatar(userInfoBean.getHead_img());
            setGender(userInfoBean.getSex());
            // Account id and score go through format strings, so the layout text comes from
            // resources.
            tvScenarioBuilder.setText(getContext().getString(R.string.ata_account_extra, userInfoBean.getUser_id()));
            ataIntegral.setText(getContext().getString(R.string.ata_integral, userInfoBean.getScore()));
            atvSignature.setText(userInfoBean.getSignature());
            tvScenarioTitle.setText(userInfoBean.getNickname(), userInfoBean.getLevel());
        }
    }

    /**
     * super handles the base dialog's own buttons first; after the switch, a case that breaks
     * dismisses this dialog and a case that returns leaves it open.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_at:
                if (onSceneMessageClickListener != null) {
                    // The first argument differs per button: 3 for mention here, 2 for reply
                    // below.
                    onSceneMessageClickListener.sendATMessage(3, userInfoBean);
                }
                break;
            case R.id.iv_revert:
                if (onSceneMessageClickListener != null) {
                   onSceneMessageClickListener.sendATMessage(2, userInfoBean);
                }
                break;
            case R.id.iv_add_to_blacklist:
                // Returns rather than breaks, so this dialog stays open behind the confirmation
                // and dismisses itself only after the server accepts the change.
                if (userInfoBean != null) {
                    showAddToBlacklistDialog();
                }
                return;
            case R.id.iv_remove_blacklist:
                // With a profile loaded, the request starts and the break dismisses the dialog at
                // once; without one, the return leaves it open.
                if (userInfoBean != null) {
                    removeBlacklist();
                    break;
                }
                return;
            case R.id.iv_delete:
                ConfirmDialog confirmDialog = new ConfirmDialog(getOwnerActivity());
                // show() comes before setContent because ConfirmDialog binds its views in
                // onCreate, which runs on the first show.
                confirmDialog.show();
                confirmDialog.setContent("删除成员内容", "是否删除该成员的创作内容？\n一旦删除将无法撤销");
                confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Builds the delete payload for the stored userId and dispatches it as a
                        // "module_c" command.
                        String json = getDeleteContentJson(userId);
                        CommandManager.getInstance(getContext()).handlerCommand("module_c", json );
                    }
                });
                return;
            case R.id.iv_report:
                if (userInfoBean != null) {
                    startReportActivity(userInfoBean);
                }
                break;
            case R.id.btn_add_friend:
                // Opens the add-friend screen with a greeting built from the current user's
                // nickname, so ATMainActivity.userInfoBean must already hold data.
                ATAddFriendMessageActivity.start(getOwnerActivity(), "我是"+ATMainActivity.userInfoBean.getData().getNickname(), userId );
                break;
        }
        dismiss();

    }

    /**
     * For userId "42" the result has empty bundle_id and item_id, type -1, command 3 and data
     * {"del_user_id":"42"}; a JSONException is only logged.
     */
    private String getDeleteContentJson(String userId){
        JSONObject data = new JSONObject();
        try {
            data.put("del_user_id", userId );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getCommonModuleCJson(-1 ,3 ,  data);
    }

    /**
     * Wraps a data object in the common "module_c" envelope and returns it as a JSON string.
     */
    private String getCommonModuleCJson(int type, int command, JSONObject data){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bundle_id" , "");
            jsonObject.put("item_id" , "");
            jsonObject.put("type" , type );
            jsonObject.put("command" , command);
            jsonObject.put("data" , data );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * On errno 0 the local row is removed, {"blacklist":{"remove":[id]}} is sent as a "base_u"
     * command, a toast and event follow, and the dialog closes; any other errno is shown through
     * NetworkUtils.
     */
    private void removeBlacklist() {
        PostRequest request = (PostRequest) IRequest.post(getContext(), ATConstants.DEL_BLACKLIST);
        request.params("target_user_id", String.valueOf(userId));
        request.execute(new AbstractResponse<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.getInt("errno");
                    if (errno == 0) {
                        // Box.remove(long) deletes by ObjectBox id, the same id isBlacklist
                        // queries through BlacklistIdBean_.id.
                        MyApplication.getBoxStore().boxFor(BlacklistIdBean.class).remove(Long.parseLong(userId));
                        JSONArray idArray = new JSONArray().put(Long.parseLong(userId));
                        JSONObject list1 = new JSONObject().put("remove", idArray);
                        JSONObject blacklist = new JSONObject().put("blacklist", list1);
                        CommandManager.getInstance(getContext()).handlerCommand( "base_u", blacklist.toString() );
                        Toast.makeText(getContext(), "已移出黑名单", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new EventFriendListChange());
                        dismiss();
                    } else {
                        NetworkUtils.showErrnoInfo(getContext(), errno);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Asks for confirmation before calling the server; the nickname in the message needs
     * userInfoBean, which onClick checks before calling here.
     */
    private void showAddToBlacklistDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getOwnerActivity());
        confirmDialog.show();
        confirmDialog.setContent("加入黑名单", "将" + userInfoBean.getNickname() + "加入黑名单后，\n将不会再接收到ta的消息和场景内容。");
        confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {

                PostRequest request = (PostRequest) IRequest.post(getContext(), ATConstants.ADD_BLACKLIST );
                request.params("target_user_id", userId);
                request.execute(new AbstractResponse<String>(){
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int errno = jsonObject.getInt("errno");
                            // On errno 0 the id is stored locally and {"blacklist":{"add":[id]}}
                            // is sent as "base_u"; a non-zero errno leaves the dialog and store
                            // unchanged.
                            if(errno == 0 ){
                                Toast.makeText(mContext, "已加入黑名单", Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new EventFriendListChange());
                                MyApplication.getBoxStore().boxFor(BlacklistIdBean.class).put(new BlacklistIdBean(Long.valueOf(userId)));
                                JSONArray idArray = new JSONArray().put(Long.valueOf(userId));
                                JSONObject list1 = new JSONObject().put("add", idArray);
                                JSONObject blacklist = new JSONObject().put("blacklist", list1);
                                CommandManager.getInstance(getContext()).handlerCommand( "base_u", blacklist.toString() );
                                dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the complaint page in ATAnnounceActivity; for user 42 the URL is USER_REPORT +
     * "?type=2&user_id=42" followed by the stored token, uin and app id.
     */
    private void startReportActivity(UserInfoBean.DataBean result) {
        Intent intent = new Intent();
        intent.setClass(getContext(), ATAnnounceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_title", getContext().getString(R.string.complaint));
        SPUtils userInfo = new SPUtils(MyApplication.getInstance(), "userInfo");
        String token = userInfo.getString("token");
        String uin = userInfo.getString("uin");
        String appId = "YOUR_APP_ID";

        String url = ATConstants.USER_REPORT + "?type=2" + "&user_id=" + result.getUser_id() + "&token=" + token + "&uin=" + uin + "&appid=" + appId;
        bundle.putString("web_url", url);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    /**
     * The first show also runs onCreate, which builds the views.
     */
    public void showDialog() {
        show();
    }

    /**
     * userId is stored at once, so initView sees it if the dialog is shown after this call even
     * though the response comes later.
     */
    public void getUserInfo(String userId) {
        this.userId = userId;
        AbstractResponse<String> userInfoListener = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when errno is absent, so such a response is treated as
                    // success.
                    int errno = jsonObject.optInt("errno");
                    if(errno == 0){
                        Gson gson = new Gson();
                        UserInfoBean userInfoBean = gson.fromJson(result, UserInfoBean.class);
                        if(userInfoBean.getData() != null ) {
                            setData(userInfoBean.getData());
                        }
                    }else if(errno == 3){
                        setData(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
            }
        };


        PostRequest request = (PostRequest) IRequest.post(getOwnerActivity(), ATConstants.getUserInfo);
        request.params("user_id", userId);
        request.cacheMode(CacheMode.DEFAULT);
        request.execute(userInfoListener);
    }

    /**
     * true hides the account and score lines and sets a default signature hint; false changes
     * nothing and does not restore them.
     */
    public void onlyShowUserSign(boolean isOnlySign) {
        if(isOnlySign){
            tvScenarioBuilder.setVisibility(View.GONE);
            ataIntegral.setVisibility(View.GONE);
            atvSignature.setHint(mContext.getString(R.string.default_signature));
        }
    }

    @Override
    protected void onHomeBtnClick() {
       // Opens the homepage for the stored userId, which is null if getUserInfo was never called.
       HomepageActivity.start(getContext(), userId);
    }

    /**
     * Takes effect only when called before the first show.
     */
    public void setShowAt(boolean mShowAt) {
        this.mShowAt = mShowAt;
    }
}
