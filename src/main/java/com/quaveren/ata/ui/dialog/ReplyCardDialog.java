/*
 * A bottom-anchored, full-width dialog that collects one line of reply text. Send trims the input
 * and refuses empty text with a toast. Otherwise it hands the text to the optional listener and
 * closes; cancel only closes. The field is cleared on every resume, so a reused instance never
 * shows the previous reply.
 */
package com.quaveren.ata.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.quaveren.ata.R;

/**
 * Bottom input for a reply to a card: the text goes to the OnConfirmListener, which posts it.
 */
public class ReplyCardDialog extends DialogFragment implements View.OnClickListener {

    private EditText editText;
    private OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog title bar so the inflated layout fills the window.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_reply_card, container, false);
        editText = (EditText) root.findViewById(R.id.et_reply_content);
        root.findViewById(R.id.tv_send).setOnClickListener(this);
        root.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window exists only after the dialog has been created, so the width and gravity are
        // set here rather than in onCreateView. Without this the dialog would sit centred at its
        // wrap width.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any text left from an earlier showing of the same instance.
        editText.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // Trimming means input made only of spaces counts as empty and is refused.
                String content = editText.getText().toString().trim();
                if (content.isEmpty()) {
                    Toast.makeText(getContext(), R.string.input_content, Toast.LENGTH_SHORT).show();
                    // Returning here skips dismiss(), so the dialog stays open for the user to
                    // type.
                    return;
                }
                // With no listener set, a non-empty reply is dropped and the dialog still closes.
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm(content);
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Receives the trimmed, non-empty reply text just before the dialog dismisses itself.
     */
    public interface OnConfirmListener {
        void onConfirm(String content);
    }
}
