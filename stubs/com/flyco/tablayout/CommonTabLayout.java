// Stand-in for FlycoTabLayout (com.flyco.tablayout, not served): a row of equal-width tab TextViews; a tap selects
// the tab and calls the OnTabSelectListener (onTabReselect for the current one); setCurrentTab does not call back.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {
    /**
     * The colours and the bold selected tab are fixed here; the library reads the text colours
     * from its tl_ XML attributes and draws an indicator, which this stub omits.
     */
    private static final int SELECTED_COLOR = Color.BLACK;
    private static final int UNSELECTED_COLOR = Color.GRAY;

    private final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private OnTabSelectListener mListener;
    private int mCurrentTab;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        // A null list throws NullPointerException at addAll, and an empty list just empties the
        // row; the library throws IllegalStateException for either.
        mTabEntities.clear();
        mTabEntities.addAll(tabEntities);
        removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        for (int i = 0; i < mTabEntities.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(mTabEntities.get(i).getTabTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(v -> {
                if (mCurrentTab == position) {
                    if (mListener != null) mListener.onTabReselect(position);
                } else {
                    setCurrentTab(position);
                    if (mListener != null) mListener.onTabSelect(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (mCurrentTab >= mTabEntities.size()) mCurrentTab = 0;
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        updateTabs();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == mCurrentTab;
            CustomTabEntity entity = mTabEntities.get(i);
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            int icon = selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
    }
}
