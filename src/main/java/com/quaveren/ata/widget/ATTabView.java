/*
 * Builds the bottom bar entirely in code. From left to right, init adds a back button, an avatar
 * with a badge in a weighted frame that takes the spare width, and two more icon buttons, then
 * applies visibility. Three flags decide visibility; each setter changes one flag and calls
 * updateTabs, so the result does not depend on call order. The view handles every click itself and
 * maps the pressed view to one listener method, and the badge shows the sum of two separately kept
 * counts.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;

/**
 * The bottom bar of the main screen: a back button (shown inside a scene), the user's avatar with
 * the unread badge (messages plus friend notices), the scene-list (airport) button and the
 * create-scene button. transformTab(true) is the main-page mode, (false) the in-scene mode.
 */
public class ATTabView extends LinearLayout implements View.OnClickListener {
    private ImageButton btnBack;
    private ImageButton btnAirport;
    private ImageButton btnCreateScene;
    private ATCircleImageView ivAvatar;
    private SimpleBadgeView badgeView;

    /**
     * Set by alwaysHideSceneAndAir; hides the scene-list and create buttons in every mode.
     */
    private boolean hideSceneAndAir;
    /**
     * When true, every button except the avatar is hidden, overriding the other flags.
     */
    private boolean showAvatarOnly;
    /**
     * Starts in main-page mode, so the back button is hidden at first.
     */
    private boolean isMain = true;
    private int msgCount;
    private int friendMsgCount;
    private OnTabClickListener onTabClickListener;

    public ATTabView(Context context) {
        super(context);
        init();
    }

    public ATTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The icon buttons and the avatar are 48 dp square.
        int size = dp(48);
        btnBack = addButton(R.drawable.topmenu_fanhuiicon_white, size);

        FrameLayout avatarFrame = new FrameLayout(getContext());
        ivAvatar = new ATCircleImageView(getContext());
        ivAvatar.setImageResource(R.drawable.touxiang80x80);
        ivAvatar.setOnClickListener(this);
        avatarFrame.addView(ivAvatar, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        badgeView = new SimpleBadgeView(getContext());
        // The badge sits at the top end corner of the avatar's frame, over the image.
        avatarFrame.addView(badgeView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Weight 1 with zero width gives the avatar frame all the space left after the fixed-size
        // buttons.
        addView(avatarFrame, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        btnAirport = addButton(R.drawable.bufeiji_icon, size);
        btnCreateScene = addButton(R.drawable.newscene_cjgn_moreicon, size);
        // Applies the initial flags, so the back button starts hidden.
        updateTabs();
    }

    private ImageButton addButton(@DrawableRes int icon, int size) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        // Removes the default button background so only the icon shows.
        button.setBackground(null);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(size, size));
        return button;
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private void updateTabs() {
        // Back shows only in scene mode and only when showAvatarOnly is off; for example,
        // transformTab(false) with showAvatarOnly true still hides it.
        btnBack.setVisibility(!showAvatarOnly && !isMain ? VISIBLE : GONE);
        // GONE rather than INVISIBLE, so hidden buttons give their width to the avatar frame.
        int sceneAndAir = !showAvatarOnly && !hideSceneAndAir ? VISIBLE : GONE;
        btnAirport.setVisibility(sceneAndAir);
        btnCreateScene.setVisibility(sceneAndAir);
    }

    /**
     * 始终隐藏场景列表和创建场景按钮
     */
    public void alwaysHideSceneAndAir(boolean hide) {
        hideSceneAndAir = hide;
        updateTabs();
    }

    /**
     * @param isMain true 主页面，false 场景中（显示返回按钮）
     */
    public void transformTab(boolean isMain) {
        this.isMain = isMain;
        updateTabs();
    }

    public void setShowAvatarOnly(boolean showAvatarOnly) {
        this.showAvatarOnly = showAvatarOnly;
        updateTabs();
    }

    public void setUserAvatar(String url) {
        // A null or empty url shows the default avatar, and a failed load falls back to it too
        // through error.
        if (TextUtils.isEmpty(url)) {
            ivAvatar.setImageResource(R.drawable.touxiang80x80);
        } else {
            Glide.with(getContext()).load(url).error(R.drawable.touxiang80x80).into(ivAvatar);
        }
    }

    public void setMsgCount(int count) {
        msgCount = count;
        // The badge shows the sum; for example, 3 messages and 2 friend notices give 5.
        badgeView.setBadgeCount(msgCount + friendMsgCount);
    }

    public void setFriendMsgCount(int count) {
        friendMsgCount = count;
        badgeView.setBadgeCount(msgCount + friendMsgCount);
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onTabClickListener == null) {
            return;
        }
        // Compared by reference with the views built in init.
        if (v == btnBack) {
            onTabClickListener.onTabBackClick();
        } else if (v == ivAvatar) {
            onTabClickListener.onTabHomeClick();
        } else if (v == btnAirport) {
            // The boolean returned by onAirportClick is ignored here.
            onTabClickListener.onAirportClick();
        } else if (v == btnCreateScene) {
            onTabClickListener.onCreateSceneClick();
        }
    }

    public interface OnTabClickListener {
        void onTabBackClick();

        void onTabHomeClick();

        boolean onAirportClick();

        void onCreateSceneClick();
    }
}
