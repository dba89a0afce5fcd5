/*
 * Sets a password: the single password field reports its check result to enable the confirm
 * button, and a confirm click posts {"password": ...} to the user-info endpoint. When the server
 * answers errno 0, a toast is shown, the host activity is finished and the main screen is opened.
 * telNumber and verifyNumber arrive through the newInstance arguments and are read in init.
 * createParams, modifyPassword and createLoginParams build or send bodies for the reset and
 * sign-in actions from these values.
 */
package com.quaveren.ata.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.widget.ATEditText;
import com.quaveren.ata.widget.ATEditTextPWD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码设置
 */
public class ATSetPswdFragment extends ATBaseFragment implements ATEditText.OnCheckSuccessListener {
    private Button confirm;
    private ATEditTextPWD etInputTelNum;
    /**
     * Copied from the arguments in init; both stay null when no arguments were set.
     */
    private String telNumber, verifyNumber;
    /**
     * Last check result reported by etInputTelNum; updateButton reads it.
     */
    private boolean inputConfirmPws;
    public static final String telFlags = "telephoneNumber";
    public static final String verifyFlags = "verifyNumber";

    /**
     * Stores both strings under telFlags and verifyFlags so init can read them back after
     * re-creation.
     */
    public static ATSetPswdFragment newInstance(String telNum, String verityNum) {
        ATSetPswdFragment loginAndRegisterFragment = new ATSetPswdFragment();
        Bundle bundle = new Bundle();
        bundle.putString(telFlags, telNum);
        bundle.putString(verifyFlags, verityNum);
        loginAndRegisterFragment.setArguments(bundle);
        return loginAndRegisterFragment;
    }

    @Override
    protected void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            telNumber = bundle.getString(telFlags);
            verifyNumber = bundle.getString(verifyFlags);
        }
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_atset_pswd, container, false);
        // The view with id et_input_telNum is the password field, typed as ATEditTextPWD.
        etInputTelNum = (ATEditTextPWD) view.findViewById(R.id.et_input_telNum);
        confirm = (Button) view.findViewById(R.id.confirm);
        return view;
    }

    @Override
    protected void initListener() {
        confirm.setOnClickListener(this);
        etInputTelNum.setCheckSuccessListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void OnInnerOnclick(View v) {
        String password;
        switch (v.getId()) {
            case R.id.confirm:
                password = etInputTelNum.getText().toString().trim();
                // Even with the button enabled, a blank trimmed password stops here with a prompt
                // toast.
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    updatePwd(password);
                }

                break;

        }
    }

    /**
     * Wraps the password in a one-key JSON object sent as the "data" parameter. A non-zero errno
     * leaves the user here with no message. A reply without errno throws JSONException, which is
     * only printed.
     */
    private void updatePwd(String password) {
        String data = null;
        try {
            data = new JSONObject().put("password", password).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest request = IRequest.post(getContext(), ATConstants.updateUserInfo)
                .params("data", data);
        request.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int errno = object.getInt("errno");
                    if (errno == 0) {
                        Toast.makeText(mContext, "修改密码成功！", Toast.LENGTH_SHORT).show();

                        // Finishing before starting the main screen keeps this screen out of the
                        // back stack.
                        mContext.finish();
                        Intent intent = new Intent();
                        intent.setClass(mContext, ATMainActivity.class);
                        mContext.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a reset body with auth_action "resetpass" and the same password in both password and
     * password_confirm.
     */
    private String createParams(String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile_no", verifyNumber);
            jsonObject.put("verify_code", telNumber);
            jsonObject.put("password", password);
            jsonObject.put("password_confirm", password);
            jsonObject.put("auth_action", "resetpass");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends the reset body with a fixed appid, from "ata", a key from ATConstants.getKeyTimeStamp
     * and a token from ATConstants.getToken("ata", params). Any response reaching onSuccess
     * finishes this activity and opens the main screen without reading the result.
     */
    private void modifyPassword(String params) {
        PostRequest request = IRequest.post(mContext, ATConstants.resetPSWD)
                .params("appid", "YOUR_APP_ID")
                .params("from", "ata")
                .params("key", ATConstants.getKeyTimeStamp())
                .params("token", ATConstants.getToken("ata", params))
                .params("data", params);
        request.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                mContext.finish();
                Intent intent = new Intent();
                intent.setClass(mContext, ATMainActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Builds a sign-in body from verifyNumber, the trimmed password field and auth_action
     * "signin".
     */
    private String createLoginParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile_no", verifyNumber);
            jsonObject.put("password", etInputTelNum.getText().toString().trim());
            jsonObject.put("auth_action", "signin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onCheckSuccessListener(ATEditText atEditText, boolean isComplete) {
        // With a single field, its report alone decides the button state.
        inputConfirmPws = isComplete;
        updateButton();
    }

    private void updateButton() {
        if (inputConfirmPws) {
            confirm.setTextColor(getResources().getColor(R.color.white));
            confirm.setEnabled(true);
        } else {
            confirm.setEnabled(false);
            confirm.setTextColor(getResources().getColor(R.color.text_hint));
        }
    }
}
