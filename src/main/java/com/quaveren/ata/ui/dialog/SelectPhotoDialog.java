/*
 * Lets the user pick one cropped picture from the album or the camera and hands its file path to
 * an OnResult callback. showWithCallback stores the callback and the crop shape and then shows the
 * sheet; a tap starts PhotoPicker with request code 233 or builds an ATTakePhotoUtils helper, and
 * the sheet dismisses itself after any tap. Results arrive in the owner Activity, which must
 * forward them to onActivityResult here: code 233 is read from the picker's extra, and any other
 * code goes to the camera helper.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.quaveren.ata.R;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.utils.ATTakePhotoUtils;

public class SelectPhotoDialog extends Dialog implements View.OnClickListener {

    /**
     * Null until the camera entry is tapped; kept so onActivityResult can forward the camera's
     * result to it later.
     */
    private ATTakePhotoUtils atTakePhotoUtils;
    private OnResult onResult;
    /**
     * Set by showWithCallback and read by both sources when the user taps.
     */
    private boolean circleCrop;

    public SelectPhotoDialog(@NonNull Activity context) {
        super(context, R.style.Dialog_share);
        setOwnerActivity(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_photo);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.anim_share_dialog);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.tv_from_album).setOnClickListener(this);
        findViewById(R.id.tv_from_camera).setOnClickListener(this);
        findViewById(R.id.negativeButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_from_album: // 从图库里面选取一张图片
                // The album crop ratio 75 : 48 equals the camera's 1 : 0.64, because 48 / 75 =
                // 0.64, so both sources give the same shape.
                PhotoPicker.builder()
                        .setShowCamera(false)
                        .setCrop(true)
                        .setPreviewEnabled(false)
                        .setPhotoCount(1)
                        .setCircleCrop(circleCrop)
                        .setCropColors(R.color.purple_start , R.color.purple_start)
                        .setCropXY(75, 48)
                        .start(getOwnerActivity(), 233);
                break;
            case R.id.tv_from_camera: // 从相机里面获取图片
                atTakePhotoUtils = new ATTakePhotoUtils(getOwnerActivity())
                        .setCircleCrop(true)
                        .setCropX(1)
                        .setCircleCrop(circleCrop)
                        .setCrop(true)
                        .setCropY((float) 0.64)
                        .setToolbarColor(R.color.purple_start)
                        .setStatusbarColor(R.color.purple_start)
                        .OnResult(new ATTakePhotoUtils.OnResult() {
                            @Override
                            public void onResult(String path) {
                                if (onResult != null) {
                                    onResult.onResult(path);
                                }
                            }
                        });
                break;
        }
        // Dismissing does not clear onResult or the helper, so results that arrive later through
        // onActivityResult still reach the callback.
        dismiss();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and the callback is never called for them.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 233) {
                if (onResult != null) {
                    // Assumes a non-null Intent for an OK result with code 233, and passes its
                    // path extra as is.
                    onResult.onResult(data.getStringExtra("CAMEAR_PATH"));
                }
            } else {
                // Any code other than 233 is passed on only if the camera entry was used in this
                // dialog; otherwise it is dropped.
                if (atTakePhotoUtils != null) {
                    atTakePhotoUtils.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public void showWithCallback(OnResult onResult, boolean circleCrop) {
        this.onResult = onResult;
        this.circleCrop = circleCrop;
        show();
    }

    public interface OnResult {
        void onResult(String path);
    }
}
