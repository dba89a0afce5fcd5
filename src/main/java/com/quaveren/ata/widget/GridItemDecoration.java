package com.quaveren.ata.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid spacing: space px between columns (half on each side of an item) and below each row.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public GridItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space / 2, 0, space - space / 2, space);
    }
}
