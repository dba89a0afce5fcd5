/*
 * Gives dialogs a shared frame: avatar, gender indicator, a text button, a close button, an
 * optional home button and a dialogParent container that subclasses fill with their own content.
 * onCreate sets the shared layout and finds these views. Subclasses must call super.onCreate first
 * and only then use dialogParent or the setters, which all touch those views. Clicks pass through
 * onClick: close dismisses, the text button forwards to an OnDialogClick, and home calls
 * onHomeBtnClick, which subclasses override.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.listener.OnDialogClick;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.widget.ATCircleImageView;

public class BaseAvatarDialog extends Dialog implements View.OnClickListener {
    /**
     * Read once, in the constructor, to set the window gravity.
     */
    private int location = Gravity.CENTER;
    private boolean isCancel;
    LinearLayout dialogParent;
    protected ATCircleImageView atcAvatar;
    private CheckBox chooseGender;
    private TextView tvFlag;
    private ImageView iv_gender;
    public ImageView negativeButton;
    private ImageView btnHome;

    OnDialogClick onDialogClick;

    BaseAvatarDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        Window window = getWindow();
        assert window != null;
        // A fresh LayoutParams replaces the window attributes with a match_parent width and
        // height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(location);
    }

    public void setLocation(int location) {
        this.location = location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_parent);
        initView();
        initListener();
        // isCancel is read only here, so setCancel must be called before onCreate, that is before
        // the first show.
        setCanceledOnTouchOutside(isCancel);
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    private void initView() {
        atcAvatar = (ATCircleImageView) findViewById(R.id.atc_avatar);
        chooseGender = (CheckBox) findViewById(R.id.cv_gender);
        tvFlag = (TextView) findViewById(R.id.tv_flag);
        negativeButton = (ImageView) findViewById(R.id.negativeButton);
        dialogParent = (LinearLayout) findViewById(R.id.ll_parent_bottom);
        btnHome = (ImageView) findViewById(R.id.btn_home);
        iv_gender = (ImageView) findViewById(R.id.iv_gender);
    }

    private void initListener() {
        tvFlag.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        btnHome.setOnClickListener(this);
    }

    public void setGender(int gender) {
        // Zero or negative shows iv_gender instead of the checkbox; 1 checks the box, 2 clears it,
        // and any other positive value keeps its previous state.
        if (gender <= 0) {
            chooseGender.setVisibility(View.GONE);
            iv_gender.setVisibility(View.VISIBLE);
        } else {
            chooseGender.setVisibility(View.VISIBLE);
            iv_gender.setVisibility(View.GONE);
            if (gender == 1) {
                chooseGender.setChecked(true);
            } else if (gender == 2) {
                chooseGender.setChecked(false);
            }
        }
    }

    public void setAvatar(String imgUrl) {
        GlideImageLoader.loadImage(getContext(), imgUrl, atcAvatar);
    }

    public void showButton(boolean isShow) {
        // INVISIBLE keeps the text button's space in the layout.
        tvFlag.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTextBackground(@DrawableRes int background) {
        // Both text setters reveal the button themselves, so callers need not call
        // showButton(true).
        showButton(true);
        tvFlag.setBackgroundResource(background);
    }

    public void setTextContent(@StringRes int content) {
        showButton(true);
        tvFlag.setText(content);
    }

    protected void showHomeBtn() {
        btnHome.setVisibility(View.VISIBLE);
    }

    protected void setHomeBtnRes(@DrawableRes int resid){
        showHomeBtn();
        btnHome.setImageResource(resid);
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    @Override
    public void onClick(View v) {
        // Close and text are matched by reference and home by id; subclasses that override onClick
        // call super so these branches still run.
        if (v == negativeButton) {
            dismiss();
        } else if (v == tvFlag) {
            if (null != onDialogClick) {
                onDialogClick.onTextClick(v);
            }
        } else if (v.getId() == R.id.btn_home) {
            onHomeBtnClick();
        }
    }

    /**
     * Does nothing by default; the home button also stays hidden until showHomeBtn or
     * setHomeBtnRes is called.
     */
    protected void onHomeBtnClick(){}
}
