package com.quaveren.ata.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A 1px divider under each row, indented leftSpace px from the left. The first headerCount rows
 * (list headers) get none.
 */
public class LeftSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private static final int DEFAULT_COLOR = Color.parseColor("#FFEEEEEE");
    private static final int DIVIDER_HEIGHT = 1;

    private final int leftSpace;
    private final int headerCount;
    private final Paint paint = new Paint();

    public LeftSpaceItemDecoration(int leftSpace, int headerCount) {
        this(leftSpace, headerCount, DEFAULT_COLOR);
    }

    public LeftSpaceItemDecoration(int leftSpace, int headerCount, int color) {
        this.leftSpace = leftSpace;
        this.headerCount = headerCount;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, 0, 0, position >= headerCount ? DIVIDER_HEIGHT : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftSpace;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) < headerCount) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + DIVIDER_HEIGHT, paint);
        }
    }
}
