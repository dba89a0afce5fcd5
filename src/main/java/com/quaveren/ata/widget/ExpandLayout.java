/*
 * Lets vertical drags resize two children of a vertical LinearLayout: child 0 as the top area and
 * child 4 as the bottom area, with child 3 as a divider. Heights captured in onSizeChanged act as
 * the full sizes. An upward drag shrinks the top area to zero before the bottom one, and a
 * downward drag restores the bottom area before the top one. When the finger lifts, partial states
 * are snapped and the divider is hidden once both areas are collapsed.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ExpandLayout extends LinearLayout {
    private float lastY;
    private View bottomView;
    private View topView;
    private View dividerView;
    private float lastX;
    private int default_bottom_height;
    private int default_top_height;

    public ExpandLayout(Context context) {
        super(context);
        init();
    }

    public ExpandLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(getChildCount() < 4){
            throw new IllegalStateException("The number of child views must be greater than 3");
        }
        topView = getChildAt(0);//聊天列表
        dividerView = getChildAt(3);//分割线
        bottomView = getChildAt(4);//输入列表
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recorded on every size change, so a change while an area is partly collapsed makes that
        // smaller height its new full size.
        default_top_height = topView.getMeasuredHeight();
        default_bottom_height = bottomView.getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = false;
        float y = ev.getY();
        float x = ev.getX();
        float dy = 0;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                flag = super.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                flag = super.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                dy = y - lastY;
                lastY = y;
                lastX = x;
                // Moves under 3 px on both axes are not treated as drags: children get the event,
                // then control falls through to the ACTION_UP snapping below.
                if(Math.abs(dx) < 3 && Math.abs(dy) < 3){
                    //XXX:消除上拉下沉的效果
                    super.dispatchTouchEvent(ev);
                }else{
                    // Because of the short-circuit ||, children receive the move only when
                    // handleDy resized nothing.
                    flag = handleDy(dy) || super.dispatchTouchEvent(ev);
                    break;
                }
                // 微小移动继续按抬起处理
            case MotionEvent.ACTION_UP:
                // These are measured heights from the last layout. Example with full sizes 400
                // (top) and 300 (bottom): a top of 150 with the bottom at 300 snaps the top back
                // to 400, and a top of 0 with the bottom at 120 collapses the bottom to 0.
                int searchView1Height = topView.getMeasuredHeight();
                int rlThirdHeight1 = bottomView.getMeasuredHeight();
                //XXX:一直更新分割线的可见性
                if(searchView1Height > 0&&searchView1Height<default_top_height&&rlThirdHeight1==default_bottom_height){
                    ViewGroup.LayoutParams lp = topView.getLayoutParams();
                    lp.height = default_top_height;
                    topView.setLayoutParams(lp);
                }
                if(searchView1Height == 0 && rlThirdHeight1<default_bottom_height && rlThirdHeight1>0){
                    ViewGroup.LayoutParams lp = bottomView.getLayoutParams();
                    lp.height = 0;
                    bottomView.setLayoutParams(lp);
                }
                dividerView.setVisibility(searchView1Height == 0 && rlThirdHeight1 == 0? INVISIBLE:VISIBLE);
                flag = super.dispatchTouchEvent(ev);
                break;
            default:
                flag = super.dispatchTouchEvent(ev);
                break;
        }

        return flag;
    }

    /**
     * Branches are tried in order, so one move changes at most one area, and true is returned when
     * a height was changed. Example: dy -20 with the top at 100 sets it to 80, while a top at 10
     * is clamped to 0; dy +20 with the bottom at 290 of 300 is capped at 300.
     */
    private boolean handleDy(float dy) {
        boolean flag = false;
        if(dy < 0 && topView.getMeasuredHeight() > 0){
            ViewGroup.LayoutParams lp = topView.getLayoutParams();
            lp.height = (int) (lp.height+ dy < 0?0:lp.height+ dy);
            topView.setLayoutParams(lp);
            flag = true;
        }else if (dy < 0&&bottomView.getHeight() > 0){
            ViewGroup.LayoutParams lp = bottomView.getLayoutParams();
            lp.height = (int) (lp.height+ dy < 0?0:lp.height+ dy);
            bottomView.setLayoutParams(lp);
            flag = true;
        }else if(dy > 0 && bottomView.getHeight()<default_bottom_height){
            ViewGroup.LayoutParams lp = bottomView.getLayoutParams();
            lp.height = lp.height+ dy>default_bottom_height?default_bottom_height:(int) (lp.height+ dy);
            bottomView.setLayoutParams(lp);
            flag = true;
        }else if(dy > 0 && topView.getHeight()<default_top_height){
            ViewGroup.LayoutParams lp = topView.getLayoutParams();
            lp.height = lp.height+ dy>default_top_height?default_top_height:(int) (lp.height+ dy);
            topView.setLayoutParams(lp);
            flag = true;
        }

        return flag;
    }
}
