/*
 * Shows the same amount, count and wish form, with the same two watchers clamping and checking
 * input and driving the send button through three flags. onSendClick stores the wish and calls
 * sendRedPacket. When onServerConfirm later receives an id, the dialog takes a screenshot of its
 * main layout and builds a JSON command. That command holds the id, the wish, the theme and, in
 * full-screen mode, the screenshot path, and is passed to CommandManager. Scene and session ids
 * are added to the command only when a scene id was given. Dismissal is forwarded to an optional
 * listener.
 */
package com.quaveren.ata.ui.dialog.redpacket;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.utils.ScreenShotUtils;
import com.quaveren.ata.utils.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSceneHbDialog extends BaseRedPacketDialog implements DialogInterface.OnDismissListener {

    /**
     * Set in onSendClick and read again in onServerConfirm, so the confirmed command carries the
     * same wish that was sent.
     */
    private String wishing;
    private final String packet_type;
    private final boolean fullScreen;
    private final String mSceneId;
    private final String mSessionId;

    /**
     * Defaults to full-screen with no scene or session id.
     */
    public SendSceneHbDialog(int[] ints, String packetType) {
        this(ints, packetType, true);
    }

    public SendSceneHbDialog(int[] ints, String packetType, boolean fullScreen) {
        // Without ids, createSendRedPackJson leaves scene_id and session_id out of the command.
        this(ints, packetType, fullScreen, null, null);
    }

    public SendSceneHbDialog(int[] ints, String packetType, boolean fullScreen, String sceneId, String sessionId) {
        super(ints);
        this.packet_type = packetType;
        this.fullScreen = fullScreen;
        mSceneId = sceneId;
        mSessionId = sessionId;
    }

    @Override
    protected int getRedPackType() {
        return 1;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.content_send_random_hb;
    }

    private EditText etWishing, etMoney, etHbCount;
    private boolean isMoneyChecked, isCountChecked, isSingleRedPackChecked;


    @Override
    protected void initView(View view) {
        // The avatar shows a fixed image with no border in this dialog.
        ivAvatar.setBorderWidth(0);
        ivAvatar.setImageResource(R.drawable.zhuangshiicon);
        etWishing = (EditText) view.findViewById(R.id.et_wishing);
        etMoney = (EditText) view.findViewById(R.id.et_money);

        etHbCount = (EditText) view.findViewById(R.id.et_hbgs);

        // Amount watcher, with the same limits as the random dialog: two decimals, a cap of 200
        // and the 0.01-per-packet minimum.
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //处理显示 同一时间 说明在输入小数
                if(s.toString().contains(".") && s.length()-1-s.toString().indexOf(".")>2){
                    // For example, "0.999" has its point at 1, and 5-1-1=3 > 2, so
                    // subSequence(0,4) leaves "0.99". The nested setText call reruns these checks.
                    s = s.toString().subSequence(0, s.toString().indexOf(".")+2+1);
                    etMoney.setText(s);
                    etMoney.setSelection(s.length());
                }
                if(s.toString().equals(".")){
                    s = "0.";
                    etMoney.setText(s);
                    etMoney.setSelection(2);
                }

                if(s.length()>0) {
                    // "999" becomes "200.00" and the max tip is shown; the re-entered call then
                    // checks 200 against the count.
                    if (Float.valueOf(s.toString()) > 200) {
                        etMoney.setText("200.00");
                        String max = "200.00";
                        etMoney.setSelection(max.length());
                        showMaxTip();
                    } else {
                        //处理红包总额和红包个数的互动 （单个红包>=0.01元）
                        String hbg = etHbCount.getText().toString();
                        // With count 3 and amount 0.02, 3 × 0.01 = 0.03 > 0.02, so the min tip is
                        // shown and sending is blocked.
                        if (!TextUtils.isEmpty(hbg) && (Integer.valueOf(hbg) * 0.01f) > Float.valueOf(s.toString())) {
                            showMinTip();
                            isSingleRedPackChecked = false;
                        } else {
                            hideTip();
                            isSingleRedPackChecked = true;
                        }
                    }

                }
                // "0" and "0." parse to zero and leave the amount invalid.
                isMoneyChecked = s.length() > 0 && Float.valueOf(s.toString()) > 0;
                updateBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Count watcher: caps the count at 10 and checks it against the amount.
        etHbCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //处理显示 不能超过10个
                if(s.length()>0) {
                    // "11" is replaced by "10", and the cursor is placed after both digits.
                    if (Integer.valueOf(s.toString()) > 10) {
                        etHbCount.setText("10");
                        etHbCount.setSelection(2);
                        showRedPackCountTip();
                    } else if (Integer.valueOf(s.toString()) > 0) {
                        //处理红包总额和红包个数的互动 （单个红包>=0.01元）
                        if (!TextUtils.isEmpty(etMoney.getText().toString()) && (Integer.valueOf(s.toString()) * 0.01f) > Float.valueOf(etMoney.getText().toString())) {
                            isSingleRedPackChecked = false;
                            showMinTip();
                        } else {
                            isSingleRedPackChecked = true;
                            hideTip();
                        }
                    }
                }
                // A count of 0 matches neither branch above but still marks the count invalid.
                isCountChecked = s.length() > 0 && Integer.valueOf(s.toString()) > 0;
                updateBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        tv_jine = (TextView) view.findViewById(R.id.tv_jine);
        tv_yuan = (TextView) view.findViewById(R.id.tv_yuan);
        tv_hbgs = (TextView) view.findViewById(R.id.tv_hbgs);
        tv_ge = (TextView) view.findViewById(R.id.tv_ge);
        view_divider1 = view.findViewById(R.id.view_divider1);
        view_divider2 = view.findViewById(R.id.view_divider2);
        view_divider3 = view.findViewById(R.id.view_divider3);
        // The theme selector group is hidden in this dialog.
        hb_style_rg.setVisibility(View.GONE);
    }

    /**
     * Enabled only when all three flags hold. Only theme 1 varies the text colour with that state.
     */
    private void updateBtnStatus() {
        btn.setEnabled(isMoneyChecked && isCountChecked && isSingleRedPackChecked);
        if (currentStyle == 1) {
            if (isMoneyChecked && isCountChecked && isSingleRedPackChecked) {
                btn.setTextColor(Color.parseColor("#fdf6e4"));
            } else {
                btn.setTextColor(Color.parseColor("#c5cfb7"));
            }
        } else {
            btn.setTextColor(Color.parseColor("#FE4158"));
        }
    }

    private TextView tv_jine, tv_yuan, tv_hbgs, tv_ge, tv_tip;
    private View view_divider1;
    private View view_divider2;
    private View view_divider3;



    @Override
    protected void onSendClick() {
        String money = etMoney.getText().toString();
        wishing = etWishing.getText().toString();
        // An empty wish falls back to the hint text. The stored value is what onServerConfirm
        // later puts in the command.
        if (TextUtils.isEmpty(wishing)) {
            wishing = etWishing.getHint().toString();
        }

        String hbCount = etHbCount.getText().toString();
        sendRedPacket(money, wishing, -1L, hbCount);
    }


    @Override
    protected void onAvatarClick() {

    }

    @Override
    protected void onServerConfirm(String redpack_id) {
        // The screenshot is taken on every confirm, but its path is sent only in full-screen mode;
        // otherwise the path is an empty string.
        String path = ScreenShotUtils.shootView(getContext(), main_hb_cl);
        String jsonStr = createSendRedPackJson(packet_type, redpack_id, wishing, fullScreen ? path : "", currentStyle);
        Log.e("SceneHb", "onServerConfirm: " + jsonStr);
        // The finished JSON string goes to CommandManager under the "module_c" key.
        CommandManager.getInstance(getContext()).handlerCommand("module_c", jsonStr);
    }

    /**
     * Builds the inner data object and the outer command in separate try blocks, so a
     * JSONException in the data part still returns an outer command. session_id is written only
     * together with a non-null scene id.
     */
    private String createSendRedPackJson(String packet_type, String redpack_id, String wishing, String path, int theme_id) {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("packet_type", packet_type);
            data.put("redpack_id", redpack_id);
            data.put("wishing", wishing);
            data.put("theme_id", theme_id);
            data.put("path", path);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (mSceneId != null) {
                jsonObject.put("scene_id", mSceneId);
                jsonObject.put("session_id", mSessionId);
            }
            jsonObject.put("bundle_id", "");
            jsonObject.put("item_id", "");
            jsonObject.put("type", 4);
            jsonObject.put("command", 0);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }



    @Override
    protected void setHbStyle(int style) {
        super.setHbStyle(style);
        if (style == 0) {
            // Theme 0 uses the white colour resource for labels and typed text, and translucent
            // hints.
            tv_tip.setTextColor(getResources().getColor(R.color.white));
            tv_jine.setTextColor(getResources().getColor(R.color.white));
            tv_yuan.setTextColor(getResources().getColor(R.color.white));
            tv_hbgs.setTextColor(getResources().getColor(R.color.white));
            tv_ge.setTextColor(getResources().getColor(R.color.white));
            etMoney.setTextColor(getResources().getColor(R.color.white));

            etMoney.setHintTextColor(Color.parseColor("#52ffffff"));

            etHbCount.setHintTextColor(Color.parseColor("#32ffffff"));
            etHbCount.setTextColor(getResources().getColor(R.color.white));
            etWishing.setHintTextColor(Color.parseColor("#52ffffff"));

            etWishing.setTextColor(getResources().getColor(R.color.white));

            view_divider1.setBackgroundColor(Color.parseColor("#FE919E"));
            view_divider2.setBackgroundColor(Color.parseColor("#FE919E"));
            view_divider3.setBackgroundColor(Color.parseColor("#FE919E"));

            // The button is resized from dp to pixels: 200×44 here and 144×68 under theme 1, each
            // with its own background.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btn.getLayoutParams();
            params.width = ScreenUtils.dp2px(getContext(), 200);
            params.height = ScreenUtils.dp2px(getContext(), 44);
            btn.setLayoutParams(params);
            btn.setBackgroundResource(R.drawable.bg_btn_send_hb);


        } else if (style == 1) {
            tv_tip.setTextColor(getResources().getColor(R.color.hb_new_style_text_color_green));
            tv_jine.setTextColor(getResources().getColor(R.color.text_color));
            tv_yuan.setTextColor(getResources().getColor(R.color.text_color));
            tv_hbgs.setTextColor(getResources().getColor(R.color.text_color));
            tv_ge.setTextColor(getResources().getColor(R.color.text_color));
            etMoney.setTextColor(getResources().getColor(R.color.hb_new_style_text_color_green));
            etMoney.setHintTextColor(Color.parseColor("#68333333"));
            etHbCount.setHintTextColor(Color.parseColor("#32333333"));
            etHbCount.setTextColor(getResources().getColor(R.color.hb_new_style_text_color_green));
            etWishing.setHintTextColor(Color.parseColor("#68333333"));
            etWishing.setTextColor(getResources().getColor(R.color.hb_new_style_text_color_green));

            view_divider1.setBackgroundColor(Color.parseColor("#326941"));
            view_divider2.setBackgroundColor(Color.parseColor("#326941"));
            view_divider3.setBackgroundColor(Color.parseColor("#326941"));


            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btn.getLayoutParams();
            params.width = ScreenUtils.dp2px(getContext(), 144);
            params.height = ScreenUtils.dp2px(getContext(), 68);
            btn.setLayoutParams(params);
            btn.setBackgroundResource(R.drawable.bg_btn_send_hb_sty02);
        }
        // Stored before updateBtnStatus, which reads currentStyle to choose the text colour.
        // Styles other than 0 or 1 change only these two steps.
        currentStyle = style;
        updateBtnStatus();
    }


    private SceneHbDialogDismissListener mSceneHbDialogDismissListener;

    public void setSceneHbDialogDismissListener(SceneHbDialogDismissListener sceneHbDialogDismissListener) {
        mSceneHbDialogDismissListener = sceneHbDialogDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base dismissal handling runs first, then the optional listener is told.
        super.onDismiss(dialog);
        if (mSceneHbDialogDismissListener != null) {
            mSceneHbDialogDismissListener.dismiss();
        }
    }

    public interface SceneHbDialogDismissListener {
        void dismiss();
    }

    @Override
    protected boolean shouldFullScreen() {
        // The constructor flag decides this, and onServerConfirm uses the same flag to decide
        // whether the screenshot path is sent.
        return fullScreen;
    }

}
