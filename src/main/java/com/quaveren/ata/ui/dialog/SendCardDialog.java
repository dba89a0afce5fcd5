/*
 * Lets the user write a text card to another user, as a DialogFragment. The recipient's name and
 * id travel in the arguments, so a fragment rebuilt through the empty constructor gets them back
 * in onCreate. onCreateView sizes the card from screen metrics and places cancel and confirm at
 * mirrored offsets above it. Confirm requires at least cardTextMinCount characters after trimming;
 * it then hands the card view and trimmed text to the listener and dismisses, or, with no
 * listener, posts the text to the send-card endpoint and dismisses only when errno is 0. Cancel
 * notifies the listener and dismisses.
 */
package com.quaveren.ata.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.widget.ATLimitEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场发送卡片的弹窗
 */

public class SendCardDialog extends DialogFragment implements View.OnClickListener {

    /**
     * One limit serves both the edit text's minimum count and the length check done on confirm.
     */
    private int cardTextMinCount = 4;
    private String user_name;
    private int user_id;


    /**
     * The system rebuilds the dialog through this constructor; the name and id come back from the
     * arguments.
     */
    public SendCardDialog() {
    }

    public SendCardDialog(String user_name, int user_id) {
        Bundle args = new Bundle();
        args.putString("user_name", user_name);
        args.putInt("user_id", user_id);
        setArguments(args);
    }

    public void setOnPlaygroundSendCardListener(OnPlaygroundSendCardListener onPlaygroundSendCardListener) {
        this.onPlaygroundSendCardListener = onPlaygroundSendCardListener;
    }

    /**
     * A plain field, not an argument, so a fragment rebuilt by the system has no listener and
     * confirm falls back to sendCard.
     */
    private OnPlaygroundSendCardListener onPlaygroundSendCardListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so the fragment has to be created through the
        // two-argument constructor or be restored with its arguments.
        user_name = getArguments().getString("user_name");
        user_id = getArguments().getInt("user_id");
        // setStyle takes effect only before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_Send_card);
    }

    private FrameLayout card;
    private ATLimitEditText editText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_send_card, container, false);
        card = (FrameLayout) root.findViewById(R.id.fl_card);

        // cardSize holds width, height and top margin in that order, as read by the lines below.
        int[] cardSize = ScreenUtils.calculateCardWidthAndHeight(getActivity());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) card.getLayoutParams();
        layoutParams.width = cardSize[0];
        layoutParams.height = cardSize[1];
        layoutParams.topMargin = cardSize[2];


        // 发送卡片的按钮和取消按钮
        ImageButton btnCancel = (ImageButton) root.findViewById(R.id.btn_cancel);
        ImageButton btnConfirm = (ImageButton) root.findViewById(R.id.btn_confirm);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);


        // Both buttons sit 47dp above the card's top and half a card width minus 25dp to each
        // side; for a 600px card at density 2, 300 - 50 = 250, so cancel gets -250 and confirm
        // 250.
        int topMargin = cardSize[2] - ScreenUtils.dp2px(getContext(), 47);
        int leftMargin = cardSize[0] / 2 - ScreenUtils.dp2px(getContext(), 25);
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) btnCancel.getLayoutParams();
        lp1.topMargin = topMargin;
        lp1.leftMargin = -leftMargin;
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) btnConfirm.getLayoutParams();
        lp2.topMargin = topMargin;
        lp2.leftMargin = leftMargin;

        editText = (ATLimitEditText) root.findViewById(R.id.edit_text);
        editText.setMinLimitCount(cardTextMinCount);


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the text on every resume, including a return from the background.
        editText.setText("");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        assert window != null;
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog window's attributes are widened to full screen in both directions.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The check uses trimmed text, so "  ab  " counts as 2 characters and is rejected
                // when the minimum is 4.
                if (editText.getText().toString().trim().length() < cardTextMinCount) {
                    Toast.makeText(getContext(), "请至少输入" + cardTextMinCount + "个字", Toast.LENGTH_SHORT).show();
                } else {
                    if (onPlaygroundSendCardListener != null) {
                        // The listener gets the trimmed text and is left to send it; sendCard is
                        // skipped on this path.
                        onPlaygroundSendCardListener.clickSend(card, editText.getText().toString().trim());
                        dismiss();
                    } else {
                        // This path sends the untrimmed text and leaves the dialog open until the
                        // server reply arrives.
                        sendCard();
                    }
                }
                break;
            case R.id.btn_cancel:
                if (onPlaygroundSendCardListener != null) {
                    onPlaygroundSendCardListener.clickClose();
                }
                dismiss();
                break;
        }
    }

    private void sendCard() {
        // The answer may come after the dialog is closed, when it has no context of its own.
        final Context context = getContext();
        ((PostRequest) ((PostRequest) IRequest.post(getContext(), ATConstants.SEND_CARD)
                .params("user_id", String.valueOf(user_id)))
                .params("content", editText.getText().toString())
                .params("type", "1"))
                .execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // getInt throws when errno is missing, which lands in the catch; that
                            // reply and a non-zero errno both leave the dialog open with no
                            // message.
                            int errno = new JSONObject(result).getInt("errno");
                            if (errno == 0) {
                                Toast.makeText(context, "发送卡片成功" + user_name, Toast.LENGTH_SHORT).show();
                                // The outer dialog is named explicitly because this runs inside
                                // the anonymous response class.
                                SendCardDialog.this.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public interface OnPlaygroundSendCardListener {
        void clickClose();

        void clickSend(View card, String toString);
    }
}
