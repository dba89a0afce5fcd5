/*
 * Shows the profile of a user behind a pending friend request and lets the current user accept it.
 * onCreate inflates the agree layout into the inherited dialogParent and reveals the home button.
 * setData then fills the views from a FriendRequestEnterBean and wires the accept button.
 * Accepting posts the request's notify Id to the agree endpoint and locks the button when the JSON
 * reply reports errno 0. setData must run after onCreate, because it writes to views found there;
 * the result it stores is later read by the home button to open that user's homepage.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.module.bean.FriendRequestEnterBean;
import com.quaveren.ata.ui.user.HomepageActivity;
import com.quaveren.ata.widget.LevelTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreeDialog extends BaseAvatarDialog {
    private LinearLayout parent;
    private TextView atcFriendInfo;
    private Button addFriends;
    private FriendRequestEnterBean result;
    private LevelTextView tvScenarioTitle;
    private TextView tvAccount;
    private TextView tvBP;


    public AgreeDialog(@NonNull Activity activity) {
        super(activity, R.style.Dialog);
        setOwnerActivity(activity);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With attachToRoot true the layout is added to dialogParent and dialogParent itself is
        // returned, so the lookups below search inside it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_agree, dialogParent, true);
        parent = (LinearLayout) view.findViewById(R.id.ll_add_friends);

        // After clearing, only the ll_add_friends container is put back, so it is the sole child;
        // its descendants stay reachable through view because view is dialogParent.
        dialogParent.removeAllViews();
        dialogParent.addView(parent);

        atcFriendInfo = (TextView) view.findViewById(R.id.atc_friend_info);
        addFriends = (Button) view.findViewById(R.id.add_friends);
        tvScenarioTitle = (LevelTextView) view.findViewById(R.id.tv_scenario_title);
        tvAccount = (TextView) view.findViewById(R.id.tv_ata_account);
        tvBP = (TextView) view.findViewById(R.id.tv_bonus_points);

        showHomeBtn();
    }

    public void setData(final FriendRequestEnterBean result){
        // Returns without storing anything when any level of the bean is missing, so result keeps
        // its previous value (null on first use) and the home button then does nothing.
        if (result == null || result.data == null || result.data.profile == null) return;
        this.result = result;
        FriendRequestEnterBean.DataBean.ProfileBean data = result.data.profile;
        setAvatar(data.head_img);
        setGender(data.sex);
        tvScenarioTitle.setText(data.nickname,1);
        atcFriendInfo.setText(data.signature);
        tvAccount.setText(getContext().getString(R.string.text_ata_account,data.user_id));
        tvBP.setText(getContext().getString(R.string.ata_integral,data.src_code));

        // An is_friend of 1 shows the fixed label and disables the button with no listener; any
        // other value attaches the accept click.
        if (data.is_friend == 1){
            addFriends.setText("已同意");
            addFriends.setEnabled(false);
        }else {
            addFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the Id from result.data.notify at click time; it is sent as the "Id"
                    // form parameter.
                    agreeRequest(result.data.notify.Id);
                }
            });
        }
    }

    private void agreeRequest(String id) {
        IRequest.post(getContext(), ATConstants.AGREE_FRIEND_REQUEST)
                .params("Id",id)
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int errno = jsonObject.optInt("errno");
                            // optInt yields 0 when errno is absent, so a JSON object without that
                            // key also locks the button; other codes leave it enabled for another
                            // try.
                            if (errno == 0){
                                addFriends.setText("已同意");
                                addFriends.setEnabled(false);
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON is only logged and the button stays as it
                            // was.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onHomeBtnClick() {
        // result is only set by a setData call that passed its null checks.
        if (result != null) {
            HomepageActivity.start(getContext(),String.valueOf(result.data.profile.user_id));
        }
    }
}
