/*
 * Hosts a two-page sticker pager, for text and for decoration stickers, with a tab strip, a toggle
 * button and pull-to-refresh. Tabs and pages follow each other: selecting a tab moves the pager,
 * and a page change selects the tab and tells the adapter whether page 0 is shown. The toggle
 * flips the adapter's shop flag and turns refresh and load-more on or off to match. Refresh and
 * load-more requests go to the adapter along with the current page index, which a page listener
 * added in initData keeps up to date. The adapter is released in onDestroy.
 */
package com.quaveren.ata.ui.login;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.StickerPagerAdapter;
import com.quaveren.ata.module.bean.ShopTabEntity;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.widget.ATToggleBtn;
import com.quaveren.ata.widget.ATViewPager;

import java.util.ArrayList;

public class ATStickersShopActivity extends ATBaseActivity {

    private ATToggleBtn mAtToggleBtn;
    private ATViewPager viewPager;
    private CommonTabLayout atTab;
    private LinearLayout mask_ll;

    private String[] titles = {"文字贴纸", "装饰贴纸"};
    private StickerPagerAdapter adapter;

    private boolean isUser = true;
    /**
     * This is 0 when the toggle is on and 1 when it is off, and it is passed to switchItem to show
     * the matching side.
     */
    private int position;
    /**
     * Holds the current page, 0 or 1; it starts at 0 to match the pager's first page before any
     * page event arrives.
     */
    private int index = 0;

    private SwipeToLoadLayout stlLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_atstricker_shop;
    }

    @Override
    protected void initView(Bundle onSaveInstanceState) {
        mAtToggleBtn = ((ATToggleBtn) findViewById(R.id.at_toggle_btn));
        viewPager = (ATViewPager) findViewById(R.id.swipe_target);
        atTab = (CommonTabLayout) findViewById(R.id.at_tab);
        mask_ll = (LinearLayout) findViewById(R.id.mask);
        mAtToggleBtn.setBitmap(R.drawable.tzxuanzeqbg,R.drawable.sc,R.drawable.wd);
        stlLayout = (SwipeToLoadLayout) findViewById(R.id.stl_layout);
    }

    @Override
    protected void initListener() {
        mAtToggleBtn.setOnStateChangedListener(onStateChanged);
        atTab.setOnTabSelectListener(onTabSelectListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        stlLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // adapter is only assigned in initData, so these callbacks work only once initData
                // has run.
                adapter.loadMore(stlLayout,index);
            }
        });
        stlLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.refreshUpdate(stlLayout,index);
            }
        });
    }
    @Override
    protected void initData() {
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        for (String title :
                titles) {
            tabEntities.add(new ShopTabEntity(title));
        }
        // Tab order follows titles, so tab 0 and page 0 refer to the same sticker kind.
        atTab.setTabData(tabEntities);
        //显示切换按钮
        mAtToggleBtn.setVisibility(View.VISIBLE);
        adapter = new StickerPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // This second page listener runs alongside onPageChangeListener; it only records the page
        // index used for refresh and load-more.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                index = position;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is only set in initData, hence the null check before releasing it.
        if (adapter != null)
            adapter.onDestory();
    }

    private ATToggleBtn.OnStateChangedListener onStateChanged = new ATToggleBtn.OnStateChangedListener() {
        @Override
        public void onStateChanged(boolean state) {
            // On: position 0, shop flag true, refresh and load-more enabled. Off: position 1, flag
            // false, both disabled.
            if (state) {
                position = 0;
            } else {
                position = 1;
            }
            mAtToggleBtn.switchItem(position);
            isUser = state;
            if (adapter != null) {
                adapter.setShop(state);
            }
            isCanRefresh(state);
        }
    };

    /**
     * 设置 是否可以刷新
     */
    private void isCanRefresh(boolean isCanRefresh) {
        stlLayout.setRefreshEnabled(isCanRefresh);
        stlLayout.setLoadMoreEnabled(isCanRefresh);
    }

    /**
     * ViewPager的滚动事件
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 passes true and page 1 passes false, and the tab strip is then moved to the
            // same index.
            adapter.setToolsType((position == 0));
            atTab.setCurrentTab(position);
            String type = String.valueOf((position == 0) ? 0 : 2);
            // Every page change clears both paging cursors, so paging on the new page starts from
            // empty values.
            nextid = "";
            nextsign ="";
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 下标点击事件
     */
    private OnTabSelectListener onTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // Tab index equals page index, so selecting a tab shows the page with the same
            // position.
            viewPager.setCurrentItem(position);
        }

        @Override
        public void onTabReselect(int position) {
        }
    };

    private String nextid = "";
    private String nextsign = "";

}
