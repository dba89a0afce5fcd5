/*
 * Drives a chat screen's bottom input bar and routes whatever the user composes to
 * container.proxy. Two fields carry the @ target: showAt sets type and toUser, every accepted text
 * send or emoji tap passes them to the proxy, and resetType then clears them, so an @ applies to
 * one message only. The emoji grid and the soft keyboard are kept apart, so opening one hides the
 * other. A delayed keyboard request waits on uiHandler, and any hide cancels it. The owner must
 * call onPause and onDestroy so the keyboard closes and pending requests are dropped.
 */
package com.quaveren.ata.chat.module.input;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.EmojiAdapter;
import com.quaveren.ata.chat.module.Container;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.ui.dialog.inputDialog.CustomEmojiManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Input bar at the bottom of a chat screen: text (sent through the proxy as a message), the
 * custom emoji grid (handed to the engine through sendEmojiOrRedPacket), the photo picker, and the
 * @ mode that showAt starts.
 */
public class InputPanel {

    /**
     * Number of red-packet entries at the head of the emoji list; with 10 entries and the hide
     * setting on, the grid shows 6.
     */
    private static final int REDPACK_EMOJI_COUNT = 4;

    /**
     * Not final because reload swaps it when the panel is reused for another session; the
     * listeners read this field at event time, so they follow the swap.
     */
    private Container container;
    private final View view;
    /**
     * Handler of the thread that builds the panel; it holds the delayed keyboard request and is
     * emptied in onDestroy.
     */
    private final Handler uiHandler = new Handler();

    private EditText messageEditText;
    private View sendMessageButton;
    private View emojiButton;
    private View pickImageButton;
    private RecyclerView emojiList;
    private EmojiAdapter emojiAdapter;
    /**
     * What the grid shows, possibly a subList view of the manager's list; adapter positions index
     * into this list, not the full one.
     */
    private List<CustomEmojiManager.Entry> entries;

    // 0 普通, 3 @
    private int type;
    /**
     * The @ target; non-null only while type is 3, since showAt sets both and resetType and reload
     * clear both.
     */
    private UserInfoBean.DataBean toUser;

    public InputPanel(Container container, View view) {
        this.container = container;
        this.view = view;
        init();
    }

    /**
     * Rebinds to another session and drops any pending @, but keeps the typed text, the grid's
     * visibility and the entry list built in init.
     */
    public void reload(Container container) {
        this.container = container;
        type = 0;
        toUser = null;
        messageEditText.setHint(R.string.input_content);
    }

    private void init() {
        messageEditText = (EditText) view.findViewById(R.id.editTextMessage);
        sendMessageButton = view.findViewById(R.id.buttonSendMessage);
        emojiButton = view.findViewById(R.id.emoji_button);
        pickImageButton = view.findViewById(R.id.pick_img);
        emojiList = (RecyclerView) view.findViewById(R.id.rv_emoji);

        // Turns the keyboard's action key into a send key; the listener below treats it exactly
        // like the send button.
        messageEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onTextMessageSend();
                    // Returning true consumes the action so the keyboard does not also run its
                    // default handling.
                    return true;
                }
                return false;
            }
        });
        messageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Touching the field closes the emoji grid so grid and keyboard never show
                    // together, and tells the proxy the panel is expanding.
                    hideEmojiLayout();
                    container.proxy.onInputPanelExpand();
                }
                // Returning false lets the EditText still handle the touch, so it takes focus and
                // places the cursor.
                return false;
            }
        });
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextMessageSend();
            }
        });
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: an open grid gives way to the keyboard, a closed one opens and pushes
                // the keyboard down.
                if (emojiList.getVisibility() == View.VISIBLE) {
                    hideEmojiLayout();
                    showInputMethod();
                } else {
                    showEmojiLayout();
                }
            }
        });
        pickImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyboard and grid both close before the picker opens, so neither stays up behind
                // it.
                collapse(true);
                container.proxy.openPhotoPicker();
            }
        });

        entries = CustomEmojiManager.getInstance().getEntries();
        // Same rule as the scene input dialog: the red-packet emojis lead the list and are left out
        // when the app setting hides them.
        int hideRedpack = container.activity.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("hide_scene_redpack", 0);
        // The size check keeps subList from throwing when there are fewer than four entries.
        // Example: of 10 entries the grid keeps indices 4 to 9, so grid position 0 sends the fifth
        // entry's name.
        if (hideRedpack == 1 && entries.size() >= REDPACK_EMOJI_COUNT) {
            entries = entries.subList(REDPACK_EMOJI_COUNT, entries.size());
        }
        emojiAdapter = new EmojiAdapter(container.activity, entries);
        emojiAdapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                // Counted as an analytics event before the emoji is handed on.
                MobclickAgent.onEvent(container.activity, "click_expression");
                // The name comes from the trimmed list, so it matches the cell that was tapped.
                container.proxy.sendEmojiOrRedPacket(entries.get(position).name, type, toUser);
                // Clears the @ so it applies to this emoji only.
                resetType();
                collapse(true);
            }
        });
        emojiList.setLayoutManager(new GridLayoutManager(container.activity, 4));
        emojiList.setAdapter(emojiAdapter);
        // Starts hidden; only the emoji button opens it.
        emojiList.setVisibility(View.GONE);
    }

    private void onTextMessageSend() {
        // Trimmed first, so text of only spaces counts as empty and is never sent; the text sent
        // is the trimmed one.
        String text = messageEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        IMMessage message = createTextMessage(text);
        // Field and @ are cleared only when the proxy accepts the message, so a refused send keeps
        // both for another try.
        if (container.proxy.sendTextMessage(message, type, toUser)) {
            messageEditText.setText("");
            resetType();
        }
    }

    private void resetType() {
        type = 0;
        toUser = null;
        messageEditText.setHint(R.string.input_content);
    }

    public IMMessage createTextMessage(String text) {
        // In a chat room container.account serves as the room id for the room builder; any other
        // session type goes to the general builder with its session type.
        if (container.sessionType == SessionTypeEnum.ChatRoom) {
            return ChatRoomMessageBuilder.createChatRoomTextMessage(container.account, text);
        }
        return MessageBuilder.createTextMessage(container.account, container.sessionType, text);
    }

    /**
     * @ 某人: the next text or emoji names the user.
     */
    public void showAt(UserInfoBean.DataBean userInfoBean) {
        type = 3;
        toUser = userInfoBean;
        // Only the hint names the user; the field's text is left as typed.
        messageEditText.setHint("@" + userInfoBean.getNickname());
        hideEmojiLayout();
        showInputMethod();
        container.proxy.onInputPanelExpand();
    }

    private void showEmojiLayout() {
        // Keyboard goes down first so it and the grid are not up at the same time.
        hideInputMethod();
        emojiList.setVisibility(View.VISIBLE);
        container.proxy.onInputPanelExpand();
    }

    private void hideEmojiLayout() {
        emojiList.setVisibility(View.GONE);
    }

    private final Runnable showInputMethodRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) container.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Without an InputMethodManager the request is simply skipped.
            if (imm != null) {
                imm.showSoftInput(messageEditText, 0);
            }
        }
    };

    private void showInputMethod() {
        messageEditText.requestFocus();
        // Focus is requested at once and the keyboard 200 ms later; hideInputMethod removes this
        // post if a hide comes first.
        uiHandler.postDelayed(showInputMethodRunnable, 200);
    }

    private void hideInputMethod() {
        // Dropping a pending show keeps a keyboard queued by showAt or the emoji toggle from
        // popping back up after this hide.
        uiHandler.removeCallbacks(showInputMethodRunnable);
        InputMethodManager imm = (InputMethodManager) container.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        }
        messageEditText.clearFocus();
    }

    /**
     * Hides the keyboard and the emoji grid; true when the grid was open, so a back press is used
     * up by closing it.
     */
    public boolean collapse(boolean immediately) {
        // Read before hiding, since hideEmojiLayout always leaves the grid GONE.
        boolean wasExpanded = emojiList.getVisibility() == View.VISIBLE;
        hideEmojiLayout();
        hideInputMethod();
        return wasExpanded;
    }

    public void onPause() {
        hideInputMethod();
    }

    public void onDestroy() {
        // Removes the pending keyboard request and anything else posted, so nothing runs against
        // the views after the screen is gone.
        uiHandler.removeCallbacksAndMessages(null);
    }
}
