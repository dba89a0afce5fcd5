/*
 * Full-screen dialog where the user types a message on a card. On confirm, the card view is
 * captured as an image and passed with the text to the owning activity's command manager, and then
 * an intro step is shown. onCreate sizes and offsets the window from the screen width, wires the
 * close and confirm buttons, and prepares immersive UI flags that onWindowFocusChanged applies.
 * show(SparseArray) picks a random postmark and remembers its key, which confirm sends as a
 * command argument. Dismissing clears the text and resets that key to 0.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.intro.Intro7Fragment;
import com.quaveren.ata.ui.intro.IntroManager;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.ScreenShotUtils;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.widget.ATLimitEditText;

import java.util.Random;

public class CreatePlaneDialog extends Dialog {

    private ImageView close;
    private ATMainActivity activity;
    private ImageView ivReplace;
    private ATLimitEditText atEditText;
    private LinearLayout llParent;
    private ImageView ivPostmark;
    private int postmark_id;
    private int uiFlag;

    /**
     * The context must be an ATMainActivity, since any other Context fails this cast. onCreate
     * later reads it back through getOwnerActivity().
     */
    public CreatePlaneDialog(@NonNull Context context) {
        super(context,R.style.Dialog_transparent);
        setOwnerActivity((ATMainActivity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_airport);
        activity = (ATMainActivity) getOwnerActivity();
        Window window = getWindow();
        assert window != null;
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Index 0 is the width, 1 the height and 2 the upward shift. With Gravity.CENTER, a
        // negative y moves the window up from the centre.
        int[] layoutParam = calculateWidthAndHeight();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = layoutParam[0];
        lp.height = layoutParam[1];
        lp.y = -layoutParam[2];
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        // Views must be found before listeners are attached, because initListener dereferences
        // close and ivReplace.
        initView();
        initListener();
        setCanceledOnTouchOutside(false);

        // The flags are only stored here. They reach the decor view in onWindowFocusChanged, so
        // they are reapplied each time focus changes.
        uiFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                //隐藏虚拟按键
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        //全面屏沉浸模式，低版本退化为低亮度模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlag |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

    }

    private void initView() {
        close = (ImageView) findViewById(R.id.close);
        ivReplace = (ImageView) findViewById(R.id.iv_replace);
        atEditText = (ATLimitEditText) findViewById(R.id.at_edit_text);
        llParent = (LinearLayout) findViewById(R.id.ll_parent);
        ivPostmark = (ImageView) findViewById(R.id.iv_postmark);
    }

    private void initListener() {
        close.setOnClickListener(onClickListener);
        ivReplace.setOnClickListener(onClickListener);
        setOnDismissListener(listener);
    }

    /**
     * Resets state so the next opening starts with an empty text box and postmark 0, unless
     * show(SparseArray) picks a new one.
     */
    private DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener(){
        @Override
        public void onDismiss(DialogInterface dialog) {
            atEditText.setText("");
            postmark_id = 0;
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close:
                    dismiss();
                    break;
                case R.id.iv_replace:

                    // Not trimmed: a string of spaces passes both checks.
                    String content = atEditText.getText().toString();
                    // Empty text and text under four characters are each rejected with a toast,
                    // and the dialog stays open.
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                    } else if (content.length() < 4) {
                        Toast.makeText(activity, "请输入大于4字的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        // The card layout is captured and its path is stored with the text before
                        // the command runs. The dialog is not dismissed here.
                        String path = ScreenShotUtils.shootView(getContext(), llParent);
                        activity.commandManager.setShotViewPath(content, path);
                        // The second argument is the postmark key picked by show(SparseArray), or
                        // 0 if none has been picked since the last dismiss.
                        String[] args_ = {
                                "false",
                                String.valueOf(postmark_id),
                        };
                        activity.commandManager.handlerCommand("plane_f", args_);
                        IntroManager instance = IntroManager.getInstance();
                        instance.showIntro(new Intro7Fragment(), null);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 计算弹框的宽和高
     * 并计算得出对弹框向上偏移的距离
     */
    public int[] calculateWidthAndHeight() {
        // Example: a 1080 px wide screen gives a width of 900, a height of 1200 (a 3:4 card) and
        // an upward shift of 60.
        int[] layoutParam = new int[3];
        int width = ScreenUtils.getScreenWidth(getOwnerActivity());
        int dialogWidth = width * 5 / 6;
        int dialogHeight = dialogWidth * 4 / 3;
        int y = width / 18;
        layoutParam[0] = dialogWidth;
        layoutParam[1] = dialogHeight;
        layoutParam[2] = y;
        return layoutParam;
    }


    /**
     * Only chooses and loads a postmark. It never calls the no-argument show(), so displaying the
     * dialog is left to the caller. An empty array makes nextInt(0) throw. ivPostmark is only
     * assigned in onCreate, so the dialog must have been created before this is called.
     */
    public void show(SparseArray<String> postmarks) {
        Random random = new Random();
        int index = random.nextInt(postmarks.size());
        // keyAt turns the random position into the key stored there; get() then looks up that
        // key.
        postmark_id = postmarks.keyAt(index);
        Glide.with(getContext())
                .load(postmarks.get(postmark_id))
                .dontAnimate()
                .into(ivPostmark);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Reapplying the flags on each focus change hides the bars again after the system has
        // shown them.
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(uiFlag);
        }

    }
}
