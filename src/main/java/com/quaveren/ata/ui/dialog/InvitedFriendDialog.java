/*
 * DialogFragment for inviting people into a scene, showing two tabbed ATInvitedFriendFragment
 * pages (type 1 and type 2) in a ViewPager. showDialog stores the scene id, game id and result
 * callback before showing. The path onCreateView, initView, initData, getFragmentList then passes
 * them into both pages. onStart sizes the window to 300 by 450 dp, and onDismiss reports a plain
 * close to the callback unless isInvited has been set.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.fragment.ATInvitedFriendFragment;
import com.quaveren.ata.utils.ScreenUtil;
import com.quaveren.ata.utils.ScreenUtils;
import com.quaveren.ata.widget.ATTabLayout;

import java.util.ArrayList;
import java.util.List;

/*
   *Describe:邀请好友弹窗，分场景成员和我的好友两页
   */
public class InvitedFriendDialog extends DialogFragment implements View.OnClickListener {
    private ImageView dialog_invited_title_cancel_iv;
    private LinearLayout dialog_invited_search_ll;
    private ATTabLayout dialog_invited_tab;
    private ViewPager dialog_invited_friend_vp;
    /**
     * Page titles. Their count also sets the adapter's page count, so it has to match the fragment
     * list.
     */
    private String[] titles = {"场景成员", "我的好友"};
    /**
     * Built once per dialog instance and reused if the view is recreated. Its pages keep the ids
     * and callback present at first build.
     */
    private List<Fragment> mFragmentList;
    private String mSceneId;
    private String mGameId;
    private InvitedFriendResultCallback invitedFriendResultCallback;
    /**
     * Public so outside code can mark an invite as done; this class never sets it to true. When it
     * is true, onDismiss skips dialogDissmiss.
     */
    public boolean isInvited = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_invited_friend, container, false);
        // Outside taps are ignored, so the close icon or back press is needed to dismiss.
        getDialog().setCanceledOnTouchOutside(false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        dialog_invited_title_cancel_iv = (ImageView) view.findViewById(R.id.dialog_invited_title_cancel_iv);
        dialog_invited_title_cancel_iv.setOnClickListener(this);
        dialog_invited_tab = (ATTabLayout) view.findViewById(R.id.dialog_invited_tab);
        dialog_invited_tab.setDividerSize(1, 48);
        dialog_invited_tab.setDividerColor(R.color.divider_light);

        dialog_invited_friend_vp = (ViewPager) view.findViewById(R.id.dialog_invited_friend_vp);

        initData();
    }

    private void initData() {
        // The child fragment manager makes the pages belong to this dialog rather than the
        // activity.
        dialog_invited_friend_vp.setAdapter(new InvitedFriendsAdapter(getChildFragmentManager(), getFragmentList()));
        dialog_invited_friend_vp.setCurrentItem(0);
        // With two pages, a limit of 1 keeps both pages alive while switching tabs.
        dialog_invited_friend_vp.setOffscreenPageLimit(1);
        dialog_invited_tab.setupWithViewPager(dialog_invited_friend_vp);
    }

    private List<Fragment> getFragmentList() {
        if (mFragmentList == null) {
            mFragmentList = new ArrayList<>();
            // Type 1 is the first tab and type 2 the second, matching the order of titles. The
            // callback is null if showDialog was not used.
            mFragmentList.add(ATInvitedFriendFragment.newInstance(1, mSceneId, mGameId, invitedFriendResultCallback));
            mFragmentList.add(ATInvitedFriendFragment.newInstance(2, mSceneId, mGameId, invitedFriendResultCallback));
        }
        return mFragmentList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_invited_title_cancel_iv:
                dismiss();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            //宽300dp，高450dp
            dialog.getWindow().setLayout(ScreenUtils.dp2px(getContext(), 300), ScreenUtil.dip2px(450));
        }
    }

    /**
     * Entry point for opening. Calling show() directly would leave the ids and callback null.
     */
    public void showDialog(FragmentManager fragmentManager, String tag, String mSceneId, String mGameId, InvitedFriendResultCallback invitedFriendResultCallback) {
        this.mSceneId = mSceneId;
        this.mGameId = mGameId;
        this.invitedFriendResultCallback = invitedFriendResultCallback;
        show(fragmentManager, tag);
    }

    class InvitedFriendsAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;

        public InvitedFriendsAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        @Override
        public int getCount() {
            // Always 2.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // While isInvited is false, dialogDissmiss fires on every dismissal, including the close
        // icon.
        if (!isInvited) {
            if (invitedFriendResultCallback != null) {
                invitedFriendResultCallback.dialogDissmiss();
            }
        }
    }

    public interface InvitedFriendCallback {
        public void invitedFriend(String userId, String sceneId, String gameId);
    }

    /**
     * intvitedSuccess is handed to the pages, while dialogDissmiss is called from onDismiss.
     */
    public interface InvitedFriendResultCallback {
        public void intvitedSuccess(String userId, String sceneId, String gameId);

        public void dialogDissmiss();
    }
}
