/*
 * Shows a red packet in a fixed-size dialog and opens it against the server. The packet comes
 * either from a PlaneBean passed to the constructor or from an OpenSceneRedPackBean set through
 * setupWithRedPackBean, and both beans are mirrored into the arguments so onCreate can restore
 * them. When a shoot listener is present, onCreateView renders main_ll to a bitmap, passes the
 * saved file path to the listener, and hides the root until showContent is called. Pressing the
 * send button posts an open request, and the reply switches the card to the money view or the
 * "none" view. When the reply asks for authorization, the dialog runs Alipay authorization on a
 * worker thread, hands the result through mHandler to requestBind, and then retries requestOpen.
 */
package com.quaveren.ata.ui.dialog.redpacket;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.bumptech.glide.Glide;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.module.bean.AuthResult;
import com.quaveren.ata.module.bean.OpenSceneRedPackBean;
import com.quaveren.ata.module.bean.PlaneBean;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.utils.SPUtils;
import com.quaveren.ata.utils.ScreenShotUtils;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.widget.ATCircleImageView;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenRedPacketDialog extends DialogFragment implements View.OnClickListener {
    private static final int SDK_AUTH_FLAG = 2;
    private OnOpenListener openListener;
    private View root;
    private TextView tvName, tvMoney, tvWishing, tv_money_label, tvTip, tvMsg,tvWishingNone,tvTipBtn;
    private ATCircleImageView ivAvatar;
    private ImageView hb_finish_iv,iv_close;
    private TextView tv_right;
    private ImageView moneyMask, iv_close_t, iv_right_t;
    /**
     * Index 0 is the window and bitmap width, index 1 the height, and index 2 an upward offset for
     * the window, so the array needs at least three entries.
     */
    private int[] ints;
    private PlaneBean planeBean;
    private OnShootViewListener listener;
    private LinearLayout main_ll;
    private RelativeLayout civ_rl;
    private Button btn;
    private View noneView, hbView, moneyView;
    /**
     * Set on the first button press and cleared when the open request succeeds or fails, so
     * repeated taps while a request is in flight send nothing.
     */
    private boolean isOpening;
    private OpenSceneRedPackBean redPackBean;
    private String scene_id;

    /**
     * A style of exactly "1" gives the new skin (1); any other value, including null, gives 0. The
     * Bundle repeats each field so a rebuilt dialog can read them back in onCreate.
     */
    public OpenRedPacketDialog(int[] ints, PlaneBean planeBean, OnShootViewListener listener, String hbStyle) {
        this.ints = ints;
        this.planeBean = planeBean;
        this.listener = listener;
        this.hbStyle = "1".equals(hbStyle) ? 1 : 0;
        Bundle args = new Bundle();
        args.putIntArray("ints", ints);
        args.putSerializable("planeBean", planeBean);
        args.putInt("hbStyle", this.hbStyle);
        setArguments(args);
    }

    /**
     * The system rebuilds the dialog through this constructor; ints, the beans and the style come
     * back from the arguments, the listeners do not.
     */
    public OpenRedPacketDialog() {
    }

    /**
     * Same as the four-argument form with the old style, 0.
     */
    public OpenRedPacketDialog(int[] ints, PlaneBean planeBean, OnShootViewListener listener) {
        this(ints, planeBean, listener, "0");

    }

    /**
     * Receives the path returned by ScreenShotUtils.saveBitmap for the rendered card.
     */
    public interface OnShootViewListener {
        void onShootView(String path);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are reread from the arguments only on recreation; on first creation the values
        // set by the constructor and setupWithRedPackBean are used directly. The scene entries
        // exist only if setupWithRedPackBean ran before.
        if (savedInstanceState != null) {
            ints = getArguments().getIntArray("ints");
            planeBean = (PlaneBean) getArguments().getSerializable("planeBean");
            hbStyle = getArguments().getInt("hbStyle");
            redPackBean = (OpenSceneRedPackBean) getArguments().getSerializable("redPackBean");
            scene_id = getArguments().getString("scene_id");
        }
        setStyle(STYLE_NORMAL, R.style.Dialog_transparent_noInputMethod);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.dialog_open_red_packet, container, true);
        main_ll = root.findViewById(R.id.main_ll);
        civ_rl = root.findViewById(R.id.civ_rl);
        noneView = root.findViewById(R.id.ll_none_content);
        hbView = root.findViewById(R.id.ll_hb_content);
        tvName = root.findViewById(R.id.tv_name);
        moneyMask = root.findViewById(R.id.iv_money_mask);
        moneyView = root.findViewById(R.id.ll_money);
        tvMoney = root.findViewById(R.id.tv_money_received);
        tv_money_label = root.findViewById(R.id.tv_money_label);
        tvWishing = root.findViewById(R.id.tv_wishing);
        tvWishingNone = root.findViewById(R.id.tv_wishing_none);
        btn = root.findViewById(R.id.btn_send);
        ivAvatar = root.findViewById(R.id.iv_avatar);
        tvTip = root.findViewById(R.id.tv_tip);
        tvMsg = root.findViewById(R.id.tv_msg);
        tvTipBtn = root.findViewById(R.id.tv_tip_send_btn);
        hb_finish_iv = root.findViewById(R.id.hb_finish_iv);
        iv_close = root.findViewById(R.id.iv_close);
        // This looks up tv_right, so setNewStyleSkin hides both the old close and detail views.
        tv_right = root.findViewById(R.id.tv_right);
        iv_close_t = root.findViewById(R.id.iv_close_t);
        iv_close_t.setOnClickListener(this);
        iv_right_t = root.findViewById(R.id.iv_right_t);
        iv_right_t.setOnClickListener(this);

        // The scene bean fills the card here; the plane bean is drawn only through
        // setupWithPlaneBean below.
        if (redPackBean != null) {
            initView(redPackBean);
        }
        initListener();
        // The skin is applied after every view is looked up, because setNewStyleSkin touches most
        // of them. Style 0 keeps the layout's own look.
        if (hbStyle != 0) {
            setNewStyleSkin();
        }

        // The screenshot runs only when a listener exists, and it needs a non-null planeBean.
        // Afterwards the root stays invisible until showContent is called.
        if (listener != null) {
            listener.onShootView(setupWithPlaneBean(planeBean));
        }
        return root;
    }

    private void initListener() {
        root.findViewById(R.id.iv_close).setOnClickListener(this);
        btn.setOnClickListener(this);
        root.findViewById(R.id.tv_right).setOnClickListener(this);
    }

    /**
     * Used when the server reports status 0. It swaps the packet content for the tip and message
     * views.
     */
    private void showNoneView(String tip, String msg) {

        tvTip.setText(tip);
        tvMsg.setText(msg);
        hbView.setVisibility(View.GONE);
        noneView.setVisibility(View.VISIBLE);
    }

    /**
     * The amount is printed with String.valueOf, so 1.5 shows as "1.5" and 2 shows as "2.0". The
     * button is hidden so the packet cannot be opened twice from this view.
     */
    private void showMoney(double money, String tip) {
        moneyMask.setVisibility(View.GONE);
        tvMoney.setText(String.valueOf(money));
        moneyView.setVisibility(View.VISIBLE);
        btn.setVisibility(View.GONE);
    }


    /**
     * Fills the avatar, a name line and the wishing from the plane bean, draws main_ll into an
     * ints[0] by ints[1] bitmap, and hides the root. It returns the path of the saved image.
     */
    public String setupWithPlaneBean(PlaneBean planeBean) {
        Glide.with(getContext()).load(planeBean.getHead_img()).into(ivAvatar);
        tvName.setText(String.format("%s的红包", planeBean.getNickname()));
        tvWishing.setText(String.format("“%s”", planeBean.getRedpack().getWishing()));
        tvWishingNone.setText(planeBean.getRedpack().getWishing());
        Bitmap bitmap = ScreenShotUtils.drawToBitmap(main_ll, ints[0], ints[1]);
        root.setVisibility(View.INVISIBLE);
        return ScreenShotUtils.saveBitmap(getContext(), bitmap);
    }

    /**
     * Needs the arguments Bundle that the parameterised constructor creates. Storing the bean and
     * the scene id there lets onCreate restore them.
     */
    public void setupWithRedPackBean(OpenSceneRedPackBean bean,String scene_id) {
        this.redPackBean = bean;
        this.scene_id=scene_id;
        getArguments().putSerializable("redPackBean", bean);
        getArguments().putString("scene_id", scene_id);

    }

    /**
     * Fills the same header views as setupWithPlaneBean but takes no screenshot.
     */
    private void initView(OpenSceneRedPackBean bean) {
        Glide.with(getContext()).load(bean.head_img).into(ivAvatar);
        tvName.setText(String.format("%s的红包", bean.nickname));
        tvWishing.setText(String.format("“%s”", bean.redpack.wishing));
        tvWishingNone.setText(bean.redpack.wishing);
    }


    /**
     * Reveals the root that setupWithPlaneBean hid.
     */
    public void showContent() {
        root.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog window gets the exact size from ints, a transparent background, and no dismissal
     * on outside touch.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        assert window != null;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ints[0];
        lp.height = ints[1];
        // 调解上下位置
        lp.y = -(ints[2]);
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);


        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Whenever the system UI visibility changes, re-apply the full screen flags.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // The listener ignores the visibility it receives and reapplies the full
                        // immersive set on every change. On KitKat and later, sticky immersion
                        // lets swiped-in bars hide again; older versions fall back to low profile.
                        int diff = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            diff |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        } else {
                            diff |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                        }
                        getDialog().getWindow().getDecorView().setSystemUiVisibility(diff);

                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.iv_close_t:
                dismiss();
                break;
            case R.id.iv_right_t:
            // Both detail views open the same page. The record id comes from planeBean when it is
            // set and otherwise from redPackBean, so one of them must be non-null.
            case  R.id.tv_right:
                SPUtils userInfo = new SPUtils(MyApplication.getInstance(), "userInfo");
                String token = userInfo.getString("token");
                String uin = userInfo.getString("uin");
                String s="";
                if (planeBean!=null){
                    s = planeBean.getRedpack().getRedpack_id();
                }else{
                    s =redPackBean.redpack.redpack_id;
                }

                // The URL carries the stored token and uin read from the "userInfo" preferences.
                String url = ATConstants.baseUrl + "/user/redpack/profile?token=" + token+"&uin="+uin+"&appid=YOUR_APP_ID"+"&rec_id="+s;
                ATAnnounceActivity.start(getContext(), "红包详情", url, getResources().getColor(R.color.hb_bg), -1, true);
                break;
            case R.id.btn_send:
                // Guards against a second request while one is pending.
                if (!isOpening) {
                    isOpening = true;
                    requestOpen();
                }
                break;
            default:
                break;
        }

    }

    /**
     * planeBean takes precedence over redPackBean when choosing the endpoint. With neither set, no
     * request is posted.
     */
    private void requestOpen() {
        AbstractResponse<String> abstractResponse = new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Replies whose errno is missing or non-zero change nothing on screen; only
                    // isOpening is cleared below.
                    if (jsonObject.has("errno") && jsonObject.optInt("errno") == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // An "auth" object means the account has no bound Alipay account yet. The
                        // app starts authorization, then binds the account, then requestOpen runs
                        // again; a dialog closed before this answer starts none.
                        if (data.has("auth")) {
                            if (isAdded()) {
                                Toast.makeText(getContext(), "请先绑定支付宝", Toast.LENGTH_SHORT).show();
                                JSONObject auth = data.optJSONObject("auth");
                                requestAliPayAuth(auth.optString("auth_str"));
                            }
                        } else {
                            JSONObject redpack = data.optJSONObject("redpack");
                            // optInt yields 0 when "status" is missing, so a reply without it is
                            // treated as a failed open. Any non-zero value counts as success.
                            int status = redpack.optInt("status");
                            if (status == 0) {
//                                失败
                                String tip = redpack.optString("tip");
                                String msg = redpack.optString("msg");
                                showNoneView(tip, msg);
                                // Listeners are told only about scene packets, using the scene
                                // message id; opens made through the plane bean report nothing.
                                if (openListener != null&&redPackBean!=null) {
                                    openListener.onFailed(redPackBean.id);
                                }
                            } else {
                                // optDouble gives NaN when "amount" is missing, which showMoney
                                // would print as "NaN".
                                double amount = redpack.optDouble("amount");
                                String tip = redpack.optString("tip");

//                                正常
                                showMoney(amount, tip);
                                if (openListener != null&&redPackBean!=null) {
                                    openListener.onSuccess(redPackBean.id);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This also runs after the auth branch and after a JSON error, so the button
                // accepts presses again while authorization is still in progress.
                isOpening = false;
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                super.onFailed(what, response);
                isOpening = false;
            }
        };

        if (planeBean != null) {
            IRequest.post(getContext(), ATConstants.OPEN_PLANE_RED_PACKET)
                    .params("redpack_id", planeBean.getRedpack().getRedpack_id())
                    .params("fmsg_id", planeBean.getFmsg_id())
                    .params("redpack_passkey", planeBean.getRedpack().getRedpack_passkey())
                    .execute(abstractResponse);
        } else if (redPackBean != null) {
            IRequest.post(getContext(), ATConstants.OPEN_SCENE_RED_PACKET)
                    .params("redpack_id", redPackBean.redpack.redpack_id)
                    .params("redpack_passkey", redPackBean.redpack.redpack_passkey)
                    .params("scene_id",scene_id)
                    .params("scene_msg_id",redPackBean.id)
                    .execute(abstractResponse);
        }
    }


    /**
     * The Handler is bound to the looper of the thread that constructs the dialog. It carries the
     * Map produced by authV2 from the worker thread back to that thread, where Toasts and the bind
     * request run.
     */
    @SuppressLint("HandLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
            String resultStatus = authResult.getResultStatus();
            // 判断resultStatus 为9000且result_code为200仅代表成功拉起授权
            if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                requestBind(authResult.getResult());
            } else {
                // 其他状态值则为授权失败
                Toast.makeText(getContext(), "支付宝授权失败", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    });

    /**
     * authV2 blocks until the Alipay flow ends, so it runs on its own thread and returns its
     * result only through mHandler.
     */
    private void requestAliPayAuth(final String authInfo) {
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(getActivity());
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);

                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Posts the raw authorization result. On errno 0 it calls requestOpen directly, without
     * setting isOpening, to retry the open; on any other reply or a parse error it does nothing
     * further.
     */
    private void requestBind(String result) {
        IRequest.post(getContext(), ATConstants.BIND_ALI_PAY)
                .params("result_str", result)
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("errno") && jsonObject.optInt("errno") == 0) {
                                Toast.makeText(getContext(), "绑定支付宝成功", Toast.LENGTH_SHORT).show();
                                requestOpen();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    /**
     * The listener receives the scene message id of the packet after each open reply that carries
     * a status.
     */
    public void setOnOpenListener(OnOpenListener openListener) {
        this.openListener = openListener;
    }

    public interface OnOpenListener {
        void onSuccess(String id);

        void onFailed(String id);
    }


    /**
     * Switches to the new skin. It recolours the texts, swaps backgrounds and the mask image,
     * replaces the old close and detail views with the top-right pair, and resizes the button to
     * 144 by 68 dp with a 10 dp top margin. The cast requires the button's parent to be a
     * LinearLayout.
     */
    private void setNewStyleSkin() {
        main_ll.setBackgroundResource(R.drawable.bg_randomhb_600x800);
        civ_rl.setBackgroundResource(R.drawable.txbg);
        tvName.setTextColor(getResources().getColor(R.color.text_color));
        moneyMask.setImageResource(R.drawable.money_illustration);
        iv_close_t.setVisibility(View.VISIBLE);
        iv_right_t.setVisibility(View.VISIBLE);

        iv_close.setVisibility(View.GONE);
        tv_right.setVisibility(View.GONE);

        tvWishing.setTextColor(getResources().getColor(R.color.hb_new_style_text_color_green));
        tvTipBtn.setTextColor(getResources().getColor(R.color.hb_new_style_text_color_green));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
        params.width = (int) ScreenUtils.dp2px(getContext(), 144);
        params.height = (int) ScreenUtils.dp2px(getContext(), 68);
        params.topMargin = (int) ScreenUtils.dp2px(getContext(),10);
        btn.setLayoutParams(params);
        btn.setBackgroundResource(R.drawable.available_btn);
        btn.setTextColor(Color.parseColor("#FDF6E4"));

        tvMoney.setTextColor(getResources().getColor(R.color.text_color));
        tv_money_label.setTextColor(getResources().getColor(R.color.text_color));
        tvWishingNone.setTextColor(getResources().getColor(R.color.hb_new_style_text_color_green));
        tvTip.setTextColor(getResources().getColor(R.color.text_color));
        tvMsg.setTextColor(getResources().getColor(R.color.text_color));
        hb_finish_iv.setVisibility(View.INVISIBLE);


    }


    /**
     * The dismiss callback fires before the fragment is removed, and only when this method is
     * called, for example from the close views.
     */
    @Override
    public void dismiss() {
        if (onOpenRedPackDialogDismiss != null) {
            onOpenRedPackDialogDismiss.onDismiss();
        }
        super.dismiss();
    }

    private OnOpenRedPackDialogDismiss onOpenRedPackDialogDismiss;

    /**
     * Every constructor, or the arguments of a rebuilt dialog, overwrite this default, so the
     * value of 1 written here never takes effect.
     */
    private int hbStyle = 1; // 红包样式；0=旧样式，1=新样式;默认1

    public void setOnOpenRedPackDialogDismiss(OnOpenRedPackDialogDismiss onOpenRedPackDialogDismiss) {
        this.onOpenRedPackDialogDismiss = onOpenRedPackDialogDismiss;
    }

    public interface OnOpenRedPackDialogDismiss {
        void onDismiss();
    }
}
