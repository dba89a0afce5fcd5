// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout, not served): the stages a header or footer view
// is shown through: prepare, move (y = how far it is pulled out), release, complete, reset.
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    void onPrepare();

    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
