/*
 * Draws group headers for a RecyclerView from a parallel data list, shifting adapter positions
 * back by the header count to index that list. getItemOffsets reserves a title-height gap above
 * every group start. onDraw paints each header into its gap beneath the items, and onDrawOver
 * paints the current group's header pinned to the top above everything. All three rely on
 * isGroupStart, so the list must match the adapter's order and size, and setDatas must be called
 * whenever the adapter gets a new list.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.quaveren.ata.listener.ISuspensionInterface;

import java.util.List;

/**
 * Index-letter headers for a list of ISuspensionInterface items: a header strip is drawn above
 * each item that starts a new group, and the current group's header floats at the top. The
 * first headerViewCount adapter rows (wrapper headers) get none.
 */
public class ATSuspensionDecoration extends RecyclerView.ItemDecoration {
    private static final int COLOR_TITLE_BG = Color.parseColor("#FFF2F2F2");
    private static final int COLOR_TITLE_FONT = Color.parseColor("#FF999999");

    private List<? extends ISuspensionInterface> mDatas;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();
    /**
     * Header strip height, 30 dp in pixels; also the size of the gap reserved above each group
     * start.
     */
    private final int mTitleHeight;
    private final int mTitlePadding;
    /**
     * Number of adapter rows before the data, subtracted from every adapter position.
     */
    private int mHeaderViewCount = 0;

    public ATSuspensionDecoration(Context context, List<? extends ISuspensionInterface> datas) {
        mDatas = datas;
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        mTitlePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
    }

    public ATSuspensionDecoration setDatas(List<? extends ISuspensionInterface> datas) {
        mDatas = datas;
        return this;
    }

    public ATSuspensionDecoration setHeaderViewCount(int headerViewCount) {
        mHeaderViewCount = headerViewCount;
        return this;
    }

    /**
     * 数据中的位置是否是一组的开始
     */
    private boolean isGroupStart(int dataPos) {
        // Out-of-range positions are never group starts, including the negative ones of wrapper
        // headers and of NO_POSITION minus the count.
        if (mDatas == null || dataPos < 0 || dataPos >= mDatas.size()) {
            return false;
        }
        ISuspensionInterface item = mDatas.get(dataPos);
        // Items that hide their header or have an empty tag never start a group, but the next item
        // still compares its tag against theirs.
        if (!item.isShowSuspension() || TextUtils.isEmpty(item.getSuspension())) {
            return false;
        }
        // Tags are compared by equals with the previous item only, so a list ordered A, A, B gets
        // headers at 0 and 2, while A, B, A gets three.
        return dataPos == 0 || !item.getSuspension().equals(mDatas.get(dataPos - 1).getSuspension());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int dataPos = parent.getChildAdapterPosition(view) - mHeaderViewCount;
        // Only the top offset is set; onDraw paints the header into this gap.
        outRect.set(0, isGroupStart(dataPos) ? mTitleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int dataPos = parent.getChildAdapterPosition(child) - mHeaderViewCount;
            if (isGroupStart(dataPos)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The header's bottom sits on the edge of the item's top margin, so it fills
                // exactly the gap from getItemOffsets.
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, left, right, bottom - mTitleHeight, bottom, mDatas.get(dataPos).getSuspension());
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The sticky header needs findFirstVisibleItemPosition, so other layout managers get no
        // sticky header.
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager) || mDatas == null) {
            return;
        }
        int firstPos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        int dataPos = firstPos - mHeaderViewCount;
        if (dataPos < 0 || dataPos >= mDatas.size()) {
            return;
        }
        String tag = mDatas.get(dataPos).getSuspension();
        if (!mDatas.get(dataPos).isShowSuspension() || TextUtils.isEmpty(tag)) {
            return;
        }
        // Looked up by layout position, the same kind of position the layout manager reported.
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(firstPos);
        if (holder == null) {
            return;
        }
        View child = holder.itemView;
        int top = parent.getPaddingTop();
        // 下一组的标题把当前标题顶上去
        boolean pushed = dataPos + 1 < mDatas.size() && isGroupStart(dataPos + 1)
                && child.getBottom() < top + mTitleHeight;
        // When the next item starts a new group and the first item's bottom is above the header's
        // lower edge, the header is shifted up by the overlap, so the next header appears to push
        // it out. For example, a 60 px header with top padding 0 and the child's bottom at 40 is
        // drawn 20 px higher. save and restore keep the translation from leaking into other
        // drawing.
        c.save();
        if (pushed) {
            c.translate(0, child.getBottom() - (top + mTitleHeight));
        }
        drawTitle(c, parent.getPaddingLeft(), parent.getWidth() - parent.getPaddingRight(), top, top + mTitleHeight, tag);
        c.restore();
    }

    private void drawTitle(Canvas c, int left, int right, int top, int bottom, String tag) {
        mPaint.setColor(COLOR_TITLE_BG);
        c.drawRect(left, top, right, bottom, mPaint);
        mPaint.setColor(COLOR_TITLE_FONT);
        mPaint.getTextBounds(tag, 0, tag.length(), mBounds);
        // The text is indented 16 dp, and its baseline is placed so the text bounds are centred
        // vertically in the strip.
        c.drawText(tag, left + mTitlePadding, top + (bottom - top) / 2f + mBounds.height() / 2f, mPaint);
    }
}
