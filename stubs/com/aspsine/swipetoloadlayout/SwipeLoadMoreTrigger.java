// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout, not served): a footer view told when loading more.
package com.aspsine.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
