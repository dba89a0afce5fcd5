/*
 * Supplies the two pages of a friend's profile card to a ViewPager. Page 0 shows avatar, gender,
 * level name, account number, score, signature, scene thumbnails and an invite button. Page 1
 * shows the common-scene count with complaint, blacklist and delete actions. The setters store
 * data in fields and call notifyDataSetChanged. getItemPosition returns POSITION_NONE, so the
 * pager re-inflates both pages from those fields. One shared click listener either forwards taps
 * to OnDialogClickListener or starts activities with the current user's id.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.UserInfoBean;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.ui.scene.ATMySceneActivity;
import com.quaveren.ata.ui.user.ATCommonSceneActivity;
import com.quaveren.ata.ui.user.ATInviteFriendActivity;
import com.quaveren.ata.utils.DisplayUtil;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.utils.SPUtils;
import com.quaveren.ata.widget.ATCenterTextView;
import com.quaveren.ata.widget.ATCircleImageView;
import com.quaveren.ata.widget.LevelTextView;

import java.util.List;

public class FriendViewPagerAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private Context context;
    /**
     * Null until setData is given a value. While it is null, pages are built without profile
     * fields and the activity-starting clicks return early.
     */
    private UserInfoBean.DataBean result;
    /**
     * The number of common scenes, shown on the reverse page through R.string.unit.
     */
    private int count;
    private OnDialogClickListener onDialogClickListener;
    /**
     * Sent along only when the invite button starts ATInviteFriendActivity.
     */
    private ProfileBean sceneDetails;
    private List<ProfileBean> profileBeans;

    /**
     * Both pages share this listener. tv_flag and negativeButton exist on both pages. Switch,
     * close, blacklist and delete go to the callback, which is skipped when none is set. Every
     * other id starts an activity.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_flag:
                    if (onDialogClickListener != null)
                        onDialogClickListener.onSwitchClick();
                    break;
                case R.id.negativeButton:
                    if (onDialogClickListener != null)
                        onDialogClickListener.onCloseClick();
                    break;
                case R.id.rl_common_scene:
                    startCommonScene(ATCommonSceneActivity.class, false);
                    break;
                case R.id.tv_complaints:
                    startComplaintUsers();
                    break;
                case R.id.tv_add_to_blacklist:
                    if (onDialogClickListener != null)
                        onDialogClickListener.onAddBlacklistClick();
                    break;
                case R.id.btn_invite:
                    startCommonScene(ATInviteFriendActivity.class, true);
                    break;
                case R.id.ll_scene_thumb:
                    startCommonScene(ATMySceneActivity.class, false);
                    break;
                case R.id.btn_del_friend:
                    if (onDialogClickListener != null)
                        onDialogClickListener.onDelFriendClick();
                    break;
            }
        }
    };


    public FriendViewPagerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Opens ATAnnounceActivity with the complaint title and a report URL. The URL carries type=2,
     * the friend's user id, and the token and uin read from the "userInfo" SPUtils store, appended
     * as they are.
     */
    private void startComplaintUsers() {
        if (result == null)
            return;
        Intent intent = new Intent();
        intent.setClass(context, ATAnnounceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_title", context.getString(R.string.complaint));
        SPUtils userInfo = new SPUtils(MyApplication.getInstance(), "userInfo");
        String token = userInfo.getString("token");
        String uin = userInfo.getString("uin");
        String url = ATConstants.USER_REPORT + "?type=2&user_id=" + result.getUser_id() + "&token=" + token+"&uin="+uin+"&appid=YOUR_APP_ID";
        bundle.putString("web_url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Every target gets the friend's id as a String, the nickname and is_mine=false. Only a true
     * isCurrent adds sceneDetails as scene_info, and that value may still be null.
     */
    private void startCommonScene(Class<?> cls, boolean isCurrent) {
        if (result == null)
            return;
        Intent intent = new Intent();
        intent.setClass(context, cls);
        intent.putExtra("user_id", String.valueOf(result.getUser_id()));
        intent.putExtra("user_name", result.getNickname());
        intent.putExtra("is_mine", false);
        if (isCurrent)
            intent.putExtra("scene_info", sceneDetails);
        context.startActivity(intent);
    }

    @Override
    public int getCount() {
        // The count is fixed at two, so instantiateItem is only asked for positions 0 and 1.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object returned by instantiateItem is its own root view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = null;
        if (position == 0) {
            view = inflater.inflate(R.layout.dialog_friend, container, false);
            initFrontView(view);
        } else if (position == 1) {
            view = inflater.inflate(R.layout.dialog_friend_opposite, container, false);
            initReverseView(view);
        }
        // The pager does not attach pages itself. The view added here is removed again in
        // destroyItem.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void initReverseView(View view) {
        ATCircleImageView atcAvatar = (ATCircleImageView) view.findViewById(R.id.atc_avatar);
        LevelTextView ltvName = (LevelTextView) view.findViewById(R.id.ltv_name);
        CheckBox cvGender = (CheckBox) view.findViewById(R.id.cv_gender);
        ImageView iv_gender = (ImageView) view.findViewById(R.id.iv_gender);
        TextView tvSceneCount = (TextView) view.findViewById(R.id.tv_scene_count);
        if (result != null) {

            GlideImageLoader.loadImage(context, result.getHead_img(), atcAvatar);
            // Sex 0 shows the plain gender icon and hides the CheckBox. Any other value shows the
            // CheckBox, checked for 1 and unchecked for other values such as 2.
            if (result.getSex() != 0) {
                iv_gender.setVisibility(View.GONE);
                cvGender.setVisibility(View.VISIBLE);
                cvGender.setChecked((result.getSex() == 1));
            } else {
                iv_gender.setVisibility(View.VISIBLE);
                cvGender.setVisibility(View.GONE);
            }
            ltvName.setText(result.getNickname(), result.getLevel());
            tvSceneCount.setText(context.getString(R.string.unit, count));
        }
        // Listeners are wired even when result is null. Close and switch then still work, while
        // complaint and common-scene clicks do nothing.
        view.findViewById(R.id.tv_flag).setOnClickListener(onClickListener);
        view.findViewById(R.id.negativeButton).setOnClickListener(onClickListener);
        view.findViewById(R.id.rl_common_scene).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_complaints).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_del_friend).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_add_to_blacklist).setOnClickListener(onClickListener);
    }

    private void initFrontView(View view) {
        ATCircleImageView atcAvatar = (ATCircleImageView) view.findViewById(R.id.atc_avatar);
        CheckBox cvGender = (CheckBox) view.findViewById(R.id.cv_gender);
        ImageView iv_gender = (ImageView) view.findViewById(R.id.iv_gender);
        LevelTextView ltvName = (LevelTextView) view.findViewById(R.id.ltv_name);
        TextView ataAccount = (TextView) view.findViewById(R.id.tv_ata_account);
        TextView tvScore = (TextView) view.findViewById(R.id.tv_score);
        ATCenterTextView atvSignature = (ATCenterTextView) view.findViewById(R.id.atv_signature);
        LinearLayout llSceneThumb = (LinearLayout) view.findViewById(R.id.ll_scene_thumb);

        view.findViewById(R.id.tv_flag).setOnClickListener(onClickListener);
        view.findViewById(R.id.negativeButton).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_invite).setOnClickListener(onClickListener);
        llSceneThumb.setOnClickListener(onClickListener);

        if (result != null) {
            GlideImageLoader.loadImage(context, result.getHead_img(), atcAvatar);
            if (result.getSex() != 0) {
                iv_gender.setVisibility(View.GONE);
                cvGender.setVisibility(View.VISIBLE);
                cvGender.setChecked((result.getSex() == 1));
            } else {
                iv_gender.setVisibility(View.VISIBLE);
                cvGender.setVisibility(View.GONE);
            }
            ltvName.setText(result.getNickname(), result.getLevel());
            ataAccount.setText(context.getString(R.string.ata_account_extra, result.getId()));
            tvScore.setText(context.getString(R.string.ata_integral, result.getScore()));
            atvSignature.setText(result.getSignature());
        }
        // Any children of the container are cleared first. Then one 30dp circular avatar is added
        // per profile, with dp2px turning 30dp into pixels for this screen.
        if (profileBeans !=null ) {
            llSceneThumb.removeAllViews();
            for (int i = 0; i < profileBeans.size(); i++) {
                ATCircleImageView imageView = new ATCircleImageView(context);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dp2px(context, 30), DisplayUtil.dp2px(context, 30)));
                GlideImageLoader.loadImage(context, profileBeans.get(i).getIcon_url(), imageView);
                llSceneThumb.addView(imageView);
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate both
        // pages, which is how the setters' data reaches the screen.
        return POSITION_NONE;
    }

    /**
     * A null value is stored but causes no redraw, so the visible pages keep their old content.
     */
    public void setData(UserInfoBean.DataBean result) {
        this.result = result;
        if (result != null)
            notifyDataSetChanged();
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    /**
     * As with setData, a null list clears the field without redrawing.
     */
    public void setSceneData(List<ProfileBean> profileBeans) {
        this.profileBeans = profileBeans;
        if (profileBeans != null)
            notifyDataSetChanged();
    }

    public interface OnDialogClickListener {
        void onCloseClick();

        void onSwitchClick();

        void onAddBlacklistClick();

        void onDelFriendClick();
    }

    /**
     * Always redraws, even when the count is unchanged.
     */
    public void setCommonCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    /**
     * Causes no redraw because the value is only read when the invite button is clicked.
     */
    public void setCurrentData(ProfileBean sceneDetails) {
        this.sceneDetails = sceneDetails;
    }

    /**
     * Empties the list object that was passed to setSceneData, so the caller's list is cleared
     * too, and drops the profile. No redraw is requested.
     */
    public void onDetach() {
        if (profileBeans != null)
            profileBeans.clear();
        if (result != null)
            result = null;
    }
}
