// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout, not served): told when loading more starts.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
