// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout, not served): told when a refresh starts.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
