/*
 * Drives the phone-verification screen used both for registration and for forgot-password, chosen
 * by the boolean argument. Tapping get-code checks the number with ATRegexUtils, starts a
 * countdown on that label and posts getRegisterCode. Each edit field reports completeness through
 * onCheckSuccessListener, and confirm is enabled only when both are complete. Confirm posts
 * checkVerify; on errno 0 the session fields go into the "userInfo" preferences and the IM
 * AuthService login runs. Its success callback then routes to personal info, the main activity or
 * password setting. Every request carries appid, from, a timestamp key, a token computed from from
 * plus data, and the data JSON itself.
 */
package com.quaveren.ata.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.login.ATLoginAndRegisterActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.ATCountDownTimerUtils;
import com.quaveren.ata.utils.ATRegexUtils;
import com.quaveren.ata.utils.SPUtils;
import com.quaveren.ata.utils.ToastUtils;
import com.quaveren.ata.widget.ATEditText;
import com.quaveren.ata.widget.ATEditTextContent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ATValidationNumberFragment extends ATBaseFragment implements ATEditText.OnCheckSuccessListener {

    /**
     * Bundle key for the mode flag; written in newInstance and read back in init.
     */
    public static final String forgetPswd = "isForgetPwsd";
    private TextView tvGetValidation;
    private ATEditTextContent etInputTelNum;
    private ATEditText etValidationCode;
    private Button confirm;
    private TextView tvTitle;
    /**
     * True in forgot-password mode. It is false when no arguments are set.
     */
    private boolean flag;
    /**
     * init casts the host to this type, so hosting the fragment in any other activity throws
     * ClassCastException.
     */
    private ATLoginAndRegisterActivity ctx;
    /**
     * Kept so onDetach can cancel it; each get-code tap replaces it with a new timer.
     */
    private ATCountDownTimerUtils countDownTimerUtils;
    /**
     * Completeness of the phone field; confirm needs this and input both true.
     */
    private boolean inputContent;
    /**
     * Completeness of the verification-code field.
     */
    private boolean input;

    /**
     * The flag travels as a fragment argument, so it is put back when the system recreates the
     * fragment.
     */
    public static ATValidationNumberFragment newInstance(boolean isForget) {
        ATValidationNumberFragment fragment = new ATValidationNumberFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(forgetPswd, isForget);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void init() {
        // The cast happens in init, and later code uses ctx, for example hideUserProtocol in
        // initData.
        ctx = (ATLoginAndRegisterActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {

            flag = bundle.getBoolean(forgetPswd);
        }
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_atregister_login, container, false);
        tvGetValidation = (TextView) view.findViewById(R.id.tv_get_validation);
        etInputTelNum = (ATEditTextContent) view.findViewById(R.id.at_edit_text_content);
        etValidationCode = (ATEditText) view.findViewById(R.id.at_edit_text);
        confirm = (Button) view.findViewById(R.id.confirm);
        tvTitle = (TextView) view.findViewById(R.id.tb_title);
        return view;
    }

    @Override
    protected void initListener() {
        tvGetValidation.setOnClickListener(this);
        confirm.setOnClickListener(this);
        etInputTelNum.setCheckSuccessListener(this);
        etValidationCode.setCheckSuccessListener(this);
    }


    @Override
    protected void initData() {
        // Passes true in registration mode and false in forgot-password mode.
        ctx.hideUserProtocol(!flag);
        if (flag) {
            tvTitle.setText(getString(R.string.forget_pwd_extra));
            confirm.setText(getString(R.string.next_step));

        } else {
            tvTitle.setText(getString(R.string.register));
            confirm.setText(getString(R.string.register));
        }
    }

    @Override
    public void OnInnerOnclick(View v) {
        // Both fields are read and trimmed before the switch, so each branch sees the same
        // snapshot.
        String telNum = etInputTelNum.getText().toString().trim();
        String validationCode = etValidationCode.getText().toString().trim();
        switch (v.getId()) {
            case R.id.confirm:
                // The request goes out when at least one field is non-empty. auth_action is
                // "signup" in both modes, and the listener is null, so showLoading, dismissLoading
                // and showNetError are all skipped.
                if (!TextUtils.isEmpty(telNum) || !TextUtils.isEmpty(validationCode)) {
                    verifyLogin(mContext, createParams(telNum, true, "signup"), "ata", null);
                }
                break;
            case R.id.tv_get_validation:
                // An invalid number clears the field and shows a hint; no timer starts and no
                // request is sent.
                if (!ATRegexUtils.isMobileExact(telNum)) {
                    etInputTelNum.setText("");
                    Toast.makeText(getActivity(), getString(R.string.hint_telNum_format), Toast.LENGTH_SHORT).show();
                } else {
                    // A tap replaces the previous timer object, so onDetach can cancel only the
                    // most recent one.
                    countDownTimerUtils = new ATCountDownTimerUtils(mContext, tvGetValidation, 60, 1);
                    countDownTimerUtils.start();
                    obtainVerifyCode(telNum);
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        // Null when get-code was never tapped, so the check avoids an NPE on detach.
        if (countDownTimerUtils != null) {
            countDownTimerUtils.cancel();
        }
        super.onDetach();
    }

    /**
     * Posts checkVerify with a data string built by the caller. errno 0 pushes ATSetPswdFragment
     * with telNum and num into fl_base, and two other errnos show their own toasts. Any other
     * errno shows nothing.
     */
    private void resetPswd(final String num, final String telNum, String params) {

        PostRequest<String> request = (PostRequest<String>) IRequest
                .post(mContext, ATConstants.checkVerify)
                .params("appid", "YOUR_APP_ID")
                .params("from", "ata")
                .params("key", ATConstants.getKeyTimeStamp())
                .params("token", ATConstants.getToken("ata", params))
                .params("data", params);
        request.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errno = jsonObject.getInt("errno");
                    // getInt was used above, so a response without errno throws JSONException and
                    // falls into the catch instead of reading 0.
                    if (errno == 0) {
                        // With no listener attached, success gives no visible result.
                        if (mAddFragmentListener != null) {

                            mAddFragmentListener.onAddFragment(ATValidationNumberFragment.this, ATSetPswdFragment.newInstance(telNum,num), R.id.fl_base);
                        }
                    } else if (errno == 10040) {
                        Toast.makeText(mContext, "验证失败，请检查验证码", Toast.LENGTH_SHORT).show();
                    } else if (errno == 10021) {
                        Toast.makeText(mContext, "密码格式错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both data and token come from createParams with isVerify false, so each is {"mobile_no":
     * telNum}. The token is therefore computed over exactly the string that is sent. Each of the
     * handled error codes shows its own toast, and some also clear the number field. errno 0 or
     * any unlisted code shows nothing, and the countdown keeps running either way.
     */
    private void obtainVerifyCode(String telNum) {
        PostRequest<String> request = (PostRequest<String>) IRequest.post(mContext, ATConstants.getRegisterCode)
                .params("appid", "YOUR_APP_ID")
                .params("from", "ata")
                .params("key", ATConstants.getKeyTimeStamp())
                .params("token", ATConstants.getToken("ata", createParams(telNum, false, "verify")))
                .params("data", createParams(telNum, false, "verify"));
        request.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when errno is missing, so a response without errno is
                    // treated as silent success.
                    int errno = jsonObject.optInt("errno");
                    if (errno == 11001) {
                        Toast.makeText(mContext, "发送短信次数已达上限", Toast.LENGTH_SHORT).show();
                        etInputTelNum.setText("");
                    } else if (errno == 11002) {
                        Toast.makeText(mContext, "发送短信过于频繁", Toast.LENGTH_SHORT).show();
                    } else if (errno == 10020) {
                        Toast.makeText(mContext, "手机号格式错误", Toast.LENGTH_SHORT).show();
                        etInputTelNum.setText("");
                        etInputTelNum.setText("");
                    } else if (errno == 10004) {
                        Toast.makeText(mContext, "该号码已经注册", Toast.LENGTH_SHORT).show();
                        etInputTelNum.setText("");
                        etInputTelNum.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * context serves for the preferences, the request and the later cast to Activity. Routing that
     * finishes the activity therefore needs an Activity here. listener may be null, and each use
     * is guarded.
     */
    public void verifyLogin(final Context context, String data, String from, final ATLoginFragment.LoginStateCallBackListener listener) {
        // Every value from this login lands in the "userInfo" preferences file.
        final SPUtils sp = new SPUtils(context, "userInfo");
        PostRequest<String> request = (PostRequest<String>) IRequest.post(context, ATConstants.checkVerify)
                .params("appid", "YOUR_APP_ID")
                .params("from", from)
                .params("key", ATConstants.getKeyTimeStamp())
                .params("token", ATConstants.getToken(from, data))
                .params("data", data);
        request.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject data = new JSONObject(result);
                    int errno = data.optInt("errno");
                    if (errno == 0) {
                        // Loading is shown only after errno 0, before the fields are parsed.
                        if (listener != null)
                            listener.showLoading();
                        // Each getString or getInt below throws JSONException on a missing key.
                        // The catch then skips everything after it, including the IM login.
                        JSONObject datas = data.optJSONObject("data");
                        sp.putString("token", datas.getString("token"));
                        sp.putString("uin", datas.getString("uin"));
                        final String user_id = datas.getString("user_id");
                        sp.putString("userId", user_id);
                        sp.putInt("profile_complete", datas.getInt("profile_complete"));
                        final String nickname = datas.getString("nickname");
                        sp.putString("nickname", nickname);

                        // first_login and today_score are read from the top-level object, not from
                        // data.
                        if (data.optBoolean("first_login")) {
                            int score = data.optInt("today_score");
                            ToastUtils.showScoreToast(getContext(), getString(R.string.login_score), score);
                        }
                        JSONObject im = datas.optJSONObject("im");
                        // optString gives an empty string for a missing accid or token rather than
                        // throwing.
                        final LoginInfo loginInfo = new LoginInfo(im.optString("accid"), im.optString("token"));
                        // The login is asynchronous. Routing happens only in its success callback,
                        // so if it fails the preferences are already written but the screen stays
                        // put.
                        NIMClient.getService(AuthService.class).login(loginInfo)
                                .setCallback(new RequestCallback<LoginInfo>() {
                                    @Override
                                    public void onSuccess(LoginInfo param) {
                                        // accid and im_token are taken from the returned LoginInfo
                                        // and stored in the same "userInfo" file.
                                        SPUtils spUtils = new SPUtils(MyApplication.getInstance(), "userInfo");
                                        spUtils.putString("accid", param.getAccount());
                                        spUtils.putString("im_token", param.getToken());
                                        // In registration mode an incomplete profile is asked for
                                        // first; otherwise the host activity is finished and
                                        // the main screen opens with intent_type_key 951. In
                                        // forgot-password mode the flow moves on to setting a
                                        // password instead.
                                        if (!flag && datas.optInt("profile_complete") == 0 && mAddFragmentListener != null) {
                                            mAddFragmentListener.onAddFragment(ATValidationNumberFragment.this, ATSetPersonalInfoFragment.newInstance(nickname), R.id.fl_base);
                                        } else if (!flag) {
                                            Activity mCurCtx = (Activity) context;
                                            mCurCtx.finish();
                                            Intent intent = new Intent(mCurCtx, ATMainActivity.class);
                                            intent.putExtra("intent_type_key", ATLoginFragment.LOGIN_SUCCESS);
                                            mCurCtx.startActivity(intent);
                                        } else {
                                            if (mAddFragmentListener != null) {
                                                mAddFragmentListener.onAddFragment(ATValidationNumberFragment.this, ATSetPswdFragment.newInstance(null,null), R.id.fl_base);
                                            }
                                        }
                                        // The push alias is added after each of the three routes.
                                        AddUmengAlias(user_id);
                                        if (listener != null)
                                            listener.dismissLoading();
                                    }

                                    @Override
                                    public void onFailed(int code) {
                                        if (listener != null)
                                            listener.dismissLoading();

                                    }

                                    @Override
                                    public void onException(Throwable exception) {
                                        if (listener != null)
                                            listener.dismissLoading();
                                    }
                                });
                    } else if (errno == 10020) {
                        Toast.makeText(mContext, "手机格式错误", Toast.LENGTH_SHORT).show();
                    } else if (errno == 10021) {
                        Toast.makeText(mContext, "密码格式错误", Toast.LENGTH_SHORT).show();
                    } else if (errno == 10022) {
                        Toast.makeText(mContext, "密码长度小于8位", Toast.LENGTH_SHORT).show();
                    } else if (errno == 10040) {
                        Toast.makeText(mContext, "短信验证码错误", Toast.LENGTH_SHORT).show();
                    } else if (errno == 10004) {
                        Toast.makeText(mContext, "这个号码已经注册", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Exact class comparison, so subclasses of NetworkError or TimeoutError do not
                // match. Any other failure shows nothing.
                if (response.getException().getClass().equals(NetworkError.class)
                        || response.getException().getClass().equals(TimeoutError.class)) {
                    if (listener != null)
                        listener.showNetError();
                }
            }
        });
    }

    /**
     * Registers the user id as a PushAgent alias of type "ATA"; the result passed to the callback
     * is ignored.
     */
    private void AddUmengAlias(String userId) {

        PushAgent mPushAgent = PushAgent.getInstance(mContext);
        mPushAgent.addAlias(userId, "ATA", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
            }
        });
    }

    /**
     * Example: createParams("x", false, any) returns {"mobile_no":"x"}. With isVerify true it also
     * adds the trimmed code field as verify_code and authType as auth_action. If a put throws, the
     * keys added so far are still returned.
     */
    private String createParams(String tel, boolean isVerify, String authType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile_no", tel);
            if (isVerify) {
                jsonObject.put("verify_code", etValidationCode.getText().toString().trim());
                jsonObject.put("auth_action", authType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onCheckSuccessListener(ATEditText atEditText, boolean isComplete) {
        // The phone field is matched by type and the code field by identity; each event updates
        // one flag and then refreshes the button.
        if (atEditText instanceof ATEditTextContent) {
            inputContent = isComplete;
        }

        if (atEditText == etValidationCode) {
            input = isComplete;
        }

        modifyLoginButton();
    }


    /**
     * Disabling the button and changing its text color go together, so color and enabled state
     * always match.
     */
    private void modifyLoginButton() {
        if (inputContent && input) {
            confirm.setEnabled(true);
            confirm.setTextColor(getResources().getColor(R.color.white));
        } else {
            confirm.setEnabled(false);
            confirm.setTextColor(getResources().getColor(R.color.text_color));
        }

    }

}
