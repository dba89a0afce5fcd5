/*
 * Drives the sign-in screen for phone-and-password, QQ and WeChat login. A password login posts a
 * JSON body built from the two input fields to the server. It stores the returned session values
 * in the "userInfo" preferences, then logs into the NIM messaging service with the returned IM
 * account; only that second success closes the host activity and opens ATMainActivity. QQ login
 * goes through the Tencent SDK, fetches the profile and hands it to
 * ATValidationNumberFragment.verifyLogin, while WeChat login only sends an auth request. Both edit
 * widgets report their validity back here to enable or disable the confirm button, and
 * loginStateCallBackListener shows and hides the shared loading dialog.
 */
package com.quaveren.ata.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.dialog.SingleButtonConfirmDialog;
import com.quaveren.ata.ui.login.ATLoginAndRegisterActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.SPUtils;
import com.quaveren.ata.widget.ATEditText;
import com.quaveren.ata.widget.ATEditTextContent;
import com.quaveren.ata.widget.ATEditTextPWD;
import com.quaveren.ata.widget.NormalLoadingDialog;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ATLoginFragment extends ATBaseFragment implements ATEditText.OnCheckSuccessListener {

    private ImageView tvQQLogin;
    private ImageView qqLogin;
    private ImageView wechatLogin;
    private TextView tvForgetPswd;
    private TextView tvNewRegister;
    private Button tvConfirm;
    public static final String TAG = "ATLoginFragment";
    /**
     * Sent to ATMainActivity as the "intent_type_key" extra, but only after the NIM login has
     * succeeded.
     */
    public static final int LOGIN_SUCCESS = 951;
    private ATEditTextContent etTelephoneNumber;
    private ATEditTextPWD etInputPwd;
    /**
     * Set only when confirm is pressed, and only from the trimmed field text.
     */
    private String etTelNum;
    private String userPwd;
    /**
     * Filled in init by casting mContext, so the host activity must be an
     * ATLoginAndRegisterActivity or init throws ClassCastException.
     */
    private ATLoginAndRegisterActivity ctx;
    /**
     * Each flag holds its widget's latest check result. Both start false, so the confirm button
     * stays disabled until both widgets have reported success.
     */
    private boolean inputContent = false;
    private boolean inputPwd = false;
    /**
     * Created anew on every QQ click. The QQ listener calls setOpenId and getQQToken on it, so it
     * must be assigned before that callback fires.
     */
    private Tencent mTencent;
    private NormalLoadingDialog normalLoadingDialog;
    /**
     * Created in initData. The WeChat click dereferences it, so initData must run before any
     * click.
     */
    public IWXAPI wxapi;

    /**
     * Passed to addAlias; the result of the alias call is ignored.
     */
    private UTrack.ICallBack iCallBack = new UTrack.ICallBack() {
        @Override
        public void onMessage(boolean b, String s) {

        }
    };
    /**
     * Last step of a password login: the server login has already succeeded and this handles the
     * NIM login that follows.
     */
    private RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
        @Override
        public void onSuccess(LoginInfo param) {
            // Writes to the same "userInfo" preferences file the server-login step uses, so the
            // session token and IM credentials sit together.
            SPUtils spUtils = new SPUtils(mContext, "userInfo");
            spUtils.putString("accid", param.getAccount());
            spUtils.putString("im_token", param.getToken());

            // Finishing the host activity before starting the main screen takes the login screen
            // off the back stack.
            ctx.finish();
            Intent intent = new Intent(ctx, ATMainActivity.class);
            intent.putExtra("intent_type_key", LOGIN_SUCCESS);
            ctx.startActivity(intent);
        }

        @Override
        public void onFailed(int code) {
            // NIM failure and exception are only logged. The loading dialog was already dismissed
            // in login's finally block, so the user stays on this screen.
            Log.d(TAG, "onFailed: " + code);
        }

        @Override
        public void onException(Throwable exception) {
            Log.d(TAG, "onException: " + exception.toString());
        }
    };

    public static ATLoginFragment newInstance() {
        return new ATLoginFragment();
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        // Binds every view that initListener later uses; a missing id in the layout leaves a null
        // field and makes initListener fail.
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        tvQQLogin = (ImageView) view.findViewById(R.id.tv_QQ_login);
        etTelephoneNumber = (ATEditTextContent) view.findViewById(R.id.at_edit_text_content);
        etInputPwd = (ATEditTextPWD) view.findViewById(R.id.at_edit_text_pwd);
        tvConfirm = (Button) view.findViewById(R.id.confirm);
        tvNewRegister = (TextView) view.findViewById(R.id.tv_new_register);
        tvForgetPswd = (TextView) view.findViewById(R.id.tv_forget_pswd);
        wechatLogin = (ImageView) view.findViewById(R.id.tv_weChat_login);
        return view;
    }

    @Override
    protected void init() {
        ctx = (ATLoginAndRegisterActivity) mContext;
        // Repeated in onResume, so the user protocol is hidden again whenever this fragment comes
        // back to the front.
        ctx.hideUserProtocol(true);
        // The dialog is built here; the null checks in loginStateCallBackListener and onStop cover
        // calls made before init has run.
        normalLoadingDialog = new NormalLoadingDialog(getContext());
    }

    @Override
    protected void initListener() {
        tvQQLogin.setOnClickListener(this);
        tvNewRegister.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvForgetPswd.setOnClickListener(this);
        etTelephoneNumber.setCheckSuccessListener(this);
        etInputPwd.setCheckSuccessListener(this);
        wechatLogin.setOnClickListener(this);
    }

    private void registerWeChat() {
        // The same app id is passed to createWXAPI and registerApp, and it is registered again on
        // every WeChat click.
        wxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void initData() {
        registerWeChat();
    }

    @Override
    public void OnInnerOnclick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // Trimming means input made only of whitespace counts as empty and stops here with
                // a toast.
                etTelNum = etTelephoneNumber.getText().toString().trim();
                if (TextUtils.isEmpty(etTelNum)) {
                    Toast.makeText(mContext, "etTelNum", Toast.LENGTH_SHORT).show();
                    return;
                }
                userPwd = etInputPwd.getText().toString().trim();
                if (TextUtils.isEmpty(userPwd)) {
                    Toast.makeText(mContext, "userPwd", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both fields are non-empty at this point; their JSON body is both the request
                // data and the input for its token.
                login(createLoginParams(etTelNum, userPwd), mContext);
                break;
            case R.id.tv_forget_pswd:
                // Forgot-password and new-register both push ATValidationNumberFragment into
                // fl_base; the flag is true for forgot-password and false for register.
                if (mAddFragmentListener != null) {
                    mAddFragmentListener.onAddFragment(this, ATValidationNumberFragment.newInstance(true), R.id.fl_base);
                }
                break;
            case R.id.tv_new_register:
                if (mAddFragmentListener != null) {
                    mAddFragmentListener.onAddFragment(this, ATValidationNumberFragment.newInstance(false), R.id.fl_base);
                }
                break;
            case R.id.tv_QQ_login:
                //创建QQ实例并发起登录
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
                // Asks for scope "all". The result comes back through onActivityResult, which
                // forwards it to listener.
                mTencent.login(ATLoginFragment.this, "all", listener);
                break;
            case R.id.tv_weChat_login:
                // If WeChat is not installed, a toast is shown and no request is sent.
                if (!wxapi.isWXAppInstalled()) {
                    Toast.makeText(mContext, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                wxapi.registerApp("YOUR_WECHAT_APP_ID");
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "quaveren_ata";
                // This branch ends once the auth request is sent; nothing in this class reads the
                // WeChat reply.
                wxapi.sendReq(req);
                break;
        }
    }

    /**
     * params is the JSON string from createLoginParams. The loading dialog opens here and is
     * closed by whichever response callback runs.
     */
    public void login(String params, final Context mContext) {

        if (loginStateCallBackListener != null) {
            loginStateCallBackListener.showLoading();
        }
        // Posts to checkVerify. key is a fresh timestamp value, and token is computed from "ata"
        // together with the same params string that goes in data.
        IRequest.post(mContext, ATConstants.checkVerify)
                .params("appid", "YOUR_APP_ID")
                .params("from", "ata")
                .params("key", ATConstants.getKeyTimeStamp())
                .params("token", ATConstants.getToken("ata", params))
                .params("data", params)
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        SPUtils sp = new SPUtils(mContext, "userInfo");
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // optInt gives 0 when errno is absent, so a body without errno takes
                            // the success branch.
                            int errno = jsonObject.optInt("errno");
                            if (errno == 0) {
                                JSONObject datas = jsonObject.optJSONObject("data");
                                // Each getString or getInt throws JSONException if its key is
                                // missing. That stops the rest of the writes and the NIM login,
                                // while keys already written stay stored.
                                sp.putString("token", datas.getString("token"));
                                sp.putString("uin", datas.getString("uin"));
                                String user_id = datas.getString("user_id");
                                sp.putString("userId", user_id);
                                sp.putInt("profile_complete", datas.getInt("profile_complete"));
                                String nickname = datas.getString("nickname");
                                sp.putString("nickname", nickname);
                                JSONObject im = datas.optJSONObject("im");

                                // optString gives an empty string for a missing accid or token,
                                // and that value is still passed to NIM.
                                LoginInfo loginInfo = new LoginInfo(im.optString("accid"), im.optString("token"));
                                NIMClient.getService(AuthService.class).login(loginInfo)
                                        .setCallback(callback);

                                // The push alias is added as soon as the NIM login is started,
                                // without waiting for it to finish.
                                AddUmengAlias(user_id);

                            } else if (errno == 10020 || errno == 10021) {
                                Toast.makeText(mContext, "账号与密码不匹配", Toast.LENGTH_SHORT).show();
                            } else if (errno == 4) {
                                Toast.makeText(mContext, "账号与密码不匹配", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on every onSuccess path, including after a JSON error. On
                            // success the dialog closes while the NIM login is still pending.
                            if (loginStateCallBackListener != null) {
                                loginStateCallBackListener.dismissLoading();
                            }
                        }

                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        Log.d("onFailed", "onFailed: 登陆失败");
                        MobclickAgent.onEvent(mContext, "login_fail");
                    }

                    @Override
                    public void onFailed(int what, Response<String> response) {
                        if (loginStateCallBackListener != null) {
                            loginStateCallBackListener.dismissLoading();
                        }
                        // Compares the exact exception class. A NetworkError or TimeoutError opens
                        // the net-error dialog; a subclass of either, or any other error, shows
                        // the generic toast.
                        if (response.getException().getClass().equals(NetworkError.class) || response.getException().getClass().equals(TimeoutError.class)) {
                            if (loginStateCallBackListener != null) {
                                loginStateCallBackListener.showNetError();
                            }
                        } else {
                            Toast.makeText(mContext, "登录失败,请稍后重试!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void AddUmengAlias(String userId) {
        PushAgent mPushAgent = PushAgent.getInstance(mContext);
        // Registers the server user_id as the push alias, with alias type "ATA".
        mPushAgent.addAlias(userId, "ATA", iCallBack);
    }

    /**
     * For example, inputs "123" and "pw" give
     * {"mobile_no":"123","password":"pw","auth_action":"signin"}.
     */
    private String createLoginParams(String etTelNum, String userPwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile_no", etTelNum);
            jsonObject.put("password", userPwd);
            jsonObject.put("auth_action", "signin");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    @Override
    public void onResume() {
        super.onResume();
        ctx.hideUserProtocol(true);
    }

    @Override
    public void onCheckSuccessListener(ATEditText atEditText, boolean isComplete) {
        if (atEditText instanceof ATEditTextContent) {
            inputContent = isComplete;
        }
        if (atEditText instanceof ATEditTextPWD) {
            inputPwd = isComplete;
        }
        modifyLoginButton();
    }

    private void modifyLoginButton() {
        // The text color follows the enabled state, white when the button is enabled and text_hint
        // when it is not.
        if (inputContent && inputPwd) {
            tvConfirm.setEnabled(true);
            tvConfirm.setTextColor(getResources().getColor(R.color.white));
        } else {
            tvConfirm.setEnabled(false);
            tvConfirm.setTextColor(getResources().getColor(R.color.text_hint));
        }
    }

    /**
     * Receives the QQ login result. onComplete copies the token fields into mTencent, then fetches
     * the user's profile using that token.
     */
    private IUiListener listener = new IUiListener() {

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object o) {
            JSONObject response = (JSONObject) o;
            String access_token = response.optString("access_token");
            final String openid = response.optString("openid");
            String expires_in = response.optString("expires_in");
            mTencent.setOpenId(openid);
            // expires_in is passed on as the string read from the response.
            mTencent.setAccessToken(access_token, expires_in);

            UserInfo userInfo = new UserInfo(mContext, mTencent.getQQToken());
            userInfo.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    JSONObject response1 = (JSONObject) o;
                    String nickname = response1.optString("nickname");
                    String gender = response1.optString("gender");
                    String figureurl_qq_1 = response1.optString("figureurl_qq_1");
                    // The gender text is turned into an int, and the profile photo is sent under
                    // the key figureurl_qq_1.
                    String QQdata = CreateParams(openid, nickname, conversionGender(gender), figureurl_qq_1);
                    // A new ATValidationNumberFragment is created only to run verifyLogin, with
                    // this fragment's loading listener, so dialogs shown during it are this
                    // fragment's.
                    new ATValidationNumberFragment().verifyLogin(mContext, QQdata, "qq", loginStateCallBackListener);
                }

                @Override
                public void onError(UiError uiError) {
                    // Profile errors are counted as a "qq_fail" analytics event and shown as a
                    // toast; a failure of the QQ login itself does nothing.
                    MobclickAgent.onEvent(mContext,"qq_fail");
                    Toast.makeText(getContext(), "QQ登录失败,请稍后重试!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {

                }
            });

        }

        @Override
        public void onError(UiError uiError) {

        }
    };

    /**
     * Shared by the password login here and by verifyLogin for QQ; each method checks for a null
     * dialog and its current state before acting.
     */
    private LoginStateCallBackListener loginStateCallBackListener = new LoginStateCallBackListener() {
        @Override
        public void showLoading() {
            if (normalLoadingDialog != null) {
                if (!normalLoadingDialog.isShowing()) {
                    normalLoadingDialog.show();
                }
            }

        }

        @Override
        public void dismissLoading() {
            if (normalLoadingDialog != null) {
                if (normalLoadingDialog.isShowing()) {
                    normalLoadingDialog.dismiss();
                }
            }

        }

        @Override
        public void showNetError() {
            // Builds a new dialog on every call and sets its content only after show.
            SingleButtonConfirmDialog singleButtonConfirmDialog = new SingleButtonConfirmDialog(getContext());
            singleButtonConfirmDialog.show();
            singleButtonConfirmDialog.setContent(getString(R.string.net_error), getString(R.string.net_error_content));
        }
    };

    /**
     * Builds the JSON body for a QQ login; gender is one of the ints from conversionGender.
     */
    private String CreateParams(String openId, String nickname, int gender, String headUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openid", openId);
            jsonObject.put("nickname", nickname);
            jsonObject.put("gender", gender);
            jsonObject.put("figureurl_qq_1", headUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public interface LoginStateCallBackListener {
        void showLoading();

        void dismissLoading();

        void showNetError();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the Tencent SDK with listener; without this the QQ
        // login result never reaches listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }

    /**
     * Compares the QQ gender text with the localized R.string.male and R.string.female strings. A
     * match with male gives 1, female gives 2, and null or anything else gives 0.
     */
    private int conversionGender(String gender) {
        if (gender != null) {
            if (gender.equals(getString(R.string.male))) {
                return 1;
            } else if (gender.equals(getString(R.string.female))) {
                return 2;
            }
        }
        return 0;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the loading dialog when the fragment stops, so it is not left showing while a
        // request is still pending.
        if (normalLoadingDialog != null) {
            if (normalLoadingDialog.isShowing()) {
                normalLoadingDialog.dismiss();
            }
        }
    }
}
