/*
 * Bottom sheet offering to replace or delete a picture. Replace and delete only forward to
 * OperationPicListener and leave the sheet open, so the listener has to dismiss it. The cancel
 * button is the only control here that closes it.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quaveren.ata.R;

/**
 * 图片替换、删除
 **/

public class OperationPicDialog extends Dialog implements View.OnClickListener {

    private TextView replaceTv;
    private TextView deleteTv;
    private OperationPicListener operationPicListener;

    public OperationPicDialog(@NonNull Context context) {
        super(context, R.style.Dialog_share);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_operation_pic);
        // Not cancelable, so neither back press nor an outside tap closes it.
        setCancelable(false);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.anim_share_dialog);
            getWindow().setLayout(-1, -2);
        }
        replaceTv = (TextView) findViewById(R.id.tv_replace);
        deleteTv = (TextView) findViewById(R.id.tv_delete);
        replaceTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
        findViewById(R.id.negativeButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_replace:
                // Without a listener the tap does nothing and the sheet stays open.
                if (operationPicListener != null) {
                    operationPicListener.replacePic();
                }
                break;
            case R.id.tv_delete:
                if (operationPicListener != null) {
                    operationPicListener.deletePic();
                }
                break;
            case R.id.negativeButton:
                dismiss();
                break;
            default:
                break;
        }

    }

    public interface OperationPicListener {
        void replacePic();

        void deletePic();
    }

    /**
     * Can be set before or after show(), since it is read at tap time.
     */
    public void setOperationPicListener(OperationPicListener operationPicListener) {
        this.operationPicListener = operationPicListener;
    }
}
