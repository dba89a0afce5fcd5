/*
 * Text-entry dialog with an optional length limit and counter, returning the trimmed text plus an
 * extra tag to a listener. setDefaultValue sets the title, limit, initial text and tag, and needs
 * the views from onCreate, so it must follow show(). A text watcher cuts input to the limit,
 * refreshes the counter and enables confirm only when text is present. Confirm delivers non-blank
 * text and dismisses; cancel reports onCancel with the tag.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaveren.ata.R;

public class ConfirmInputDialog extends Dialog implements View.OnClickListener {


    private TextView tv_title;
    private EditText et_content;
    private TextView negativeButton;
    private TextView confirm;
    private ConfirmInputListener confirmInputListener;
    /**
     * Caller's tag, returned unchanged with both callbacks; null is stored as "".
     */
    private String extra;
    private TextView input_text_counter_tv;

    public void setConfirmInputListener(ConfirmInputListener confirmInputListener) {
        this.confirmInputListener = confirmInputListener;
    }

    /**
     * 0 means no limit and no counter; set by setDefaultValue.
     */
    private int INPUT_MAX_VALUE = 0;

    private Context mContext;

    public ConfirmInputDialog(@NonNull Context context) {
        super(context, R.style.Dialog_transparent_adjust);
        mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_input);
        setCanceledOnTouchOutside(false);
        initView();

    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_content = (EditText) findViewById(R.id.et_content);

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With limit 10 and a 15-character paste, setText keeps the first 10, re-enters
                // this watcher with 10 characters, and the counter reads "10/10".
                if (INPUT_MAX_VALUE != 0) {
                    if (editable.toString().length() > INPUT_MAX_VALUE) {
                        et_content.setText(editable.toString().substring(0, INPUT_MAX_VALUE));
                        et_content.setSelection(INPUT_MAX_VALUE);
                        input_text_counter_tv.setText(INPUT_MAX_VALUE + "/" + INPUT_MAX_VALUE);
                    } else {
                        input_text_counter_tv.setText(et_content.getText().toString().length() + "/" + INPUT_MAX_VALUE);
                    }
                }
                // Empty text greys out confirm and makes it unclickable; any character enables it.
                if (editable.toString().length() > 0) {
                    confirm.setTextColor(Color.parseColor("#896aed"));
                    confirm.setClickable(true);
                } else {
                    confirm.setTextColor(Color.parseColor("#989898"));
                    confirm.setClickable(false);
                }

            }
        });
        // The counter is bound after the watcher is added, which works only because no text
        // changes before onCreate finishes.
        input_text_counter_tv = (TextView) findViewById(R.id.input_text_counter_tv);
        negativeButton = (TextView) findViewById(R.id.negativeButton);
        confirm = (TextView) findViewById(R.id.confirm);
        negativeButton.setOnClickListener(this);
        confirm.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                // Whitespace-only input passes the length check but trims to empty, so nothing is
                // sent and the dialog stays open; with no listener it also stays open.
                if (et_content.getText().toString().length() > 0) {
                    if (confirmInputListener != null && !TextUtils.isEmpty(et_content.getText().toString().trim())) {
                        confirmInputListener.confirmInput(et_content.getText().toString().trim(), extra);
                        dismiss();
                    }
                }

                break;
            case R.id.negativeButton:
                // Calls onCancel only while showing, then dismisses.
                if (isShowing()) {
                    if (confirmInputListener != null) {
                        confirmInputListener.onCancel(extra);
                    }
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }


    /**
     * The limit is stored before setText so the watcher cuts an over-long default; with limit 20
     * and default "hello" the counter shows "5/20", the cursor sits at the end, and an empty title
     * falls back to R.string.input_content.
     */
    public void setDefaultValue(String title, int inputMaxValue, String defaultValue, String extra) {
        this.INPUT_MAX_VALUE = inputMaxValue;
        if (INPUT_MAX_VALUE > 0) {
            input_text_counter_tv.setVisibility(View.VISIBLE);
        } else {
            input_text_counter_tv.setVisibility(View.GONE);
        }
        tv_title.setText(TextUtils.isEmpty(title) ? mContext.getString(R.string.input_content) : title);
        et_content.setText(TextUtils.isEmpty(defaultValue) ? "" : defaultValue);
        et_content.setSelection(et_content.getText().length());
        if (INPUT_MAX_VALUE > 0)
            input_text_counter_tv.setText(et_content.getText().length() + "/" + INPUT_MAX_VALUE);
        this.extra = extra == null ? "" : extra;
    }

    public interface ConfirmInputListener {
        void confirmInput(String content, String extra);

        void onCancel(String extra);
    }
}
