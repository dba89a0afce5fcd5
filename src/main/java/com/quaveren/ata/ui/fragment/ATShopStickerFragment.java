/*
 * Hosts a two-tab sticker shop: a tab strip and a ViewPager show the text-sticker and
 * decoration-sticker fragments. Selecting a tab moves the pager, and swiping the pager moves the
 * tab, so both stay on the same index. The fragment registers with EventBus in init and
 * unregisters in onDetach.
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
import com.quaveren.ata.event.EventUpdate;
import com.quaveren.ata.module.bean.ShopTabEntity;
import com.quaveren.ata.ui.base.ATBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 表情商店
 */
public class ATShopStickerFragment extends ATBaseFragment implements OnTabSelectListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private CommonTabLayout atTab;
    /**
     * Titles are matched to pages by index (0 is ATShopTextFragment, 1 is ATShopDecorateFragment),
     * so both lists must keep the same order and length.
     */
    private String[] titles = {"文字贴纸", "装饰贴纸"};

    public static ATShopStickerFragment newInstance() {
        return new ATShopStickerFragment();
    }

    @Override
    protected void init() {
        // Must pair with the unregister in onDetach; EventBus throws if the same object is
        // registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container) {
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
        atTab.setOnTabSelectListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        List<ATBaseFragment> fragments = new ArrayList<>();
        fragments.add(ATShopTextFragment.newInstance());
        fragments.add(ATShopDecorateFragment.newInstance());


        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        for (String title : titles) {
            tabEntities.add(new ShopTabEntity(title));
        }
        atTab.setTabData(tabEntities);
        // The child fragment manager makes the page fragments children of this fragment.
        viewPager.setAdapter(new TabFragmentPagerAdapter<>(getChildFragmentManager(), fragments));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventUpdate event) {
    }

    @Override
    public void onTabSelect(int position) {
        // Moves the pager to the tapped tab's index.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabReselect(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip in step after a swipe.
        atTab.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
