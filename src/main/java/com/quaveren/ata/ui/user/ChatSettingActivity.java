/*
 * Shows a chat partner's profile summary and the settings for that conversation. The target user
 * id arrives as a string intent extra. It feeds the NIM notification lookup, the profile request,
 * history clearing, the complaint page and the homepage screen. The switch is checked when
 * notifications for this user are muted. Toggling it calls FriendService.setMessageNotify, reverts
 * the switch on failure and posts EventMuteStatusChange on success. Confirming a history clear
 * sets RESULT_OK, and a friend-deletion result from HomepageActivity is passed back as this
 * activity's result, so a caller using startForResult learns of either.
 */
package com.quaveren.ata.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.constants.Level;
import com.quaveren.ata.event.EventMuteStatusChange;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.ui.dialog.ConfirmDialog;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.utils.SPUtils;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.ATSwitchButton;

import org.greenrobot.eventbus.EventBus;

public class ChatSettingActivity extends ATBaseActivity {
    /**
     * Intent extra key under which start and startForResult store the user id.
     */
    public static final String TARGET_USER_ID = "target_user_id";
    private ImageView main_bg_iv;
    private TextView name_tv;
    private ATCircleImageView user_head_civ;
    private ImageView user_gender_iv;
    private TextView user_sign_tv;
    private ATSwitchButton message_asb;
    private TextView clear_record_tv, complaints_tv;
    private ImageView user_level_iv;
    private Level level;
    private String user_id;
    private ConfirmDialog confirmDialog;
    private FrameLayout container_fra;
    private FrameLayout bottom_fra_container;

    private float downY;
    private float currentY;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_chat_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setFillStatusBar(false);
        // Must be read before the NIM lookup below and before initData, both of which use user_id.
        user_id = getBundleVale(TARGET_USER_ID);
        main_bg_iv = (ImageView) findViewById(R.id.main_bg_iv);
        name_tv = (TextView) findViewById(R.id.name_tv);
        user_head_civ = (ATCircleImageView) findViewById(R.id.user_head_civ);
        user_gender_iv = (ImageView) findViewById(R.id.user_gender_iv);
        user_sign_tv = (TextView) findViewById(R.id.user_sign_tv);
        message_asb = (ATSwitchButton) findViewById(R.id.message_asb);
        clear_record_tv = (TextView) findViewById(R.id.clear_record_tv);
        complaints_tv = (TextView) findViewById(R.id.complaints_tv);
        user_level_iv = (ImageView) findViewById(R.id.user_level_iv);
        level = new Level();
        container_fra = findViewById(R.id.container_fra);
        bottom_fra_container = findViewById(R.id.bottom_fra_container);
        // The switch means "muted", so it is checked exactly when NIM reports that notifications
        // are not needed.
        boolean isNeed = NIMClient.getService(FriendService.class).isNeedMessageNotify(user_id);
        message_asb.setChecked(!isNeed);
    }

    @Override
    protected void initListener() {
        user_head_civ.setOnClickListener(this);
        clear_record_tv.setOnClickListener(this);
        complaints_tv.setOnClickListener(this);
        message_asb.setOnCheckedChangeListener(new ATSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ATSwitchButton view, boolean isChecked) {
                // Inverts the switch state: checked (muted) becomes isReceive false.
                toggleReceiveNotification(!isChecked);
            }
        });
    }

    private void toggleReceiveNotification(final boolean isReceive) {

        NIMClient.getService(FriendService.class)
                .setMessageNotify(user_id, isReceive)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        if (isReceive) {
                            Toast.makeText(ChatSettingActivity.this, "开启消息提醒成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ChatSettingActivity.this, "关闭消息提醒成功", Toast.LENGTH_SHORT).show();
                        }
                        // The event carries the mute flag, which is the opposite of isReceive.
                        EventBus.getDefault().post(new EventMuteStatusChange(user_id, !isReceive));
                    }

                    @Override
                    public void onFailed(int code) {
                        // Code 408 is reported as no network; any other code is shown with its
                        // number.
                        if (code == 408) {
                            Toast.makeText(ChatSettingActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ChatSettingActivity.this, "操作失败:" + code, Toast.LENGTH_SHORT).show();
                        }
                        //  恢复状态
                        message_asb.setChecked(isReceive);
                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });

    }


    @Override
    protected void initData() {
        // user_id is sent as the string from the intent. Only errno 0 fills the views, so any
        // other reply leaves the layout defaults in place.
        IRequest.post(this, ATConstants.getUserInfo)
                .params("user_id", user_id).
                execute(new AbstractResponse<UserInfoBean>() {
                    @Override
                    public void onSuccess(UserInfoBean userInfoBean) {
                        if (userInfoBean.getErrno() == 0){
                            bindUserInfo(userInfoBean.getData());
                        }
                    }
                });
    }

    private void bindUserInfo(UserInfoBean.DataBean data) {
        GlideImageLoader.loadImage(ChatSettingActivity.this, data.getHead_img(), user_head_civ);
        GlideImageLoader.loadImageFromResource(ChatSettingActivity.this,getSexIcon(data.getSex()),user_gender_iv);
        // Level maps the numeric level to a drawable resource that is loaded into the level badge.
        GlideImageLoader.loadImageFromResource(ChatSettingActivity.this,  level.getLevel(data.getLevel()),user_level_iv);
        name_tv.setText(data.getNickname());
        user_sign_tv.setText(getSpannableSignature(data.getSignature()));
    }
    /**
     * Sex 1 gives the male icon, 2 the female icon, and 0 or any other value keeps the default
     * icon.
     */
    private int getSexIcon(int sex) {
        int sexRes = R.drawable.xbbmicon_24x24;
        switch (sex) {
            case 1:
                sexRes = R.drawable.maleicon_24x24;
                break;
            case 2:
                sexRes = R.drawable.femaleicon_24x24;
                break;
            case 0:
            default:
                break;
        }

        return sexRes;
    }

    private SpannableString getSpannableSignature(String signature) {
        // A null, empty or blank signature switches to the default text.
        boolean isEmpty = signature == null || TextUtils.isEmpty(signature.trim());
        String innerSignature = isEmpty ? getString(R.string.default_signature) : signature;
        // The signature is wrapped by the double_quotes_string format before any spans are
        // applied.
        SpannableString ss = new SpannableString(getString(R.string.double_quotes_string, innerSignature));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_hint));
        if (isEmpty) {
            // For the default text, the whole string is drawn in the hint colour.
            ss.setSpan(colorSpan, 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            // For a real signature, only the first and last characters get the hint colour. If the
            // formatted text has length 6, the spans cover [0,1) and [5,6).
            ss.setSpan(colorSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan rightColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_hint));
            ss.setSpan(rightColorSpan, ss.length() - 1, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ss;
    }

    /**
     * Starts the screen without expecting a result, so the results set by this activity go unused.
     */
    public static void start(Context context, String user_id) {
        Intent intent = new Intent(context, ChatSettingActivity.class);
        intent.putExtra(TARGET_USER_ID, user_id);
        context.startActivity(intent);

    }

    /**
     * Lets the caller receive RESULT_OK after a history clear, or the friend-deletion code
     * forwarded from HomepageActivity.
     */
    public static void startForResult(Activity activity,String user_id, int requestCode) {
        Intent intent = new Intent(activity, ChatSettingActivity.class);
        intent.putExtra(TARGET_USER_ID, user_id);
        activity.startActivityForResult(intent,requestCode);

    }
    /**
     * The parameter is the extra key, not an id. A missing extra only shows a toast, and null is
     * still returned.
     */
    private String getBundleVale(String user_id) {
        if (getIntent().getStringExtra(user_id) == null)
            Toast.makeText(ChatSettingActivity.this, "userid 为空", Toast.LENGTH_SHORT).show();
        return getIntent().getStringExtra(user_id);
    }


    /**
     * Clears the local P2P history with this user only after the user confirms the dialog.
     */
    private ConfirmDialog.OnConfirmListener onConfirmListener = new ConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            NIMClient.getService(MsgService.class).clearChattingHistory(user_id, SessionTypeEnum.P2P);
            // Sets the result without finishing; the caller receives it when this screen closes.
            setResult(RESULT_OK);
        }
    };

    @Override
    public void onInnerClick(View v) {
        super.onInnerClick(v);
        switch (v.getId()) {
            case R.id.user_head_civ:
                // request code 88 is matched in onActivityResult
                HomepageActivity.startForResult(this,user_id,88);
                break;
            case R.id.clear_record_tv:
                // A new dialog is built on each click, and its content and listener are set after
                // it is shown.
                confirmDialog = new ConfirmDialog(ChatSettingActivity.this);
                confirmDialog.show();
                confirmDialog.setContent(getString(R.string.clear_confirm), getString(R.string.clear_confirm_content));
                confirmDialog.setOnConfirmListener(onConfirmListener);
                break;
            case R.id.complaints_tv:
                startComplaintUsers();
                break;
        }

    }

    private void startComplaintUsers() {
        Intent intent= new Intent();
        intent.setClass(this,ATAnnounceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_title", getString(R.string.complaint));
        // token and uin come from the "userInfo" preferences and are sent to the report page as
        // query parameters.
        SPUtils userInfo = new SPUtils(MyApplication.getInstance(), "userInfo");
        String token = userInfo.getString("token");
        String uin = userInfo.getString("uin");
        // type=2 is sent with the reported user's id in the report URL.
        String url = ATConstants.USER_REPORT + "?type=2" + "&user_id=" + user_id + "&token=" + token + "&uin=" + uin + "&appid=" + "YOUR_APP_ID";
        bundle.putString("web_url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 88 combined with HomepageActivity's deletion code is forwarded; it replaces
        // any RESULT_OK set earlier by a history clear.
        if (requestCode == 88&&resultCode == HomepageActivity.RESULT_DEL_FRIEDN) {
            this.setResult(resultCode);
        }
    }
}
