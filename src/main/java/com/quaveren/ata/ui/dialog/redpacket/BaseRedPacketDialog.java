/*
 * Builds the shared red-packet dialog: a full-screen, transparent DialogFragment whose card is
 * sized from the constructor's width and height pair, with the subclass's content layout nested
 * inside it. Sending runs as a fixed chain: sendRedPacket posts the packet and parses an order,
 * onGetOrder starts an Alipay payment on a worker thread, mHandler brings the result back,
 * onAliPaySuccess confirms with the server, and onServerConfirm stores the packet id and
 * screenshots the card for the engine command. Subclasses supply the layout, packet type, send and
 * avatar actions, and may override any link of that chain. requestSendPlane later reuses the
 * stored packet id, and the isDismissByPay flag set by notifyEngine decides whether the next
 * dismissal reaches the listener.
 */
package com.quaveren.ata.ui.dialog.redpacket;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.module.bean.PayResult;
import com.quaveren.ata.module.bean.RedPacketOrderBean;
import com.quaveren.ata.module.bean.SendPlaneResultBean;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.utils.ScreenShotUtils;
import com.quaveren.ata.widget.ATCircleImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick routes the close, avatar, send and explanation
 * views.
 */
public abstract class BaseRedPacketDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Packet type codes from getRedPackType; the value is sent as the "type" parameter and also
     * picks the confirm endpoint, the engine command argument and the dismiss behavior.
     */
    public static final int INVALID_TYPE = 0;
    public static final int TYPE_SCENE = 1;
    public static final int TYPE_PLANE_FRIEND = 2;
    public static final int TYPE_PLANE_RANDOM = 3;

    /**
     * Gender codes built by getCheckedGender from rg_gender and sent as "to_type"; an unchecked
     * group maps to ALL.
     */
    public static final int ALL = 0;
    public static final int BOY = 1;
    public static final int GIRL = 2;

    protected FrameLayout root;

    public ConstraintLayout main_hb_cl;

    protected Button btn;
    public TextView tip;//提示金额不能小于0.01之类...
    private ImageView iv_close;//关闭按钮
    private ImageView iv_close_t;//关闭按钮(头部)

    private TextView tv_explain;//说明按钮
    private ImageView iv_explain;//说明按钮

    protected TextView tvBtnTip;

    private OnDialogDismissListener onDialogDismissListener;

    /**
     * Immersive flags built once in onCreate and applied again whenever the system bars reappear.
     */
    private int uiOptions;
    /**
     * Card width and height, read as ints[0] and ints[1] in onCreateView, so the array needs at
     * least two entries.
     */
    protected int[] ints;

    /**
     * Cached from getRedPackType in onCreateView; it stays 0 until the view is built, so a request
     * sent earlier carries type 0.
     */
    int redPackType;

    /**
     * Filled by a successful sendRedPacket; requestConfirm reads its order fields, so confirmation
     * must come after an order was received.
     */
    protected RedPacketOrderBean orderBean;

    /**
     * Source-retention markers with no members; they are dropped at compile time and constrain no
     * values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RedPackType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Gender {
    }

    public RadioGroup hb_style_rg;
    public RadioButton rb_girl;
    public RadioButton rb_boy;
    public RadioButton rb_all;

    public RelativeLayout civ_rl;
    public ATCircleImageView iv_avatar;
    /**
     * Looked up with the same id as iv_avatar, so both fields point at one view.
     */
    protected ATCircleImageView ivAvatar;

    /**
     * 0 or 1 as set by setHbStyle; getCurrentStyle sends it as the theme_id string.
     */
    protected int currentStyle = 0;

    /**
     * Keeps a reference to the caller's array, so later changes to it affect the size applied in
     * onCreateView.
     */
    public BaseRedPacketDialog(int[] ints) {
        this.ints = ints;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle must run before the dialog is created, so the subclass theme from getStyle is
        // applied here.
        setStyle(STYLE_NORMAL, getStyle());

        // Hides the status and navigation bars and lays content behind them; LAYOUT_STABLE keeps
        // the insets fixed while the bars toggle.
        uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        // IMMERSIVE_STICKY exists from API 19; older devices only dim the bars with LOW_PROFILE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The result is cast to FrameLayout, so the returned view must be one; root is then the
        // parent for every lookup below and for replaceContentView.
        root = (FrameLayout) inflater.inflate(R.layout.dialog_red_packet, container, true);

        main_hb_cl = root.findViewById(R.id.main_hb_cl);
        // Replaces the XML size with the constructor's pair; for example {600, 800} makes
        // main_hb_cl 600 by 800 pixels.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) main_hb_cl.getLayoutParams();
        params.width = ints[0];
        params.height = ints[1];
        main_hb_cl.setLayoutParams(params);

        //红包的样式
        hb_style_rg = root.findViewById(R.id.hb_style_rg);
        // Maps the two style buttons to styles 0 and 1; any other checked id is ignored.
        hb_style_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.hb_style_01_rb:
                        setHbStyle(0);
                        break;
                    case R.id.hb_style_02_rb:
                        setHbStyle(1);
                        break;
                }
            }
        });

        civ_rl = root.findViewById(R.id.civ_rl);//头像

        iv_avatar = root.findViewById(R.id.iv_avatar);
        iv_avatar.setOnClickListener(this);

        btn = root.findViewById(R.id.btn_send);
        btn.setOnClickListener(this);

        iv_close = root.findViewById(R.id.iv_close);
        iv_close_t = root.findViewById(R.id.iv_close_t);
        iv_close.setOnClickListener(this);
        iv_close_t.setOnClickListener(this);

        tvBtnTip = root.findViewById(R.id.tv_tip_send_btn);
        tv_explain = root.findViewById(R.id.tv_explain);
        iv_explain = root.findViewById(R.id.iv_explain);
        iv_explain.setOnClickListener(this);
        tv_explain.setOnClickListener(this);

        // setSendToName, setReceivedFromName, hideName and showName all rely on this field being
        // set here.
        tvName = root.findViewById(R.id.tv_name);
        ivAvatar = root.findViewById(R.id.iv_avatar);

        // The subclass content goes inside main_hb_cl, taking the card's size and background;
        // tv_tip is looked up only after this inflate, so a tip view in the content layout is
        // found.
        inflater.inflate(getContentLayout(), main_hb_cl, true);
        tip = root.findViewById(R.id.tv_tip);

        redPackType = getRedPackType();

        rb_girl = root.findViewById(R.id.rb_girl);
        rb_boy = root.findViewById(R.id.rb_boy);
        rb_all = root.findViewById(R.id.rb_all);

        // The subclass hook runs last, once every base view has been looked up.
        initView(root);
        return root;
    }

    protected int getStyle() {
        return R.style.RedDialog_transparent;
    }

    protected abstract int getContentLayout();

    protected void initView(View view) {
    }

    /**
     * Adds the layout on top of root's current children rather than removing them.
     */
    protected void replaceContentView(int resId) {
        getLayoutInflater().inflate(resId, root, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Touches outside the card are ignored; the close buttons or back dismiss the dialog.
        getDialog().setCanceledOnTouchOutside(false);

        final Window window = getDialog().getWindow();
        assert window != null;

        // A transparent window at MATCH_PARENT covers the whole screen while the card keeps its
        // own size.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);

        if (shouldFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(uiOptions);
            // When a swipe brings the bars back, the flags are applied again, returning the dialog
            // to full screen.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    getDialog().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                }
            });
        }
    }

    protected boolean shouldFullScreen() {
        return true;
    }

    /**
     * Amount and count arrive as strings formatted by the caller, while type, gender and theme are
     * read from the current state. With errno 0 the data string is parsed into orderBean and
     * passed on to onGetOrder; any other errno shows data as a toast, and responses without errno
     * or with invalid JSON are only logged.
     */
    protected void sendRedPacket(String money, String wishing, long toUserId, String total_num) {
        IRequest.post(getContext(), ATConstants.SEND_RED_PACKET)
                //红包寄语
                .params("wishing", wishing)
                //红包类型
                .params("type", redPackType + "")
                //红包总金额  (单位元)
                .params("total_amount", money)
                //送给谁
                .params("to_user_id", String.valueOf(toUserId))
                //红包个数
                .params("total_num", total_num)
                //接收者性别
                .params("to_type", String.valueOf(getCheckedGender()))
                //红包主题id
                .params("theme_id", getCurrentStyle())
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("errno")) {
                                int errno = jsonObject.optInt("errno");
                                if (errno == 0) {
                                    //这里我就知道我需要 返回一个 orderBean
                                    orderBean = new Gson().fromJson(jsonObject.optString("data"), RedPacketOrderBean.class);
                                    onGetOrder(orderBean);
                                } else {
                                    Toast.makeText(getContext(), jsonObject.optString("data"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public String getCurrentStyle() {
        return String.valueOf(currentStyle);
    }

    /**
     * mHandler never checks msg.what, so it reads every message it receives as a payment result.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * payV2 blocks until the payment screen finishes, so it runs on a new thread; the result map
     * is posted to mHandler, which runs on the thread that constructed this dialog.
     */
    protected void requestAliPay(final RedPacketOrderBean data) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(getActivity());
                Map<String, String> result = payTask.payV2(data.pay_str, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Set again on every requestConfirm: scene packets use the scene endpoint and every other type
     * uses the plane one.
     */
    private String confirmApi = ATConstants.CONFIRM_PLANE_RED_PACKET;

    /**
     * Sends the order, pay, passkey and act identifiers from orderBean with the raw Alipay result;
     * orderBean and its order must be non-null. With errno 0 the packet id from data goes to
     * onServerConfirm.
     */
    private void requestConfirm(String resultInfo) {
        if (redPackType == TYPE_SCENE) {
            confirmApi = ATConstants.CONFIRM_SECEN_RED_PACKET;
        } else {
            confirmApi = ATConstants.CONFIRM_PLANE_RED_PACKET;
        }

        IRequest.post(getContext(), confirmApi)
                //订单id
                .params("ata_order_id", orderBean.order.ata_order_id)
                //支付id
                .params("ata_pay_id", orderBean.order.ata_pay_id)
                .params("ata_passkey", orderBean.order.ata_passkey)
                .params("ata_act", orderBean.order.ata_act)
                //支付宝返回的json字符串
                .params("pay_response", resultInfo)
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("errno")) {
                                int errno = jsonObject.optInt("errno");
                                if (errno == 0) {
                                    // optJSONObject gives null when data is missing or not an
                                    // object, so a success response must carry data as an object.
                                    String redpack_id = jsonObject.optJSONObject("data").optString("redpack_id");
                                    onServerConfirm(redpack_id);
                                } else {
                                    Toast.makeText(getContext(), jsonObject.optString("data"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Wraps the result map in PayResult; status "9000" counts as success and forwards the result
     * string, and every other status shows a failure toast.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                onAliPaySuccess(resultInfo);
            } else {
                Toast.makeText(getContext(), "支付失败", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    });

    /**
     * Set only in onServerConfirm, so requestSendPlane sends null until a payment has been
     * confirmed.
     */
    private String redpack_id;


    /**
     * Takes its Context from the caller and shows its toast through the application instance, so
     * it does not need the fragment to be attached. Non-zero errno and invalid JSON give no
     * feedback.
     */
    public void requestSendPlane(Context context, String angle, String distance) {

        IRequest.post(context, ATConstants.SEND_PLANE_RED_PACKET)
                .params("redpack_id", redpack_id)
                .params("angle", angle)
                .params("distance", distance)
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("errno")) {
                                int errno = jsonObject.optInt("errno");
                                if (errno == 0) {
                                    Toast.makeText(MyApplication.getInstance(), "发送成功！！", Toast.LENGTH_SHORT).show();
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    if (data != null) {
                                        // The whole response, not just data, is parsed, so
                                        // SendPlaneResultBean maps the outer envelope.
                                        SendPlaneResultBean sendPlaneResultBean = new Gson().fromJson(result, SendPlaneResultBean.class);
                                        onSendSuccess(sendPlaneResultBean);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    protected void onSendSuccess(SendPlaneResultBean sendPlaneResultBean) {
    }

    protected void notifyEngine() {
        // Marks the next dismissal as caused by payment, so onDismiss skips the listener once.
        isDismissByPay = true;

        // Saves a screenshot of only the card and hands its path to CommandManager with an empty
        // first argument.
        String shotViewPath = ScreenShotUtils.shootView(getContext(), main_hb_cl);
        CommandManager.getInstance(getContext()).setShotViewPath("", shotViewPath);

        // Friend packets pass "true" and random packets "false"; any other type keeps this
        // two-element array of nulls.
        String[] args = new String[2];
        switch (redPackType) {
            case TYPE_PLANE_FRIEND:
                args = new String[]{"true", ""};
                break;
            case TYPE_PLANE_RANDOM:
                args = new String[]{"false", ""};
                break;
        }

        CommandManager.getInstance(getContext()).handlerCommand("plane_f", args);
    }

    protected abstract int getRedPackType();

    /**
     * Default links of the send chain; an override that does not call super stops the chain at
     * that step.
     */
    protected void onGetOrder(RedPacketOrderBean orderBean) {
        requestAliPay(orderBean);
    }

    protected void onAliPaySuccess(String resultInfo) {
        requestConfirm(resultInfo);
    }

    protected void onServerConfirm(String redpack_id) {
        this.redpack_id = redpack_id;
        notifyEngine();
    }

    protected void setOpenHbBg() {
        root.setBackgroundResource(R.drawable.open_hbbg);
    }

    /**
     * Hides the avatar, shows the gender group and hides the name.
     */
    protected void setRandomHb() {
        root.findViewById(R.id.iv_avatar).setVisibility(View.GONE);

        root.findViewById(R.id.rg_gender).setVisibility(View.VISIBLE);

        hideName();
    }

    protected abstract void onSendClick();

    /**
     * Reads the group each time it is called; for example rb_boy checked gives BOY, sent as "1",
     * and no selection (id -1) falls to ALL.
     */
    protected int getCheckedGender() {
        RadioGroup rgGender = root.findViewById(R.id.rg_gender);

        int id = rgGender.getCheckedRadioButtonId();
        int gender;
        switch (id) {
            case R.id.rb_girl:
                gender = GIRL;
                break;
            case R.id.rb_boy:
                gender = BOY;
                break;
            default:
                gender = ALL;
                break;
        }
        return gender;
    }

    protected void hideSendBtn() {
        root.findViewById(R.id.btn_send).setVisibility(View.GONE);
    }

    protected void showMaxTip() {
        // tv_tip is optional because it may come from the content layout, so every tip helper
        // checks for null first.
        if (tip != null) {
            tip.setText(getString(R.string.red_pack_money_more_than_200));
            tip.setVisibility(View.VISIBLE);
        }
    }

    protected void showMinTip() {
        if (tip != null) {
            tip.setText(getString(R.string.single_red_pack_money_less_than_001));
            tip.setVisibility(View.VISIBLE);
        }
    }

    protected void showRedPackCountTip() {
        if (tip != null) {
            tip.setText(getString(R.string.red_pack_count_more_than_10));
            tip.setVisibility(View.VISIBLE);
        }
    }

    protected void hideTip() {
        if (tip != null) {
            // INVISIBLE keeps the tip's space, so the layout does not shift when it toggles.
            tip.setVisibility(View.INVISIBLE);
        }
    }

    protected void setAvatarImg(String url) {
        // Glide.with(this) ties the load to the fragment's lifecycle, so it stops along with the
        // dialog.
        Glide.with(this).load(url).into(ivAvatar);
    }

    protected void setSendToName(String name) {
        tvName.setText(name);
        showName();
    }

    protected void setReceivedFromName(String name) {
        // Appends a fixed suffix to the sender's name.
        tvName.setText(name + "的红包");
        showName();
    }

    public TextView tvName;

    protected void hideName() {
        tvName.setVisibility(View.INVISIBLE);
    }

    protected void showName() {
        tvName.setVisibility(View.VISIBLE);
    }

    private boolean isClickDismiss = false;
    private boolean isDismissByPay = false;

    @Override
    public void onClick(View v) {
        // The close buttons set isClickDismiss before dismissing; the explanation views open a
        // help page with the packet background color.
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.iv_close_t:
                isClickDismiss = true;
                dismiss();
                break;

            case R.id.iv_avatar:
                onAvatarClick();
                break;

            case R.id.btn_send:
                onSendClick();
                break;

            case R.id.tv_explain:
            case R.id.iv_explain:
                ATAnnounceActivity.start(getContext(), "红包说明",
                        ATConstants.baseUrl + "/user/redpack/help", getResources().getColor(R.color.hb_bg),
                        -1, true);
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The type is read again from getRedPackType; scene packets always notify the listener.
        if (getRedPackType() == TYPE_SCENE) {
            //如果是场景红包，直接dismiss的时候就执行了。
            if (onDialogDismissListener != null) {
                onDialogDismissListener.dialogDismiss();
            }
        } else {
            // Other types notify only when the dismissal did not follow notifyEngine; otherwise
            // the flag is reset so later dismissals notify again.
            if (!isDismissByPay) {
                //点击x,返回
                if (onDialogDismissListener != null) {
                    onDialogDismissListener.dialogDismiss();
                }

            } else {
                //点击付款后 dismiss, 不通知监听, 只重置标记
                isDismissByPay = false;
            }
        }
    }

    protected abstract void onAvatarClick();

    public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.onDialogDismissListener = onDialogDismissListener;
    }

    public interface OnDialogDismissListener {
        void dialogDismiss();
    }

    /**
     * Does nothing when the style is unchanged; because currentStyle starts at 0, picking style 0
     * first changes nothing and the XML must already match it. Any value other than 0 or 1 changes
     * no view but is still stored and sent as theme_id.
     */
    protected void setHbStyle(int style) { //style：0.默认风格，1.第二种风格

        if (currentStyle != style) {
            if (style == 0) {
                main_hb_cl.setBackgroundResource(R.drawable.hbbg);
                tvBtnTip.setTextColor(Color.parseColor("#ffffff"));

                tv_explain.setVisibility(View.VISIBLE);
                iv_explain.setVisibility(View.GONE);

                iv_close.setVisibility(View.VISIBLE);
                iv_close_t.setVisibility(View.GONE);

            } else if (style == 1) {
                // Style 1 swaps the background, turns the tip text green, and moves explanation
                // and close to their image or header variants.
                main_hb_cl.setBackgroundResource(R.drawable.bg_randomhb_600x800);
                tvBtnTip.setTextColor(Color.parseColor("#326941"));

                tv_explain.setVisibility(View.GONE);
                iv_explain.setVisibility(View.VISIBLE);

                iv_close.setVisibility(View.GONE);
                iv_close_t.setVisibility(View.VISIBLE);
            }
            currentStyle = style;
        }
    }
}
