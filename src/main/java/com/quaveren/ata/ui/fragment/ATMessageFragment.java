/*
 * Shows a two-page message screen in a pager. Page 0 is a message list, and page 1 is a scene list
 * built from the ProfileBean passed in the arguments. The toggle button and the pager track each
 * other both ways: a toggle change moves the pager in onStateChanged, and a page selection moves
 * the toggle through the page-change listener. initListener and initData both use the views that
 * initView looks up, so initView must run before them.
 */
package com.quaveren.ata.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.adapter.TabFragmentPagerAdapter;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.ui.base.ATBaseFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.widget.ATControlScrollViewPager;
import com.quaveren.ata.widget.ATToggleBtn;

import java.util.ArrayList;
import java.util.List;

public class ATMessageFragment extends ATBaseFragment implements ATToggleBtn.OnStateChangedListener {

    private final static String TAG = "ATMessageFragment";

    private static ATMessageFragment fragment;
    private ATControlScrollViewPager vpMes;

    private Toolbar toolbar;
    private TextView title;
    private ATToggleBtn atToggleBtn;

    private ProfileBean sceneDetails;

    private TabFragmentPagerAdapter<ATBaseFragment> mAdapter;
    private List<ATBaseFragment> frags;

    /**
     * Stores the profile under "scene_info", and initView reads it back with that same key, so the
     * two strings must change together.
     */
    public static ATMessageFragment getInstance(ProfileBean profileBean) {

        ATMessageFragment fragment = new ATMessageFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("scene_info", profileBean);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void init() {

    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void initView(View view) {

        sceneDetails = getArguments().getParcelable("scene_info");

        vpMes = (ATControlScrollViewPager) view.findViewById(R.id.vp_mes);
        vpMes.setSlipable(false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        title = (TextView) view.findViewById(R.id.tb_title);

        toolbar.setNavigationIcon(R.drawable.topmenu_closeicon);
        toolbar.setBackgroundColor(Color.WHITE);

        atToggleBtn = (ATToggleBtn) view.findViewById(R.id.at_toggle_btn);
        atToggleBtn.setBitmap(R.drawable.xuanzeqi_line, R.drawable.xxlb, R.drawable.tzlb);
    }

    @Override
    protected void initListener() {
        atToggleBtn.setOnStateChangedListener(this);

        // The host activity is cast to ATMainActivity, so the close icon only works when this
        // fragment sits in that activity; in any other host the click throws ClassCastException.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ATMainActivity)getActivity()).hideMainLayout();
            }
        });
    }

    @Override
    protected void initData() {

        title.setVisibility(View.GONE);
        atToggleBtn.setVisibility(View.VISIBLE);

        // The order of this list sets the page indices used elsewhere: index 0 is the message list
        // (isShowMsg, and onStateChanged with true), and index 1 is the scene list.
        frags = new ArrayList<>();
        frags.add(new MsgListFragment());
        frags.add(ATAllSceneFragment.getInstance(sceneDetails));

        mAdapter = new TabFragmentPagerAdapter<>(getChildFragmentManager(), frags);

        vpMes.setAdapter(mAdapter);
        vpMes.addOnPageChangeListener(viewpagerListener);

    }

    @Override
    public void onStateChanged(boolean state) {
        // A true state selects the message page and false selects the scene page, and both moves
        // are animated.
        if (state)
            vpMes.setCurrentItem(0, true);
        else
            vpMes.setCurrentItem(1, true);
    }

    private ViewPager.OnPageChangeListener viewpagerListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Sends the selected index back to the toggle, so a page change made through showPage
            // also updates the toggle's look.
            atToggleBtn.switchItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        //如果是当前可见
        if (isVisibleToUser) {
            // Only the child page the adapter reports as current is told it became visible. frags
            // and mAdapter are assigned in initData, so this line relies on initData having run.
            frags.get(mAdapter.getCurrentPosition()).setUserVisibleHint(true);
        }

    }

    /**
     * 显示第几个页面
     *
     * @param index 页面序号
     */
    public void showPage(@IntRange(from = 0, to = 1) int index) {
        // This switch does not pass the explicit smooth flag that onStateChanged passes; the
        // toggle still follows through the page-change listener.
        vpMes.setCurrentItem(index);
    }


    /**
     * 当前选中的是不是消息
     */
    public boolean isShowMsg() {
        return vpMes.getCurrentItem() == 0;
    }

    public void setToggleBtnUnReadMes(boolean isHaveUnReadMes) {
        atToggleBtn.setUnReadMesPoint(isHaveUnReadMes);
    }
}
