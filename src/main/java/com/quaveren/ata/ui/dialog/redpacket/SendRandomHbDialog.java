/*
 * Builds a form dialog for a total amount, a packet count and an optional wish, and passes them to
 * the base dialog's sendRedPacket. Two text watchers clamp and check the input as it is typed.
 * They set three flags (amount, count, per-packet minimum), and updateBtnStatus combines these to
 * enable the send button. setHbStyle switches between two themes: it recolours the fields found in
 * initView, swaps the option drawables through setRadiu, and stores the theme in currentStyle so
 * the button colour stays in step. A successful send is forwarded to an optional
 * OnSendSuccessListener.
 */
package com.quaveren.ata.ui.dialog.redpacket;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.SendPlaneResultBean;
import com.quaveren.ata.utils.ScreenUtils;

public class SendRandomHbDialog extends BaseRedPacketDialog {

    public SendRandomHbDialog(int[] ints) {
        super(ints);
    }

    @Override
    protected int getStyle() {
        return R.style.RedDialog_transparent;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.content_send_random_hb;
    }

    /**
     * Found in initView; the watchers, onSendClick and setHbStyle all read these, so initView must
     * run before any of them.
     */
    private EditText etWishing, etMoney, etHbCount;
    /**
     * All three flags must be true for the send button to enable. The per-packet flag stays false
     * until a watcher finds that the amount covers the count, or finds that the other field is
     * empty.
     */
    private boolean isMoneyChecked, isCountChecked,isSingleRedPackChecked;

    @Override
    protected void initView(View view) {
        setRandomHb();
        etWishing = (EditText) view.findViewById(R.id.et_wishing);
        etMoney = (EditText) view.findViewById(R.id.et_money);

        etHbCount = (EditText) view.findViewById(R.id.et_hbgs);

        // Amount watcher: limits decimals, caps the value and checks it against the count field on
        // every edit.
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //处理显示 同一时间 说明在输入小数
                if(s.toString().contains(".") && s.length()-1-s.toString().indexOf(".")>2){
                    // Cuts the text to two decimals when more follow the point. For example,
                    // "12.345" has its point at 2, and 6-1-2=3 > 2, so subSequence(0,5) gives
                    // "12.34". setText re-enters this watcher with the shorter text, and the
                    // cursor is moved to its end.
                    s = s.toString().subSequence(0, s.toString().indexOf(".")+2+1);
                    etMoney.setText(s);
                    etMoney.setSelection(s.length());
                }
                // A lone "." becomes "0." so the Float parse below gets a number and the cursor
                // sits after the point.
                if(s.toString().equals(".")){
                    s = "0.";
                    etMoney.setText(s);
                    etMoney.setSelection(2);
                }

                if(s.length()>0) {
                    // Anything above 200, such as "350", is replaced by "200.00" and the max tip
                    // is shown. The nested setText call then runs the else branch on "200.00", so
                    // the count check still happens.
                    if (Float.valueOf(s.toString()) > 200) {
                        etMoney.setText("200.00");
                        String max = "200.00";
                        etMoney.setSelection(max.length());
                        showMaxTip();
                    } else {
                        //处理红包总额和红包个数的互动 （单个红包>=0.01元）
                        String hbg = etHbCount.getText().toString();
                        // Each packet needs at least 0.01, so count × 0.01 must not exceed the
                        // amount. With count 5 and amount 0.03, 0.05 > 0.03 shows the min tip and
                        // clears the flag. An empty count always passes.
                        if (!TextUtils.isEmpty(hbg) && (Integer.valueOf(hbg) * 0.01f) > Float.valueOf(s.toString())) {
                            showMinTip();
                            isSingleRedPackChecked = false;
                        } else {
                            hideTip();
                            isSingleRedPackChecked = true;
                        }
                    }

                }
                // The amount is valid only when it is non-empty and above zero, so "0" or "0."
                // keeps the button disabled.
                isMoneyChecked = s.length() > 0 && Float.valueOf(s.toString()) > 0;
                updateBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Count watcher: caps the count at 10 and checks it against the amount field on every
        // edit.
        etHbCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //处理显示 不能超过10个
                if(s.length()>0) {
                    // A count above 10, such as "25", is replaced by "10". The cursor goes to 2,
                    // its length, and the nested watcher call rechecks 10 against the amount.
                    if (Integer.valueOf(s.toString()) > 10) {
                        etHbCount.setText("10");
                        etHbCount.setSelection(2);
                        showRedPackCountTip();
                    } else if (Integer.valueOf(s.toString()) > 0) {
                        //处理红包总额和红包个数的互动 （单个红包>=0.01元）
                        if (!TextUtils.isEmpty(etMoney.getText().toString()) && (Integer.valueOf(s.toString()) * 0.01f) > Float.valueOf(etMoney.getText().toString())) {
                            // Same per-packet rule as the amount watcher, read from the other
                            // side. With an empty amount the check passes and the tip is hidden.
                            isSingleRedPackChecked = false;
                            showMinTip();
                        } else {
                            isSingleRedPackChecked = true;
                            hideTip();
                        }
                    }
                }
                // A count of 0 skips both branches above, so the per-packet flag keeps its earlier
                // value; this line still marks the count invalid.
                isCountChecked = s.length() > 0 && Integer.valueOf(s.toString()) > 0;
                updateBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tv_jine = (TextView) view.findViewById(R.id.tv_jine);
        tv_yuan = (TextView) view.findViewById(R.id.tv_yuan);
        tv_hbgs = (TextView) view.findViewById(R.id.tv_hbgs);
        tv_ge = (TextView) view.findViewById(R.id.tv_ge);

        style1_girl = getResources().getDrawable(R.drawable.bg_hb_only_girl);
        style1_boy = getResources().getDrawable(R.drawable.bg_hb_only_boy);
        style1_all = getResources().getDrawable(R.drawable.bg_hb_not_only);
        style2_girl =getResources().getDrawable(R.drawable.bg_hb_only_girl_02);
        style2_boy = getResources().getDrawable(R.drawable.bg_hb_only_boy_02);
        style2_all = getResources().getDrawable(R.drawable.bg_hb_not_only_02);

        view_divider1 = view.findViewById(R.id.view_divider1);
        view_divider2 = view.findViewById(R.id.view_divider2);
        view_divider3 = view.findViewById(R.id.view_divider3);
        csl = getResources().getColorStateList(R.color.color_hb_gender_text);
        cs2 = getResources().getColorStateList(R.color.color_hb_gender_text_02);
    }

    /**
     * The button is enabled only when all three flags hold. Under theme 1 its text colour follows
     * that state; any other theme uses one fixed colour.
     */
    private void updateBtnStatus() {
        btn.setEnabled(isMoneyChecked && isCountChecked&&isSingleRedPackChecked);
        if (currentStyle == 1) {
            if (isMoneyChecked && isCountChecked&&isSingleRedPackChecked) {
                btn.setTextColor(Color.parseColor("#fdf6e4"));
            } else {
                btn.setTextColor(Color.parseColor("#c5cfb7"));
            }
        } else {
            btn.setTextColor(Color.parseColor("#FE4158"));
        }
    }


    /**
     * Labels, dividers, theme drawables and colour lists are all loaded in initView and then
     * restyled by setHbStyle and setRadiu.
     */
    private TextView tv_jine, tv_yuan, tv_hbgs, tv_ge;
    private Drawable style1_girl, style1_boy, style1_all;
    private Drawable style2_girl, style2_boy, style2_all;
    private ColorStateList csl,cs2;
    private View view_divider1;
    private View view_divider2;
    private View view_divider3;

    @Override
    protected int getRedPackType() {
        return 3;
    }


    @Override
    protected void onSendClick() {
        String money = etMoney.getText().toString();
        String wishing = etWishing.getText().toString();
        // An empty wish is replaced by the field's hint text before sending.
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
    protected void onSendSuccess(SendPlaneResultBean sendPlaneResultBean) {
        // The listener is optional; without one a successful send has no further effect here.
        if (null != successListener) {
            successListener.onSendSuccess(sendPlaneResultBean);
        }
    }


    /**
     * 红包发送成功的回调
     */
    public interface OnSendSuccessListener {
        void onSendSuccess(SendPlaneResultBean sceneHbBean);
    }


    /**
     * Replaces any earlier listener; passing null stops the callback.
     */
    public void setOnSuccessListener(OnSendSuccessListener successListener) {
        this.successListener = successListener;
    }

    private OnSendSuccessListener successListener;


    @Override
    protected void setHbStyle(int style) {
        // The base class styles its shared views first; this dialog then restyles the views it
        // owns.
        super.setHbStyle(style);
        if (style == 0) {
            main_hb_cl.setBackgroundResource(R.drawable.hbbg);
            tip.setTextColor(Color.parseColor("#ffffff"));
            tv_jine.setTextColor(Color.parseColor("#ffffff"));
            tv_yuan.setTextColor(Color.parseColor("#ffffff"));
            etMoney.setTextColor(Color.parseColor("#ffffff"));
            etMoney.setHintTextColor(Color.parseColor("#52ffffff"));
            tv_hbgs.setTextColor(Color.parseColor("#ffffff"));
            tv_ge.setTextColor(Color.parseColor("#ffffff"));
            etHbCount.setHintTextColor(Color.parseColor("#32ffffff"));
            etHbCount.setTextColor(Color.parseColor("#ffffff"));
            etWishing.setHintTextColor(Color.parseColor("#52ffffff"));

            etWishing.setTextColor(Color.parseColor("#ffffff"));

            view_divider1.setBackgroundColor(Color.parseColor("#FE919E"));
            view_divider2.setBackgroundColor(Color.parseColor("#FE919E"));
            view_divider3.setBackgroundColor(Color.parseColor("#FE919E"));

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btn.getLayoutParams();
            // dp sizes are converted to pixels for the current screen: 200×44 under theme 0 and
            // 144×68 under theme 1.
            params.width = ScreenUtils.dp2px(getContext(), 200);
            params.height = ScreenUtils.dp2px(getContext(), 44);
            btn.setLayoutParams(params);
            btn.setBackgroundResource(R.drawable.bg_btn_send_hb);


        } else if (style == 1) {
            main_hb_cl.setBackgroundResource(R.drawable.bg_randomhb_600x800);
            tip.setTextColor(Color.parseColor("#326941"));
            tv_jine.setTextColor(Color.parseColor("#333333"));
            tv_yuan.setTextColor(Color.parseColor("#333333"));
            etMoney.setTextColor(Color.parseColor("#326941"));
            etMoney.setHintTextColor(Color.parseColor("#68333333"));
            tv_hbgs.setTextColor(Color.parseColor("#333333"));
            tv_ge.setTextColor(Color.parseColor("#333333"));
            etHbCount.setHintTextColor(Color.parseColor("#32333333"));
            etHbCount.setTextColor(Color.parseColor("#326941"));
            etWishing.setHintTextColor(Color.parseColor("#68333333"));
            etWishing.setTextColor(Color.parseColor("#326941"));

            view_divider1.setBackgroundColor(Color.parseColor("#3d326941"));
            view_divider2.setBackgroundColor(Color.parseColor("#3d326941"));
            view_divider3.setBackgroundColor(Color.parseColor("#3d326941"));

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btn.getLayoutParams();
            params.width = ScreenUtils.dp2px(getContext(), 144);
            params.height = ScreenUtils.dp2px(getContext(), 68);
            btn.setLayoutParams(params);
            btn.setBackgroundResource(R.drawable.bg_btn_send_hb_sty02);
        }
        // currentStyle must be set before updateBtnStatus, which reads it to pick the button text
        // colour. A style other than 0 or 1 skips both branches and changes only these.
        setRadiu(style);
        currentStyle = style;
        updateBtnStatus();
    }

    /**
     * Swaps the top drawable and text colour list of the three options (rb_girl, rb_boy, rb_all)
     * to the theme's set loaded in initView. Other style values leave them unchanged.
     */
    private void setRadiu(int style) {
        if (style == 0) {
            rb_girl.setCompoundDrawablesRelativeWithIntrinsicBounds(null, style1_girl, null, null);
            rb_boy.setCompoundDrawablesRelativeWithIntrinsicBounds(null, style1_boy, null, null);
            rb_all.setCompoundDrawablesRelativeWithIntrinsicBounds(null, style1_all, null, null);
            rb_girl.setTextColor(csl);
            rb_boy.setTextColor(csl);
            rb_all.setTextColor(csl);
        } else if (style == 1) {
            rb_girl.setCompoundDrawablesRelativeWithIntrinsicBounds(null, style2_girl, null, null);
            rb_boy.setCompoundDrawablesRelativeWithIntrinsicBounds(null, style2_boy, null, null);
            rb_all.setCompoundDrawablesRelativeWithIntrinsicBounds(null, style2_all, null, null);
            rb_girl.setTextColor(cs2);
            rb_boy.setTextColor(cs2);
            rb_all.setTextColor(cs2);
        }
    }
}
