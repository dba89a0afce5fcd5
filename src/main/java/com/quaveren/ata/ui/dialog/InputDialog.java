/*
 * Bottom input bar that collects one text message, with an optional length limit and optional
 * image picking, configured per call by a JSON object. showInputDialog opens it: it calls show(),
 * which builds the views in onCreate, then reads the limit, hint, image flag, size and crop from
 * the "data" object. The send listener writes the typed text back into that same data object and
 * hands the whole object to OnInputComplete. The image button passes the pick to PhotoPicker on
 * behalf of the owning Fragment. max_char is shared by showInputDialog, the TextWatcher and
 * onDetachedFromWindow.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveren.ata.R;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *  Description: 用于输入的弹窗, 包含发送消息
 */
public class InputDialog extends Dialog implements View.OnClickListener {

    private EditText editText;
    private Button sendMessage;
    private TextView tvLimitNum;
    /**
     * The caller's object, kept by reference. Sending writes isimage and content into its "data"
     * entry, so the caller sees them.
     */
    private JSONObject hintText;
    private ImageButton btnSelectImg;
    /**
     * Crop width and height from "image_size", or null to let PhotoPicker choose. Only read when
     * the image button is visible.
     */
    private int[] size;
    /**
     * 0 means none, 1 "x", 2 "y", 3 "xy"; the value goes to PhotoPicker.setCropType.
     */
    private int cropType;
    /**
     * Fragment the picker is started for, with request code 101.
     */
    private Fragment fragment;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_send:
                    // Trimmed, so input made only of spaces counts as empty; it just shows a toast
                    // and the dialog stays open.
                    String inputText = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(inputText)) {
                        Toast.makeText(getContext(), "请输入内容~",Toast.LENGTH_SHORT).show();
                    } else {
                        if (onInputComplete != null) {
                            try {
                                // Expects hintText to hold a "data" object, as showInputDialog
                                // does too.
                                JSONObject jsonObject = hintText.optJSONObject("data");
                                jsonObject.put("isimage",false);
                                jsonObject.put("content",inputText);
                                onInputComplete.onInputComplete(hintText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Hint and text are cleared before dismissing so the next showInputDialog
                        // starts empty. Without a listener the text is simply dropped.
                        editText.setHint("");
                        editText.setText("");
                        dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Uses the fragment's context for the window and keeps the fragment for the picker. Tapping
     * outside cancels.
     */
    public InputDialog(Fragment fragment) {
        super(fragment.getContext(), R.style.Dialog_transparent_adjust);
        this.fragment = fragment;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_limit);

        Window window = getWindow();
        assert window != null;
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        editText = (EditText) findViewById(R.id.et_send_msg);
        sendMessage = (Button) findViewById(R.id.btn_send);
        sendMessage.setOnClickListener(onClickListener);

        tvLimitNum = (TextView) findViewById(R.id.tv_limit_number);

        editText.addTextChangedListener(watcher);

        btnSelectImg = (ImageButton) findViewById(R.id.btn_select_img);
        btnSelectImg.setOnClickListener(this);
    }

    /**
     * 0 means no limit, and the watcher then skips the counter.
     */
    private int max_char;

    /**
     * show() comes first because editText and the other views only exist after onCreate has run.
     */
    public void showInputDialog(JSONObject hintText) {
        this.hintText = hintText;
        show();
        JSONObject jsonObject = hintText.optJSONObject("data");
        // With max_char 20, the LengthFilter stops input at 20 characters and the counter starts
        // at 20. Without it, any earlier filter is replaced by an empty array and the counter is
        // hidden.
        if (jsonObject.has("max_char")) {
            max_char = jsonObject.optInt("max_char");
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_char)});
            tvLimitNum.setVisibility(View.VISIBLE);
            tvLimitNum.setText(String.valueOf(max_char));
        } else {
            editText.setFilters(new InputFilter[0]);
            tvLimitNum.setVisibility(View.GONE);
        }
        String content = jsonObject.optString("content");
        editText.setHint(content);
        // Starts enabled only when the hint text is non-empty; after that the watcher enables it
        // by typed length.
        sendMessage.setEnabled(content.length() > 0);

        boolean isImaged = jsonObject.optBoolean("imaged");
        if (isImaged) {
            btnSelectImg.setVisibility(View.VISIBLE);
            // optInt gives 0 for a missing entry, so [720] yields a size of 720 by 0.
            if (jsonObject.has("image_size")) {
                size = new int[2];
                JSONArray jsonArray = jsonObject.optJSONArray("image_size");
                size[0] = jsonArray.optInt(0);
                size[1] = jsonArray.optInt(1);
            } else {
                size = null;
            }
            String cropStr = jsonObject.optString("image_crop");
            if ("x".equals(cropStr)) {
                cropType = 1;
            } else if ("y".equals(cropStr)) {
                cropType = 2;
            } else if ("xy".equals(cropStr)) {
                cropType = 3;
            } else {
                cropType = 0;
            }
        } else {
            btnSelectImg.setVisibility(View.GONE);
        }
    }

    /**
     * Counts down the remaining characters. With max_char 20 and 5 typed it shows 15; at 20 or
     * more it shows 0.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (max_char > 0) {
                if (s.length() < max_char) {
                    int laveNum = max_char - s.length();
                    tvLimitNum.setText(String.valueOf(laveNum));
                } else {
                    tvLimitNum.setText(String.valueOf(0));
                }
            }
            // Applies even with no limit, so emptying the field disables send.
            sendMessage.setEnabled(s.length() > 0);
        }
    };

    public interface OnInputComplete {
        void onInputComplete(JSONObject object);
    }

    private OnInputComplete onInputComplete;

    public void setOnInputComplete(OnInputComplete onInputComplete) {
        this.onInputComplete = onInputComplete;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_img:
                selectImg();
                break;
            default:
                break;
        }
    }

    /**
     * Picks one photo from the gallery, without camera or GIFs, with preview. The dialog stays
     * open meanwhile.
     */
    private void selectImg() {
        PhotoPicker.PhotoPickerBuilder builder = PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(false)
                .setShowGif(false)
                .setPreviewEnabled(true)
                .setCropType(cropType);
        if (size != null) {
            builder.setWidthAndHeight(size[0], size[1]);
        }
        // Started for the fragment with request code 101, which the fragment's result handling has
        // to match.
        builder.start(getContext(), fragment, 101);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // max_char is reset so that a later call without "max_char" does not keep counting against
        // the old limit; showInputDialog then clears the old LengthFilter.
        max_char = 0;
    }
}
