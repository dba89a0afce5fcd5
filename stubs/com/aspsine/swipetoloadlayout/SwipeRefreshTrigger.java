// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout, not served): a header view told when refreshing.
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
