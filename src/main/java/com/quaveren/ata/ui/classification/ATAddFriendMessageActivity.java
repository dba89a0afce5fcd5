/*
 * Shows an editable greeting for a friend request, validates the trimmed text when complete is
 * tapped, and returns it to the caller with the target user ID. start() launches the screen for a
 * result with a title, hint and user ID. initListener reads the nullable flag, which initData and
 * onInnerClick depend on. When empty input is disallowed, the field's check listener turns the
 * complete button on and off. Cancel finishes without setting a result; complete sets RESULT_OK
 * with INPUT_CONTENT and F_USER_ID.
 */
package com.quaveren.ata.ui.classification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.widget.ATEditText;
import com.quaveren.ata.widget.ATEditTextContent;

public class ATAddFriendMessageActivity extends ATBaseActivity {
    public static final String TITLE = "title";                 //标题
    public static final String HINT_CONTENT = "hint_content";   //输入框预输入字
    public static final String INPUT_CONTENT = "input_content"; //输入框内容
    public static final String MAX_LENGTH = "max_length";       //允许输入最大长度。默认不限制
    public static final String MIN_LENGTH = "min_length";       //允许输入最小长度。默认不限制
    public static final String NULLABLE = "nullable";           //是否允许非输入空内容,默认为false
    public static final String F_USER_ID = "f_user_id";          //对方用户ID
    private TextView tvCancel, tbTitle, complete;           //取消按钮，编辑界面标题，完成按钮
    private ATEditTextContent ateGreet;                         //输入框

    /**
     * start this activity
     *
     * @param context
     * @param hintString ：hint_content
     * @param fUserId    ：对方用户ID
     */
    public static void start(Activity context, String hintString, String fUserId) {
        // Only title, hint and user ID are passed, so a screen started this way uses the defaults
        // for MAX_LENGTH, MIN_LENGTH and NULLABLE: no length limit, no minimum, and empty input
        // not allowed.
        Intent intent = new Intent(context, ATAddFriendMessageActivity.class);
        intent.putExtra(TITLE, context.getString(R.string.greet));
        intent.putExtra(HINT_CONTENT, hintString);
        intent.putExtra(F_USER_ID, fUserId);
        // The caller gets the outcome in onActivityResult under REQUEST_CODE, with the text in
        // INPUT_CONTENT and the user ID in F_USER_ID.
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * activity request code
     */
    public static final int REQUEST_CODE = 196;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_atadd_friend_message;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tbTitle = (TextView) findViewById(R.id.tb_title);
        complete = (TextView) findViewById(R.id.tb_send);
        ateGreet = (ATEditTextContent) findViewById(R.id.ate_greet);
    }

    @Override
    protected void initListener() {
        tvCancel.setOnClickListener(this);
        tbTitle.setOnClickListener(this);
        complete.setOnClickListener(this);
        // This flag is read here, not in initData, so initData's branch on nullable sees the
        // extra's value only if this method has already run.
        nullable = getIntent().getBooleanExtra(NULLABLE, false);
        if (!nullable) {
            ateGreet.setCheckSuccessListener(onCheckSuccessListener);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String hintString = bundle.getString(HINT_CONTENT);
            fUserId = bundle.getString(F_USER_ID);
            // A non-empty hint is set as real text, not as a hint, and the cursor is moved to its
            // end. With no hint and empty input disallowed, complete starts disabled until the
            // check listener enables it.
            if (!TextUtils.isEmpty(hintString)) {
                ateGreet.setText(hintString);
                ateGreet.setSelection(hintString.length());
            } else if (!nullable) {
                complete.setEnabled(false); //默认不能点击
            }

            String title = bundle.getString(TITLE);
            if (!TextUtils.isEmpty(title)) {
                tbTitle.setText(title);
            }

            // Zero or below, including the -1 default, adds no length filter; a value of 20 stops
            // typing at 20 characters.
            int maxlength = bundle.getInt(MAX_LENGTH, -1);  //默认不限制
            if (maxlength > 0) {
                ateGreet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlength)});
            }
            // -1 means no minimum; onInnerClick compares this value with the trimmed length.
            minLength = bundle.getInt(MIN_LENGTH, -1);
        }
        tvCancel.setText(R.string.cancel);
        complete.setText(R.string.complete);
    }

    private int minLength;
    private boolean nullable;
    private String fUserId;

    @Override
    public void onInnerClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tb_send:
                // The checks run on the trimmed text. With minLength 5, "  hi  " becomes "hi"
                // (length 2) and is rejected. When nullable is true, empty text still fails any
                // positive minimum, because 0 is below it.
                String content = ateGreet.getText().toString().trim();
                if (!nullable && TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                } else if (minLength != -1 && content.length() < minLength) {
                    Toast.makeText(this, "输入内容不能少于" + minLength + "个字", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(INPUT_CONTENT, content);
                    intent.putExtra(F_USER_ID, fUserId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Registered only when empty input is disallowed; it enables complete exactly when the field
     * reports a successful check.
     */
    private ATEditText.OnCheckSuccessListener onCheckSuccessListener = new ATEditText.OnCheckSuccessListener() {
        @Override
        public void onCheckSuccessListener(ATEditText editText, boolean isSuccess) {
            complete.setEnabled(isSuccess);
        }
    };
}
