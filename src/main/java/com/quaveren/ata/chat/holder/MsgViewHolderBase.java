/*
 * Base binder for one chat message row. convert stores the row view, context and message, parses
 * the message content as JSON (an empty object if parsing fails), then runs inflate, refresh and
 * bindHolder in that order. inflate finds the shared row widgets and inflates the subclass layout
 * into the content container. refresh then sets avatar, nickname, level icon, time, send status,
 * listeners and content placement, and finally calls bindContentView. Subclasses supply the layout
 * id and their own view lookup and binding, and may override the click, background, placement and
 * visibility hooks. Every field is reassigned on each convert.
 */
package com.quaveren.ata.chat.holder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.quaveren.ata.R;
import com.quaveren.ata.chat.module.list.MsgAdapter;
import com.quaveren.ata.chat.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.quaveren.ata.constants.Level;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.utils.TimeFormatter;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MsgViewHolderBase extends RecyclerViewHolder<BaseMultiItemFetchLoadAdapter,BaseViewHolder,IMMessage> {

    protected BaseMultiItemFetchLoadAdapter adapter;
    // data
    protected IMMessage message;

    // view
    protected View view;
    protected Context context;
    protected TextView timeTextView;
    private ATCircleImageView avatarLeft;
    private ATCircleImageView avatarRight;
    protected ProgressBar progressBar;
    protected View alertButton;
    protected FrameLayout contentContainer;
    protected View.OnLongClickListener longClickListener;

    /**
     * Rebuilt on every convert and not null after it, because a parse failure stores an empty
     * object; missing keys therefore read as opt* defaults.
     */
    protected JSONObject mJSONObject;

    /**
     * Converts a user level number into an icon resource; convert creates a new one each time.
     */
    private Level mLevel;

    public ImageView nameIconView;

    protected TextView nameTextView;

    protected LinearLayout nameContainer;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    /**
     * Runs last in refresh, after the shared widgets are bound, so subclasses can read message and
     * mJSONObject here.
     */
    protected abstract void bindContentView();

    /**
     * This layout is inflated only while contentContainer has no children, so a recycled row keeps
     * its earlier content views.
     */
    protected abstract int getContentResId();

    /**
     * Runs on every inflate, after the content layout exists, so subclasses look up their content
     * views here each time.
     */
    protected abstract void inflateContentView();

    protected void bindHolder(BaseViewHolder holder) {
    }

    protected void onItemClick() {
    }

    /**
     * Returning true consumes the long press; returning false lets the adapter's event listener
     * receive it, if one is set.
     */
    protected boolean onItemLongClick() {
        return false;
    }

    /**
     * Used only when setContent runs for a non-middle item; the default 0 clears the background.
     */
    protected int leftBackground() {
        return 0;
    }

    protected int rightBackground() {
        return 0;
    }

    /**
     * A middle item hides the avatar and nickname and centres the body layout.
     */
    protected boolean isMiddleItem() {
        return false;
    }

    protected boolean isShowHeadImage() {
        return true;
    }
    /**
     * When both this and isMiddleItem are false, setContent leaves the body layout, gravity and
     * background as they were.
     */
    protected boolean isShowBubble() {
        return true;
    }

    protected boolean shouldDisplayReceipt() {
        return true;
    }

    /**
     * Throws ClassCastException if the holder was built with an adapter of another type.
     */
    protected final MsgAdapter getMsgAdapter() {
        return (MsgAdapter) adapter;
    }

    protected boolean shouldDisplayNick() {
        return !isMiddleItem();
    }

    /**
     * Starts an SDK download only for FileAttachment; other attachments and a null attachment are
     * ignored.
     */
    protected void downloadAttachment() {
        if (message.getAttachment() != null && message.getAttachment() instanceof FileAttachment) {
            NIMClient.getService(MsgService.class).downloadAttachment(message, true);
        }
    }

    /**
     * The view's params must be FrameLayout.LayoutParams, or the cast throws; gravity is written
     * into the existing params without calling setLayoutParams.
     */
    protected final void setGravity(View view, int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = gravity;
    }

    /**
     * Reassigning the params after changing them makes each view lay itself out again at the new
     * size.
     */
    protected void setLayoutParams(int width, int height, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams maskParams = view.getLayoutParams();
            maskParams.width = width;
            maskParams.height = height;
            view.setLayoutParams(maskParams);
        }
    }

    /**
     * Searches the row view stored by convert, so it can't be used before the first convert; the
     * unchecked cast fails at the caller's assignment if the type is wrong.
     */
    protected <T extends View> T findViewById(int id) {
        return (T) view.findViewById(id);
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    @Override
    public void convert(BaseViewHolder holder, IMMessage data, int position, boolean isScrolling) {
        this.view = holder.getConvertView();
        this.context = holder.getContext();
        this.message = data;
        mLevel = new Level();
        try {
            // Content that is not JSON is logged and replaced by an empty object, so later
            // optString calls return empty strings and optInt returns 0.
            mJSONObject = new JSONObject(message.getContent());
        } catch (JSONException e) {
            e.printStackTrace();
            mJSONObject = new JSONObject();
        }
        // The order matters: refresh reads the view fields that inflate fills, and bindHolder runs
        // after everything is bound.
        inflate();
        refresh();
        bindHolder(holder);
    }

    protected final void inflate() {
        timeTextView = (TextView) findViewById(R.id.message_item_time);
        avatarLeft = (ATCircleImageView) findViewById(R.id.message_item_portrait_left);
        avatarRight = (ATCircleImageView) findViewById(R.id.message_item_portrait_right);
        alertButton = findViewById(R.id.message_item_alert);
        progressBar = (ProgressBar) findViewById(R.id.message_item_progress);
        nameTextView = (TextView) findViewById(R.id.message_item_nickname);
        contentContainer = (FrameLayout) findViewById(R.id.message_item_content);
        nameIconView = (ImageView) findViewById(R.id.message_item_name_icon);
        nameContainer = (LinearLayout) findViewById(R.id.message_item_name_layout);

        // content view
        if (contentContainer.getChildCount() == 0) {
            // The child-count check keeps a recycled row from inflating the content layout a
            // second time and stacking duplicate views.
            View.inflate(view.getContext(), getContentResId(), contentContainer);
        }
        inflateContentView();
    }

    protected final void refresh() {
        setHeadImageView();
        setNameTextView();
        setNameIconView();
        setTimeTextView();
        setStatus();
        setOnClickListener();
        setLongClickListener();
        setContent();
        bindContentView();
    }

    /**
     * Rebinds the last message without inflating again; it is skipped before the first convert,
     * while message is still null.
     */
    public void refreshCurrentItem() {
        if (message != null) {
            refresh();
        }
    }

    private void setTimeTextView() {
        if (getMsgAdapter().needShowTime(message)) {
            timeTextView.setVisibility(View.VISIBLE);
            String timeString = TimeFormatter.formatForCard(new Date(message.getTime()));
            timeTextView.setText(timeString);
        } else {
            timeTextView.setVisibility(View.GONE);
        }
    }

    private void setStatus() {
        MsgStatusEnum status = message.getStatus();
        // Only fail shows the alert button, and only sending shows the progress bar; success,
        // read, unread and any other status hide both.
        switch (status) {
            case fail:
                progressBar.setVisibility(View.GONE);
                alertButton.setVisibility(View.VISIBLE);
                break;
            case sending:
                progressBar.setVisibility(View.VISIBLE);
                alertButton.setVisibility(View.GONE);
                break;
            case success:
            case read:
            case unread:
            default:
                progressBar.setVisibility(View.GONE);
                alertButton.setVisibility(View.GONE);
                break;
        }
    }

    private void setHeadImageView() {
        // Received messages use the left avatar and sent ones the right; the other side is hidden
        // first so a recycled row never shows both avatars.
        ATCircleImageView headImageView = isReceivedMessage() ? avatarLeft : avatarRight;
        ATCircleImageView oldHeadImageView = isReceivedMessage() ? avatarRight : avatarLeft;
        oldHeadImageView.setVisibility(View.GONE);

        if (!isShowHeadImage()) {
            headImageView.setVisibility(View.GONE);
        } else if (isMiddleItem()) {
            headImageView.setVisibility(View.GONE);
        } else {
            headImageView.setVisibility(View.VISIBLE);
            loadBuddyAvatar(headImageView, message);
        }
    }

    private void loadBuddyAvatar(ImageView headImageView, IMMessage message) {

        if (mJSONObject != null){

            // The URL comes from the content's "avatar" key; a missing key passes an empty string
            // to the loader.
            GlideImageLoader.loadImage(context,
                    mJSONObject.optString("avatar"), headImageView);
        }else {

            GlideImageLoader.loadImage(context, "", headImageView);
        }
    }

    private void setOnClickListener() {
        // With no event listener set, the alert button's listener is left untouched.
        if (getMsgAdapter().getEventListener() != null) {
            alertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMsgAdapter().getEventListener().onFailedBtnClick(message);
                }
            });
        }
        contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });

        // One shared listener reports the sender's account for taps on either avatar, the nickname
        // or the level icon.
        View.OnClickListener portraitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMsgAdapter().getEventListener().onUserClick(message.getFromAccount());
            }
        };
        avatarLeft.setOnClickListener(portraitListener);
        avatarRight.setOnClickListener(portraitListener);
        nameTextView.setOnClickListener(portraitListener);
        nameIconView.setOnClickListener(portraitListener);
    }

    private void setLongClickListener() {
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // panel long click only when onItemLongClick did not handle it
                if (!onItemLongClick() && getMsgAdapter().getEventListener() != null) {
                    getMsgAdapter().getEventListener().onViewHolderLongClick(contentContainer, view, message);
                    return true;
                }
                return false;
            }
        };
        // A new listener is created and attached on every refresh, replacing the previous one.
        contentContainer.setOnLongClickListener(longClickListener);
    }

    private void setNameTextView() {
        if (!shouldDisplayNick()) {
            nameTextView.setVisibility(View.GONE);
        } else {
            nameTextView.setVisibility(View.VISIBLE);
            nameTextView.setText(getNameText());
        }
    }

    private void setNameIconView() {
        if (!shouldDisplayNick()) {
            nameIconView.setVisibility(View.GONE);
        } else {
            // A missing userLevel reads as 0 and is still passed to Level.
            int level = mJSONObject.optInt("userLevel");
            nameIconView.setImageResource(mLevel.getLevel(level));
            nameIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subclasses can override this to show another name; the default uses the content's "name"
     * field.
     */
    protected String getNameText() {
        return mJSONObject.optString("name");
    }

    private void setContent() {
        if (isShowBubble() || isMiddleItem()) {
            LinearLayout parent = (LinearLayout) view.findViewById(R.id.message_item_body);
            // Received content goes to index 0 of the body layout and sent content to index 2. For
            // example, a row last used for a sent message has the container at 2, so binding a
            // received message moves it to 0.
            int viewIndexInLayout = isReceivedMessage() ? 0 : 2;
            // The container is moved only when it is not already at the target index.
            if (parent.getChildAt(viewIndexInLayout) != contentContainer) {
                parent.removeView(contentContainer);
                parent.addView(contentContainer, viewIndexInLayout);
            }
            if (isMiddleItem()) {
                // A middle item is centred and gets no background change.
                setGravity(parent, Gravity.CENTER);
            } else if (isReceivedMessage()) {
                setGravity(parent, Gravity.LEFT);
                contentContainer.setBackgroundResource(leftBackground());
            } else {
                setGravity(parent, Gravity.RIGHT);
                contentContainer.setBackgroundResource(rightBackground());
            }
        }
    }
}
