/*
 * Dialog that spins one image for as long as it is showing. onCreate builds the rotation once,
 * show starts it, and dismiss stops it.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.quaveren.ata.R;

/**
 * Loading dialog with a turning image, shown while the scene loads a game.
 */
public class DialogLoadingAnim extends Dialog {

    private View ivLoading;
    private RotateAnimation animation;

    public DialogLoadingAnim(@NonNull Context context) {
        super(context, R.style.MyLoadDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_anim);
        setCanceledOnTouchOutside(false);
        ivLoading = findViewById(R.id.iv_loading_anim);
        // Pivots at 50% of the view's own width and height, so the image turns about its centre.
        // Each turn takes 1000 ms, the linear interpolator keeps the speed even, and the rotation
        // repeats until cleared.
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void show() {
        super.show();
        // Placed after super.show because the first show runs onCreate, which finds ivLoading.
        ivLoading.startAnimation(animation);
    }

    @Override
    public void dismiss() {
        // Null when the dialog was never shown, since onCreate has not run yet.
        if (ivLoading != null) {
            ivLoading.clearAnimation();
        }
        super.dismiss();
    }
}
