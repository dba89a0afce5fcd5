/*
 * Shows another user's profile card with an add-friend button, filled either from a server lookup
 * by user id or from a profile handed in by the caller. onCreate builds the views, wires the
 * button and then, if setUserId was called before the dialog was shown, posts a user-info request
 * whose parsed reply goes through setUserData. setUserData checks the local object store for a
 * pending invite to decide the button state. setBlacklist reuses the same card to offer removal
 * from the blacklist. The button and the home button act on whichever profile was loaded last, and
 * setBlacklist's profile takes priority for the home button.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.listener.OnPlaneMessageListener;
import com.quaveren.ata.module.bean.PlaneBean;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.module.bean.UserPersonalBean;
import com.quaveren.ata.module.bean.UserPersonalBean_;
import com.quaveren.ata.ui.classification.ATAddFriendMessageActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.user.HomepageActivity;
import com.quaveren.ata.widget.LevelTextView;
import com.yanzhenjie.nohttp.rest.CacheMode;

import io.objectbox.Box;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile dialog built on BaseAvatarDialog, which supplies dialogParent, the avatar and gender
 * setters and the home button used here.
 */
public class AddFriendsDialog extends BaseAvatarDialog {

    private LinearLayout parent;
    private Button addFriends;
    private TextView atcFriendInfo;
    private OnPlaneMessageListener onPlaneMessageListener;

    /**
     * Profile from setUserData or the server lookup; the add button and home button act only while
     * this is non-null.
     */
    private PlaneBean data;

    private LevelTextView tvScenarioTitle;

    //账号
    private TextView tvAccount;
    //积分
    private TextView tvIntegral;

    /**
     * Set by setBlacklist; when non-null, onHomeBtnClick uses it before data.
     */
    private UserInfoBean userInfo;

    /**
     * Local store of UserPersonalBean records, queried to tell whether an invite is already
     * pending.
     */
    private Box<UserPersonalBean> beanBox;
    private String userId;

    /**
     * Must be called before the dialog is first shown, because initData reads userId only once, in
     * onCreate.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public AddFriendsDialog(@NonNull Activity context, OnPlaneMessageListener onPlaneMessageListener) {
        super(context, R.style.Dialog);
        this.onPlaneMessageListener = onPlaneMessageListener;
        // The owner activity is needed later to start the message screen and to format the account
        // and score strings.
        setOwnerActivity(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initListener and initData both need the views and beanBox that initView
        // sets, and a reply in initData ends in setUserData, which uses them.
        initView();
        initListener();
        initData();
    }
    private void initData(){
        // With no userId nothing is fetched, and the card waits for setUserData or setBlacklist.
        if (!TextUtils.isEmpty(userId)){
            PostRequest postRequest = (PostRequest) IRequest.post(getContext(), ATConstants.getUserInfo).loading(true);
            postRequest.params("user_id",userId).cacheMode(CacheMode.DEFAULT).execute(new AbstractResponse<String>(){

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // A missing errno reads as 0, so only an explicit non-zero code skips the
                        // update; that case and a parse error leave the card unchanged without
                        // notice.
                        int errno = jsonObject.optInt("errno");
                        if (errno == 0){
                            JSONObject optJSONObject = jsonObject.optJSONObject("data");
                            PlaneBean bean = new PlaneBean();
                            bean.setHead_img(optJSONObject.optString("head_img"));
                            bean.setSignature(optJSONObject.optString("signature"));
                            bean.setSex(optJSONObject.optString("sex"));
                            // Server "user_id" goes into fmsg_id and server "Id" into user_id;
                            // user_id is what the message screen, the account line and the home
                            // page use.
                            bean.setFmsg_id(String.valueOf(optJSONObject.optLong("user_id")));
                            bean.setLevel(optJSONObject.optInt("level"));
                            bean.setNickname(optJSONObject.optString("nickname"));
                            bean.setUser_id(String.valueOf(optJSONObject.optInt("Id")));
                            bean.setScore(String.valueOf(optJSONObject.optInt("score")));
                            setUserData(bean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    private void initView() {
        // The layout is inflated straight into dialogParent, whose contents are then replaced by
        // the ll_add_friends view alone.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_persion_info, dialogParent, true);
        parent = view.findViewById(R.id.ll_add_friends);
        dialogParent.removeAllViews();
        dialogParent.addView(parent);

        atcFriendInfo = view.findViewById(R.id.atc_friend_info);
        addFriends = view.findViewById(R.id.add_friends);

        tvScenarioTitle = view.findViewById(R.id.tv_scenario_title);

        tvAccount = findViewById(R.id.tv_account);
        tvIntegral = findViewById(R.id.tv_integral);

        beanBox = MyApplication.getBoxStore().boxFor(UserPersonalBean.class);

        showHomeBtn();
    }

    private void initListener() {
        addFriends.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class gets every click first, then the add button is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_friends:
                // Opens the message screen first, then notifies the listener, then closes the
                // dialog, in that order.
                pushAndFriend();
                if (onPlaneMessageListener != null) {
                    onPlaneMessageListener.onViewClicked(v);
                }
                this.dismiss();
                break;
        }
    }

    private void pushAndFriend() {
        if (data != null) {
            if (getOwnerActivity()!=null) {
                ATAddFriendMessageActivity.start((Activity) getOwnerActivity(),"我是"+ ATMainActivity.userInfoBean.getData().getNickname(), data.getUser_id());
            }
        }
    }


    public void setUserData(PlaneBean data) {
        this.data = data;
        if (this.data != null) {

            // Counts stored records with the same nickname and status 0; a match is taken to mean
            // an invite is already waiting. Matching is by nickname, not by id.
            long count = beanBox.query()
                    .equal(UserPersonalBean_.nickname, data.getNickname())
                    .equal(UserPersonalBean_.status, 0)
                    .build()
                    .count();
            // Any match disables the button with the invited label; no match re-enables it with
            // the add-friend label, so calling again refreshes the state.
            if (count > 0L){
                addFriends.setText(R.string.contacts_invited);
                addFriends.setEnabled(false);
            }else {
                addFriends.setEnabled(true);
                addFriends.setText(R.string.add_friend);
            }

            setAvatar(this.data.getHead_img());

            // Sex arrives as a string and is parsed to an int here.
            setGender(Integer.valueOf(this.data.getSex()));
            tvScenarioTitle.setText(this.data.getNickname(), data.getLevel());
            atcFriendInfo.setText(this.data.getSignature());
            tvAccount.setText(getOwnerActivity().getString(R.string.ata_account_extras, data.getUser_id()));
            tvIntegral.setText(getOwnerActivity().getString(R.string.ata_integral_extra, data.getScore()));
        }
    }

    public void setBlacklist(UserInfoBean userInfo) {
        this.userInfo = userInfo;
        if (this.userInfo != null) {
            // Only the label changes; the button's enabled state is left as it was.
            addFriends.setText(R.string.remove_from_blacklist);
            setAvatar(userInfo.getData().getHead_img());
            setGender(userInfo.getData().getSex());
            tvScenarioTitle.setText(userInfo.getData().getNickname(), userInfo.getData().getLevel());
            atcFriendInfo.setText(userInfo.getData().getSignature());
            tvAccount.setText(getContext().getString(R.string.ata_account_extras, userInfo.getData().getUser_id() + ""));
            tvIntegral.setText(getContext().getString(R.string.ata_integral_extra, userInfo.getData().getScore() + ""));
        }
    }

    @Override
    public void onDetachedFromWindow() {

        // Clearing the profile on detach makes the add and home buttons do nothing until new data
        // is set.
        if (data != null) {
            data = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * A later setUserData or setBlacklist call replaces this label.
     */
    public void setButtonText(String content) {
        addFriends.setText(content);
    }


    public void onActivityResult() {
    }


    @Override
    protected void onHomeBtnClick() {
        //进入个人首页
        if (userInfo != null) {
            // Only this branch closes the dialog; the data branch opens the home page and leaves
            // the dialog open.
            HomepageActivity.start(getContext(), String.valueOf(userInfo.getData().getId()));
            this.dismiss();
        } else if (data != null) {
            HomepageActivity.start(getContext(), data.getUser_id());
        }

    }
}
