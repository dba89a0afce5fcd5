/*
 * Runs a bottom-sheet chat input dialog with a text field, an emoji grid toggle and an
 * image-picker button, and hands finished messages to `container.proxy` (text and emoji) or
 * `imChatManager` (images). Text is sent when the IME send action fires, an emoji when its grid
 * cell is tapped, and an image when the host forwards the picker's result path to
 * `onActivityResult`. The `isExpand` and `isKeyboardShow` flags, plus a `Handler` that posts
 * delayed keyboard shows, keep the soft keyboard and the emoji grid from being open together.
 * `show` must be called to open the dialog; it sets the message `type` and the reply or mention
 * target, which later sends carry along.
 */
package com.quaveren.ata.ui.dialog.inputDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.EmojiAdapter;
import com.quaveren.ata.adapter.TextWatcherAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.manager.IMChatManager;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.widget.ATCustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONException;
import org.json.JSONObject;

public class InputPanel {

    private View contentView;
    private EditText input;
    private RecyclerView emojiList;
    private EmojiAdapter adapter;
    private ImageView emoji;

    private int currentPosition;

    private final Handler mHandler;
    private StateListDrawable keyboardDrawable;
    private StateListDrawable emojiDrawable;
    private MessageContainer container;
    private ATCustomDialog atCustomDialog;
    private CustomEmojiManager customEmojiManager;

    private final int redpackEmojiCount = 4;
    private List<CustomEmojiManager.Entry> entries;
    private ImageView pickImg;
    private int type;
    private UserInfoBean.DataBean userInfoBean;

    private boolean isFirst = true;
    private boolean isExpand = true;
    private boolean isKeyboardShow = true;
    private MessageType messageType = MessageType.TEXT;
    private final IMChatManager imChatManager;

    private boolean hideRedpack;

    /**
     * Reads the "hide_scene_redpack" preference, and a value of 1 hides the leading red-packet
     * emojis. The call order matters: `initData` needs the views from `initView`, and
     * `initListener` needs both the adapter from `initData` and the dialog from `showDialog`.
     */
    public InputPanel(MessageContainer container,IMChatManager manager) {

        this.container = container;
        mHandler = new Handler();
        imChatManager = manager;
        int hide_scene_redpack = container.activity.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("hide_scene_redpack", 0);
        if (hide_scene_redpack == 1){
            hideRedpack = true;
        }

        initView();
        showDialog();
        initData();

        initListener();

        mLruCache = new LruCache<String, Bitmap>(CACHE_DEFAULT_SIZE) {

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {

                // On eviction `newValue` is null, so the evicted bitmap is recycled. Re-putting
                // the same bitmap under its key keeps it alive.
                if (oldValue != newValue) {
                    oldValue.recycle();
                }
            }
        };
    }

    /**
     * A true `isExpand` means the grid is closed: the grid opens and the button shows the keyboard
     * icon. Otherwise the grid closes and the keyboard comes back.
     */
    private void switchEmojiButtonBg(boolean isExpand) {
        if (isExpand) {
            emoji.setImageDrawable(keyboardDrawable);
            showEmojiLayout();
        } else {
            emoji.setImageDrawable(emojiDrawable);
            showKeyboard();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_emoji:

                    // The adapter is attached on the first emoji click only, so the grid is not
                    // populated until it is first opened.
                    if (isFirst) {
                        emojiList.setAdapter(adapter);
                    }
                    isFirst = false;

                    switchEmojiButtonBg(isExpand);
                    break;
                case R.id.pick_img:
                    // The dialog is dismissed before the picker starts, and the chosen path comes
                    // back through `onActivityResult`.
                    hideInputLayout();
                    openAlbum();
                    break;
            }
        }
    };

    private void openAlbum() {
        PhotoPicker.builder()
                .setShowCamera(true)
                .setPhotoCount(1)
                .setCropColors(R.color.purple_start, R.color.purple_start)
                .setPreviewEnabled(false)
                .setCrop(false)
                .start(container.activity);
    }

    /**
     * Bitmap cache keyed by file path. `LruCache`'s default `sizeOf` counts each entry as 1, so
     * this limit is an entry count, not a byte count.
     */
    private int CACHE_DEFAULT_SIZE = 10240 * 1024;
    private LruCache<String, Bitmap> mLruCache;

    private TextWatcherAdapter watcherAdapter = new TextWatcherAdapter() {

        // Holds the offset and length of the text about to be replaced, as reported by
        // `beforeTextChanged`.
        private int start, count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.start = start;
            this.count = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * Returns a drawable only when `emot` equals the name of the entry at `currentPosition`; in
     * every other case it returns null. The cached bitmap is used when present, otherwise it is
     * decoded from the path.
     */
    private Drawable getDrawable(Context context, String emot) {
        Drawable drawable = null;
        if (emot != null) {

            if (entries.get(currentPosition).name.equals(emot)) {
                Bitmap bitmap = mLruCache.get(emot);
                if (bitmap == null) {
                    bitmap = loadBitmap(context, emot);
                }
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            }
        }

        return drawable;
    }

    private void replaceEmoji(Editable editable, int start, int count) {

        // Guards the `subSequence` below: with `start` 3 and `count` 4 the text must be at least 7
        // chars long. Match offsets are relative to `addText`, so `start` is added to map them
        // back into the editable.
        if ((count > 0) && ((editable.length() >= start + count))) {

            CharSequence addText = editable.subSequence(start, start + count);
            Matcher matcher = customEmojiManager.getPattern().matcher(addText);
            while (matcher.find()) {

                int from = start + matcher.start();
                int to = start + matcher.end();
                String emot = editable.subSequence(from, to).toString();
                Drawable drawable = getDrawable(container.activity, emot);
                // A match with no drawable stays plain text.
                if (drawable != null) {
                    ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    editable.setSpan(imageSpan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    private Bitmap loadBitmap(Context context, String s) {

        Resources r = context.getResources();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Treats the file as a 240 dpi (`DENSITY_HIGH`) image scaled to the screen density. For
        // example, on a 480 dpi screen a 48 px image decodes to 96 px.
        opts.inDensity = DisplayMetrics.DENSITY_HIGH;
        opts.inScreenDensity = r.getDisplayMetrics().densityDpi;
        opts.inTargetDensity = r.getDisplayMetrics().densityDpi;
        Bitmap temp = BitmapFactory.decodeFile(s, opts);
        // A failed decode returns null and caches nothing.
        if (temp != null) {
            mLruCache.put(s, temp);
        }

        return temp;
    }

    private EmojiAdapter.OnItemClickListener onItemClickListener = new EmojiAdapter.OnItemClickListener() {
        @Override
        public void onItemClickListener(View view, int position) {

            MobclickAgent.onEvent(container.activity,"click_expression");

            // The entry's name serves as both the message text and the image URL passed to the
            // proxy, along with the current `type` and recipient.
            String imageUrl = entries.get(position).name;

            IMMessage textMessage = imChatManager.createTextMessage();
            textMessage.setContent(entries.get(position).name);
            container.proxy.sendEmojiMessage(textMessage, imageUrl,type,userInfoBean);

            hideInputLayout();
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching the field while the grid is open switches back to the keyboard. Returning
            // false lets the `EditText` still handle the touch.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showKeyboard();
            }
            return false;
        }
    };

    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Resets the panel so the next open starts in keyboard mode with the emoji icon and an
            // empty field. `isExpand` returns to true only if the grid was open.
            if (isKeyboardShow)
                hideInputMethod();
            if (!isExpand) {
                hideEmojiLayout();
                isExpand = true;
            }
            emoji.setImageDrawable(emojiDrawable);
            input.setText("");
        }
    };

    private DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            showKeyboardDelayed();
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the IME send action with non-blank trimmed text sends. Blank input leaves the
            // dialog open. After a send, `type` drops to 0, so the next message is a plain one
            // unless `show` sets it again.
            if (actionId == EditorInfo.IME_ACTION_SEND){
                String trim = v.getText().toString().trim();
                if (!TextUtils.isEmpty(trim)){
                    container.proxy.sendTextMessage(trim,type,userInfoBean);
                    v.setText("");
                    hideInputLayout();
                    type = 0;
                }
            }

            return false;
        }
    };

    private void showEmojiLayout() {
        if (emojiList.getVisibility() == View.GONE) {
            emojiList.setVisibility(View.VISIBLE);
        }
        hideInputMethod();
        // A false `isExpand` records that the grid is now open.
        isExpand = false;
    }

    private void hideEmojiLayout() {
        if (emojiList != null && emojiList.getVisibility() != View.GONE)
            emojiList.setVisibility(View.GONE);
        showKeyboardDelayed();
    }

    private void showKeyboard() {
        hideEmojiLayout();
        showKeyboardDelayed();
        isExpand = true;
    }

    /**
     * This single shared instance lets `hideInputMethod` cancel any pending delayed show via
     * `removeCallbacks`.
     */
    private Runnable showInputMethodRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod();
        }
    };

    private void showKeyboardDelayed() {
        // Each call queues another show 100 ms later, and `hideInputMethod` removes all of them
        // still pending.
        mHandler.postDelayed(showInputMethodRunnable, 100);
    }

    private void initData() {

        // `subList` is a view over the manager's list starting after the first `redpackEmojiCount`
        // (4) entries, so grid positions index into the shortened list.
        entries = CustomEmojiManager.getInstance().getEntries();
        // skip the leading red-packet emojis when they are hidden
        if (hideRedpack){
            entries = entries.subList(redpackEmojiCount, entries.size());
        }
        adapter = new EmojiAdapter(container.activity, entries);
        emojiList.setLayoutManager(new GridLayoutManager(container.activity, 4));

        keyboardDrawable = new StateListDrawable();
        emojiDrawable = new StateListDrawable();

        // Pressed and unpressed states use the same selector drawable.
        keyboardDrawable.addState(new int[]{android.R.attr.state_pressed}, container.activity.getResources().getDrawable(R.drawable.selector_keyboard));
        keyboardDrawable.addState(new int[]{-android.R.attr.state_pressed}, container.activity.getResources().getDrawable(R.drawable.selector_keyboard));
        emojiDrawable.addState(new int[]{android.R.attr.state_pressed}, container.activity.getResources().getDrawable(R.drawable.selector_emoji));
        emojiDrawable.addState(new int[]{-android.R.attr.state_pressed}, container.activity.getResources().getDrawable(R.drawable.selector_emoji));
    }

    private void initListener() {
        emoji.setOnClickListener(clickListener);
        pickImg.setOnClickListener(clickListener);
        adapter.setOnItemClickListener(onItemClickListener);
        input.addTextChangedListener(watcherAdapter);
        input.setOnEditorActionListener(editorActionListener);
        atCustomDialog.setOnDismissListener(onDismissListener);
        atCustomDialog.setOnShowListener(onShowListener);
        input.setOnTouchListener(onTouchListener);
    }

    /**
     * Fetches the recipient's profile asynchronously. Only `errno` 0 with a non-null data object
     * replaces `userInfoBean`; a failure or malformed JSON leaves it as `show` set it (null), so
     * messages sent before a reply arrives carry no recipient bean.
     */
    public void getUserInfo(String user_id){

        AbstractResponse<String> userInfoListener = new AbstractResponse<String>() {


            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int errno = object.optInt("errno");
                    if (errno == 0){
                        Gson gson = new Gson();
                        UserInfoBean userInfoBean = gson.fromJson(result, UserInfoBean.class);
                        if (userInfoBean.getData() != null){
                            InputPanel.this.userInfoBean = userInfoBean.getData();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {

            }
        };

        PostRequest postRequest = (PostRequest) IRequest
                .post(container.activity, ATConstants.getUserInfo)
                .params("user_id",user_id);

        postRequest.cacheMode(CacheMode.DEFAULT).execute(userInfoListener);

    }

    public void hideEmojiAndPicture(){
        // Leaves only the text field in the dialog.
        emoji.setVisibility(View.GONE);
        pickImg.setVisibility(View.GONE);
    }

    private void initView() {
        contentView = LayoutInflater.from(container.activity).inflate(R.layout.dialog_edit_box, null);
        input = (EditText) contentView.findViewById(R.id.et_send_msg);
        emoji = (ImageView) contentView.findViewById(R.id.tv_emoji);
        pickImg = (ImageView) contentView.findViewById(R.id.pick_img);
        emojiList = (RecyclerView) contentView.findViewById(R.id.rv_emoji);

        // Makes the IME action key fire `editorActionListener` with `IME_ACTION_SEND`.
        input.setImeOptions(EditorInfo.IME_ACTION_SEND);

        input.setRawInputType(InputType.TYPE_CLASS_TEXT);

    }

    private void showDialog() {

        // The dialog is cancelable and anchored to the screen bottom. Its show and dismiss events
        // drive the keyboard through the listeners set in `initListener`.
        atCustomDialog = new ATCustomDialog.Builder(container.activity)
                .setParentId(R.layout.dialog_parent_box)
                .Location(ATCustomDialog.Location.BOTTOM)
                .setContentView(contentView)
                .isCancel(true)
                .create();

    }

    public <T> void show(int type,T userInfoBean){

        this.type = type;
        atCustomDialog.show();

        if (userInfoBean instanceof UserInfoBean.DataBean){

            this.userInfoBean = (UserInfoBean.DataBean) userInfoBean;

            if (type == 2) {
                this.input.setHint(container.activity.getString(R.string.reply_extra,this.userInfoBean.getNickname()));
            }else if (type == 3){

                this.input.setHint("@"+this.userInfoBean.getNickname());
            }

        } else if (userInfoBean instanceof JSONObject){

            String toname = ((JSONObject) userInfoBean).optString("toname");
            String toid = ((JSONObject) userInfoBean).optString("toid");

            if (type == 2) {
                this.input.setHint(container.activity.getString(R.string.reply_extra,toname));
            }else if (type == 3){

                this.input.setHint("@"+toname);
            }

            this.userInfoBean = null;
            getUserInfo(toid);

        } else if (userInfoBean == null) {
            this.input.setHint(R.string.input_content);
        }

    }

    private void hideInputLayout() {

        // Hiding the IME first cancels queued keyboard shows. Dismissing then runs
        // `onDismissListener`, which resets the panel state.
        hideInputMethod();

        if (atCustomDialog.isShowing()) {
            atCustomDialog.dismiss();
        }

    }


    private void hideInputMethod() {
        // Without this, a queued show could reopen the keyboard right after it is hidden.
        mHandler.removeCallbacks(showInputMethodRunnable);
        InputMethodManager inputManager =
                (InputMethodManager) container.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assert inputManager != null;
        inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
        input.clearFocus();
        isKeyboardShow = false;
    }

    private void showInputMethod() {
        input.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) container.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assert inputManager != null;
        inputManager.showSoftInput(input, 0);
        isKeyboardShow = true;

    }

    public void onStop() {
        // Closes the keyboard and dialog when the host stops.
        hideInputLayout();
    }

    public <T extends IMMessage> void onActivityResult(int requestCode, int resultCode,String path) {


        // The proxy prepares the image message, and only a non-null result is sent and closes the
        // dialog. The unchecked cast assumes the proxy returns the `T` the caller expects.
        File file = new File(path);
        IMMessage message = imChatManager.createImageMessage(file);
        T t = (T) container.proxy.sendImageMessage(message,path);
        if (t != null) {
            imChatManager.sendMessage(t);
            hideInputLayout();
        }


    }

    public void showEmoji() {

        // `type` 0 with no target opens the dialog with the default hint.
        show(0,null);
        // The emoji click runs after the dialog's onShow, so its hide cancels that delayed keyboard
        // show. The delayed hide posted next leaves only the grid visible.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                emoji.performClick();
                hideKeyboardDelayed();
            }
        });

    }

    private void hideKeyboardDelayed(){
        // This runnable is anonymous, so `hideInputMethod`'s `removeCallbacks` cannot cancel it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideInputMethod();
            }
        },100);

    }

    public void showPickImg(Fragment fragment) {

        // Same picker settings as `openAlbum`, but started against the fragment, and the dialog
        // stays as it is.
        PhotoPicker.builder()
                .setShowCamera(true)
                .setPhotoCount(1)
                .setCropColors(R.color.purple_start, R.color.purple_start)
                .setPreviewEnabled(false)
                .setCrop(false)
                .start(container.activity,fragment);

    }

    private enum MessageType {
        TEXT, PICTURE, AT, RELOAD, REPLY

    }
}
