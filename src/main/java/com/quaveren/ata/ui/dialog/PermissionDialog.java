/*
 * Non-cancelable notice listing the camera and location permissions, with both checkboxes disabled
 * so they only show their layout state. The caller attaches its own action to nextButton, which
 * exists only after show() has run onCreate.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.quaveren.ata.R;

/**
 * 获取相机、定位权限弹窗
 **/

public class PermissionDialog extends Dialog {

    public View nextButton;
    private CheckBox mCbCamera;
    private CheckBox mCbLocation;


    public PermissionDialog(@NonNull Context context) {
        super(context, R.style.Dialog_share);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_permission);

        nextButton = findViewById(R.id.btn_next);
        mCbCamera = (CheckBox) findViewById(R.id.cb_camera_permission);
        mCbLocation = (CheckBox) findViewById(R.id.cb_location_permission);
        // Disabled so the user cannot toggle them.
        mCbCamera.setEnabled(false);
        mCbLocation.setEnabled(false);
        setCancelable(false);
    }

}
