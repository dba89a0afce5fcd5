/*
 * Shows a full-screen download progress dialog with an animated image, and switches between a
 * progress state and an error state. The host sends progress with setProgress and toggles the
 * state with onError and resume. The views these calls touch are looked up in onViewCreated, so
 * the calls only work once the view exists. In the error state the top button asks the host
 * listener to restart. The bottom button opens a confirmation dialog and reports a cancel only
 * after the user confirms.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.widget.DownloadProgress;

public class DownloadProgressDialog extends DialogFragment implements View.OnClickListener {
    private TextView tvProgress;
    private View ivError;
    private View tvError;
    private ImageView ivAnim;
    private DownloadProgress progressView;
    private AnimationDrawable anim;

    private View btnTop;
    private View btnBottom;

    /**
     * The layout and hide flags for the status and navigation bars are kept in one value so they
     * can be reapplied every time the system brings the bars back.
     */
    private int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private OnActionListener onActionListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frameless, translucent full-screen theme lets the layout fill the screen, and being
        // non-cancelable means back presses and outside touches don't dismiss it.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_download, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ivAnim = (ImageView) view.findViewById(R.id.iv_anim);
        // The image's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        anim = (AnimationDrawable) ivAnim.getBackground();
        anim.start();
        tvProgress = (TextView) view.findViewById(R.id.tv_progress);
        progressView = (DownloadProgress) view.findViewById(R.id.download_progress);
        ivError = view.findViewById(R.id.iv_error);
        tvError = view.findViewById(R.id.tv_error);
        btnTop = view.findViewById(R.id.btn_top);
        btnBottom = view.findViewById(R.id.btn_bottom);

        btnTop.setOnClickListener(this);
        btnBottom.setOnClickListener(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        final View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
        // The system can clear the hide flags when the user swipes the bars in, so each visibility
        // change reapplies uiOptions and the bars hide again.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                decorView.setSystemUiVisibility(uiOptions);
            }
        });
        return dialog;
    }

    /**
     * The percentage becomes a fraction for the progress view, so 45 becomes 0.45f and the label
     * is formatted with 45. The null guard skips calls made before onViewCreated has run.
     */
    public void setProgress(@IntRange(from = 0, to = 100) int progress) {
        if (progressView != null) {
            progressView.setPercent(progress / 100f);
            tvProgress.setText(getString(R.string.download_progress, progress));
        }
    }

    public void onError() {
        switchStatus(true);
    }

    public void resume() {
        switchStatus(false);
    }

    /**
     * There is no null guard here, so onError and resume must only be called after the view is
     * created. The top button is shown only in the error state, and the bottom button's visibility
     * is never changed.
     */
    private void switchStatus(boolean error) {
        if (error) {
            progressView.error();
        } else {
            progressView.resume();
        }
        ivAnim.setVisibility(error ? View.GONE : View.VISIBLE);
        ivError.setVisibility(error ? View.VISIBLE : View.GONE);
        tvError.setVisibility(error ? View.VISIBLE : View.GONE);
        tvProgress.setVisibility(error ? View.GONE : View.VISIBLE);
        btnTop.setVisibility(error ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top:
                if (onActionListener != null) {
                    onActionListener.onRestart();
                }
                break;
            case R.id.btn_bottom:
                // A cancel is reported only from onConfirm, so closing the confirmation any other
                // way reports nothing.
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                confirmDialog.show();
                confirmDialog.setContent("提示", "取消下载资源包将无法进入场景玩耍噢");
                confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (onActionListener != null) {
                            onActionListener.onCancel();
                        }
                    }
                });
                break;
        }
    }

    public interface OnActionListener {
        void onCancel();

        void onRestart();
    }

    /**
     * With no listener set, restart and confirmed cancel clicks do nothing.
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }
}
