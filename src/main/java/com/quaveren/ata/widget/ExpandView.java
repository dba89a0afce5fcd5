/*
 * Folds child 1 of a vertical LinearLayout between a 150dp fold height and the height it had at
 * the last size change, driven by vertical drags. Moves above a line at the child's height plus
 * 150dp go to the children untouched. Moves below that line resize the child through handlerView,
 * and children see them only if nothing was resized. On lift or cancel, the child snaps to
 * whichever of the two heights is nearer.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ExpandView extends LinearLayout {
    private float lastY;
    private float foldViewHeight;
    private int default_top_view_height;
    private View topView;

    public ExpandView(Context context) {
        super(context);
        init();
    }

    public ExpandView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        foldViewHeight =dp2px(getContext(),150);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(getChildCount() < 2){
            throw new RuntimeException("The number of subviews must be greater than 2");
        }
        // The fold target is child 1, not the first child.
        topView = getChildAt(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recorded on every size change and used as the unfolded height for both dragging and
        // snapping.
        default_top_view_height = topView.getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = false;
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                flag = super.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                lastY = y;
                // lastY now holds the current y, so this tests where the finger is on this move.
                if(lastY < topView.getMeasuredHeight()+foldViewHeight){
                    flag = super.dispatchTouchEvent(ev);
                }else{
                    flag = handlerView(dy) || super.dispatchTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //触摸弹起后吸附到折叠或展开高度
                int tv1h =topView.getMeasuredHeight();
                // The snap midpoint is fold + (full - fold) / 2. Example at density 1 with fold
                // 150 px and full 550 px: the midpoint is 350, so a height of 300 snaps to 150 and
                // 400 snaps to 550, while heights of exactly 150 or 550 are left alone.
                if(foldViewHeight < tv1h && tv1h < foldViewHeight+(default_top_view_height-foldViewHeight)/2){//toFold
                    ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
                    layoutParams.height =(int) foldViewHeight;
                    topView.setLayoutParams(layoutParams);
                }
                if(default_top_view_height>tv1h && tv1h >= foldViewHeight+(default_top_view_height-foldViewHeight)/2){//toUnFold
                    ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
                    layoutParams.height = default_top_view_height;
                    topView.setLayoutParams(layoutParams);
                }
                flag = super.dispatchTouchEvent(ev);
                break;
            default:
                flag = super.dispatchTouchEvent(ev);
                break;
        }
        return flag;
    }

    private boolean handlerView(float dy) {
        boolean flag = false;
        ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
        // Shrinking is floored at the fold height: a height of 170 with dy -40 becomes 150 rather
        // than 130.
        if (dy < 0 && topView.getMeasuredHeight() > foldViewHeight) {//toFold

            layoutParams.height = (int) (layoutParams.height + dy < foldViewHeight ? foldViewHeight : layoutParams.height + dy);
            topView.setLayoutParams(layoutParams);
            flag = true;
        } else if ( dy > 0 && topView.getMeasuredHeight() < default_top_view_height) {//toUnFold
            layoutParams = topView.getLayoutParams();
            layoutParams.height = (int) (layoutParams.height + dy < foldViewHeight? foldViewHeight : layoutParams.height + dy);
            topView.setLayoutParams(layoutParams);
            flag = true;
        }
        return flag;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 1.75 is 17.5,
     * plus 0.5 gives 18.
     */
    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
