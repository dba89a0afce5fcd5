/*
 * Hosts two sticker lists, ATMeTextFragment and ATMeDecorateFragment, in a ViewPager under a
 * CommonTabLayout whose tabs are labeled from titles. Tab taps move the pager through onTabSelect
 * and swipes move the tab highlight through onPageSelected, so both stay on the same index. The
 * pages are kept by this fragment's child fragment manager.
 */
package com.quaveren.ata.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.TabFragmentPagerAdapter;
import com.quaveren.ata.module.bean.ShopTabEntity;
import com.quaveren.ata.ui.base.ATBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ATMeStickerFragment extends ATBaseFragment implements OnTabSelectListener, ViewPager.OnPageChangeListener{

    /**
     * Tab labels by position; their order must match the order in which initData adds the
     * fragments.
     */
    private String[] titles = {"文字贴纸", "装饰贴纸"};

    private CommonTabLayout atTab;
    private ViewPager viewPager;

    public static ATMeStickerFragment newInstance() {
        ATMeStickerFragment fragment = new ATMeStickerFragment();
        return fragment;
    }

    @Override
    protected void init() {

    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
        // Turns off the swipe-back layout's gesture before the view is inflated.
        getSwipeBackLayout().setEnableGesture(false);
        return inflater.inflate(R.layout.fragment_attext_sticker, container, false);
    }

    @Override
    public void initView(View view) {
        atTab = (CommonTabLayout) view.findViewById(R.id.at_tab);
        viewPager = (ViewPager) view.findViewById(R.id.swipe_target);
    }

    @Override
    protected void initListener() {
        viewPager.addOnPageChangeListener(this);
        atTab.setOnTabSelectListener(this);
    }

    @Override
    protected void initData() {
        List<ATBaseFragment> fragments = new ArrayList<>();
        fragments.add(ATMeTextFragment.newInstance());
        fragments.add(ATMeDecorateFragment.newInstance());

        ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
        for (String title : titles) {
            mTabEntities.add(new ShopTabEntity(title));
        }

        atTab.setTabData(mTabEntities);
        // The child fragment manager ties the two pages to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new TabFragmentPagerAdapter(getChildFragmentManager(), fragments));
    }


    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onTabSelect(int position) {
        // Tab index i selects page i.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight in step when the user swipes between pages.
        atTab.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
