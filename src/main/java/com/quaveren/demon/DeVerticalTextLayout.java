/*
 * Lays out a string as vertical columns of glyphs and draws them on a Canvas. Columns stack right
 * to left from the box's right edge, unless the handler's vertical progress type is 2, which
 * stacks them left to right from zero. layout() builds a cached list of columns holding per-glyph
 * bounds and lengths. The measure and draw methods all call it first and then read that same
 * cache, so a repeat call with the same text and box skips relayout. Paints, spacing, progress
 * type and alignment all come from the DeTextHandler given to the constructor.
 */
package com.quaveren.demon;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeVerticalTextLayout {
    /**
     * One laid-out column: the two parallel lists hold, per glyph in reading order, its char count
     * and its getTextBounds rectangle. mLineContentStartIndex is the string index of the column's
     * first glyph, so drawing walks the string from there by the stored lengths.
     */
    private class TextColumn {
        List<Integer> mCharLengths;
        List<Rect> mCharBounds;
        /**
         * Widest glyph so far, taken from bounds.right; it sets the column width and the centering
         * offset for narrower glyphs.
         */
        float   mMaxCharWidth;
        /**
         * Column box in canvas coordinates; top stays 0 and bottom grows by one glyph slot per
         * glyph.
         */
        Rect    mColumnBounds;
        int     mLineContentStartIndex;
        TextColumn () {
            mCharLengths = new ArrayList<Integer>();
            mCharBounds = new ArrayList<Rect>();
            mMaxCharWidth = 0.0f;
            mColumnBounds = new Rect(0, 0, 0, 0);
            mLineContentStartIndex = 0;
        }
    }

    private List<TextColumn> mTextColumns;
    /**
     * Measuring and drawing call the handler through this weak reference, so the handler must stay
     * reachable elsewhere while they run.
     */
    private WeakReference<DeTextHandler> mTextHandler;
    /**
     * The text and box size of the last layout; layout() compares against these three fields to
     * decide whether the column cache still holds.
     */
    private String mCachedStringContent;
    private float  mCachedBoxWidth;
    private float  mCachedBoxHeight;
    /**
     * Distance from a slot's top to its baseline, the negated font ascent.
     */
    private float   mBaseLine;
    /**
     * Height of one glyph slot, the negated font top; each glyph adds this plus mCharacterScpace
     * to its column.
     */
    private float mLineHeight;
    private float     mCharacterScpace;
    /**
     * Gap between adjacent columns: a fixed 10 plus the handler's line space.
     */
    private float     mLineSpace;

    public DeVerticalTextLayout(DeTextHandler txtHandler) {
        mTextColumns = new ArrayList<TextColumn>();
        mCachedBoxWidth = 0.0f;
        mCachedBoxHeight = 0.0f;
        mTextHandler = new WeakReference<DeTextHandler>(txtHandler);
    }
    /**
     * Emptying the list forces the next measure or draw to relayout, since layout() always
     * rebuilds when no columns are cached.
     */
    public void clearColumnCache() {
        mTextColumns.clear();

    }

    /**
     * 竖排文字没有宽度限制, 只有高度限制
     */
    public float[] measureText(String strText) {
        return measureTextWithConstrained(strText, 1024, 1024);
    }
    /**
     * Lays the text out in the given box and returns {width, boxHeight}. The width spans the outer
     * edges of the first and last columns; for example, right-to-left columns at [980,1024] and
     * [930,970] give 1024 - 930 = 94. The height returned is the boxHeight argument itself.
     */
    public float[] measureTextWithConstrained(String strText, int boxWidth, int boxHeight) {
        layout(strText, boxWidth, boxHeight);
        float   frame_height = 0.0f;
        float   frame_width = 0.0f;
        for (int i = 0; i < mTextColumns.size(); i++) {
            TextColumn column = mTextColumns.get(i);
            frame_height = Math.max(column.mColumnBounds.height(), frame_height);
        }
        // With no columns (empty text) the width stays 0.
        if (mTextColumns.size() > 0) {
            // Width spans from the first column's right to the last column's left, which matches
            // right-to-left stacking; with progress type 2 it spans the first left to the last right.
            if (mTextHandler.get().getVerticalProgressType() == 2) {
                frame_width = mTextColumns.get(mTextColumns.size() - 1).mColumnBounds.right - mTextColumns.get(0).mColumnBounds.left;
            }
            else {
                frame_width = mTextColumns.get(0).mColumnBounds.right - mTextColumns.get(mTextColumns.size() - 1).mColumnBounds.left;
            }
        }
        DeTextHandler txtHandler = mTextHandler.get();
        return new float[]{frame_width, boxHeight};
    }

    /**
     * Fixes the width bound at 1024 and forwards the height.
     */
    public float[] measureTextWithConstrainedHeight(String strText, int height) {
        return measureTextWithConstrained(strText, 1024, height);
    }

    /**
     * Decodes the bytes with the platform default charset and lays them out against the given
     * width, which refreshes the column cache; the returned array is always {0, 0}.
     */
    public float[] measureTextWithConstrainedWidth(byte[] strExample, int constrainedWidth) {
        String strText = new String(strExample);
        layout(strText, constrainedWidth, 1024.0f);
        return new float[] {0.0f, 0.0f};
    }

    /**
     * Rebuilds mTextColumns only when the cache is empty, or when the text or box differs from the
     * last call.
     */
    private void layout (String strText, float boxWidth, float boxHeight) {
        if (mTextColumns.isEmpty() || mCachedStringContent == null ||
                !strText.equals(mCachedStringContent) || mCachedBoxWidth != boxWidth ||
                mCachedBoxHeight != boxHeight) {

            mTextColumns.clear();

            mCachedStringContent = strText;
            mCachedBoxWidth = boxWidth;
            mCachedBoxHeight = boxHeight;

            // Empty text records the cache key but leaves no columns, so measuring gives width 0
            // and the next call rebuilds again because the list is empty.
            if (strText.length() == 0) {
                return ;
            }
            // get the paint
            TextPaint textPaint;
            // The stroke paint is measured when stroking is on, the same choice drawText() makes,
            // so the measured bounds fit what is drawn.
            DeTextHandler txtHandler = mTextHandler.get();
            if (txtHandler.isDrawStroke()) {
                textPaint = txtHandler.getStrokePaint();
            }
            else{
                textPaint = txtHandler.getFillPaint();
            }

            // get font metrics
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            mBaseLine = -fontMetrics.ascent;
            mLineHeight = -fontMetrics.top;
            mCharacterScpace = txtHandler.getmCharacterSpace();
            mLineSpace = 10.0f + txtHandler.getLineSpace();

            Rect txtBounds = new Rect();

            // Columns are opened lazily: the flag is set at the start and after each break, and
            // the next pass opens the column before reading a char.
            boolean needNewColumn = true;
            TextColumn currColumn = null;
            int     charPostionIndex = 0;
            while (charPostionIndex < strText.length()) {
                //每当进行字符确定时, 首先得确定新行
                if (needNewColumn) {
                    currColumn = new TextColumn();
                    currColumn.mLineContentStartIndex = charPostionIndex;
                    if (txtHandler.getVerticalProgressType() != 2) {
                        // An empty right-to-left column keeps its slot at the box's right edge or
                        // left of the previous column.
                        int emptyLeft = mTextColumns.isEmpty() ? (int) boxWidth :
                                (int) (mTextColumns.get(mTextColumns.size() - 1).mColumnBounds.left - mLineSpace);
                        currColumn.mColumnBounds.left = emptyLeft;
                        currColumn.mColumnBounds.right = emptyLeft;
                    }
                    mTextColumns.add(currColumn);
                    needNewColumn = false;
                }
                //计算这个字之占用的宽度和高度
                char currCharacter = strText.charAt(charPostionIndex);
                // When isEmojiCharacter reports the char, the glyph takes two chars, so its
                // bounds, its stored length and its drawn range all cover both.
                int   numStringRead = 1;
                if (DeTextHandler.isEmojiCharacter(currCharacter)) {
                    numStringRead = 2;
                }
                textPaint.getTextBounds(strText,  //字符串
                        charPostionIndex,         //开始位置
                        charPostionIndex + numStringRead,//结束位置
                        txtBounds);               //字体大小矩形区域(包围盒)

                // A line break, or a non-empty column with no room for one more slot, starts a new
                // column; a normal char is not consumed, so it is retried there. The emptiness
                // check lets the first glyph into a column even if it is taller than the box,
                // which keeps the loop from opening columns forever. Example: box height 100, slot
                // 20 and spacing 5 fit four glyphs per column, since 75 + 25 = 100 is not over 100
                // but 100 + 25 is. A "\r\n" pair breaks twice and leaves an empty column between.
                if ((currCharacter == '\n' || currCharacter == '\r') ||
                        (!currColumn.mCharLengths.isEmpty() &&
                                currColumn.mColumnBounds.height() + mLineHeight + mCharacterScpace > boxHeight)) {
                    needNewColumn = true;
                    // the line break itself is consumed, not laid out
                    if (currCharacter == '\n' || currCharacter == '\r') {
                        charPostionIndex += numStringRead;
                    }
                }
                else {
                    currColumn.mCharBounds.add(new Rect(txtBounds));
                    currColumn.mCharLengths.add(numStringRead);
                    currColumn.mMaxCharWidth = Math.max(currColumn.mMaxCharWidth, txtBounds.right);
                    currColumn.mColumnBounds.top = 0;
                    // The compound assignment truncates to int on every glyph, so a fractional
                    // slot height loses its fraction once per glyph.
                    currColumn.mColumnBounds.bottom += (mLineHeight + mCharacterScpace);
                    // The column's horizontal place is recomputed on each glyph because its width
                    // can grow; the first column sits at 0 or against the right edge of the box.
                    if (mTextColumns.size() == 1) {
                        if (txtHandler.getVerticalProgressType() == 2) {
                            currColumn.mColumnBounds.left = 0;
                        }
                        else {
                            currColumn.mColumnBounds.left = (int) (boxWidth - currColumn.mMaxCharWidth);
                        }
                    }
                    else {
                        // Later columns sit mLineSpace beyond their neighbour. Left to right, they
                        // start at its right plus the gap; right to left, they end at its left
                        // minus the gap. For example, neighbour left 980, gap 10 and width 40 give
                        // left 930 and right 970.
                        if (txtHandler.getVerticalProgressType() == 2) {
                                currColumn.mColumnBounds.left =
                                        (int) (mTextColumns.get(mTextColumns.size() - 2).
                                        mColumnBounds.right + mLineSpace);
                        }
                        else {
                            currColumn.mColumnBounds.left =
                                    (int) (mTextColumns.get(mTextColumns.size() - 2).
                                            mColumnBounds.left - mLineSpace - currColumn.mMaxCharWidth);
                        }
                    }
                    currColumn.mColumnBounds.right = (int) (currColumn.mColumnBounds.left + currColumn.mMaxCharWidth);

                    charPostionIndex += numStringRead;

                }
            }
        }
    }

    /**
     * Lays out the text, or reuses the cache, with the same box, then draws each glyph. For each
     * glyph it appends 8 floats to bounds: the column-wide box corners as (left,bottom),
     * (right,bottom), (right,top), (left,top), with y taken from the glyph bounds offset by its
     * baseline. The list is appended to, never cleared here.
     */
    public void drawText(String strText, Canvas canvas, int boxWidth, float boxHeight, ArrayList<Float> bounds) {
        layout(strText, boxWidth, boxHeight);

        // 选择画笔
        TextPaint textPaint;
        DeTextHandler txtHandler = mTextHandler.get();
        if (txtHandler.isDrawStroke()) {
            textPaint = txtHandler.getStrokePaint();
        }
        else {
            textPaint = txtHandler.getFillPaint();
        }

        // 开始绘制
        for (int i = 0; i < mTextColumns.size(); i++) {
            TextColumn column = mTextColumns.get(i);
            // Index into strText of the next glyph; it advances by each stored char count so
            // multi-char glyphs are drawn whole.
            int     i_index = column.mLineContentStartIndex;
            int   text_baseline = (int)mBaseLine;

            // 对位添加baseline
            switch (mTextHandler.get().getTextAlignment()) {
                case 1: {
                    text_baseline += 0;
                    break;
                }
                case 4: {
                    text_baseline += (boxHeight - column.mColumnBounds.height()) * 0.5;
                    break;
                }
                case 2: {
                    text_baseline += (boxHeight - column.mColumnBounds.height());
                    break;
                }
                default:
                    break;
            }
            // 开始一列一列渲染.
            for (int j = 0; j < column.mCharLengths.size(); j++) {
                Rect currCharBounds = column.mCharBounds.get(j);

                int text_left = column.mColumnBounds.left;
                // Narrower glyphs are centered in the column width; the compound assignment
                // truncates the offset to int.
                text_left += (column.mMaxCharWidth - currCharBounds.width()) * 0.5;
                canvas.drawText(strText,
                        i_index,
                        i_index + column.mCharLengths.get(j),
                        text_left,
                        text_baseline, textPaint);

                bounds.addAll(Arrays.asList((float) column.mColumnBounds.left, (float)(currCharBounds.bottom + text_baseline),
                        (float) (column.mColumnBounds.left + column.mMaxCharWidth), (float)(currCharBounds.bottom + text_baseline),
                        (float) (column.mColumnBounds.left + column.mMaxCharWidth), (float)(currCharBounds.top + text_baseline),
                        (float) column.mColumnBounds.left, (float)(currCharBounds.top + text_baseline)));

                i_index += column.mCharLengths.get(j);
                // The baseline advances one slot per glyph; the advance after the last glyph is
                // skipped since the baseline is reset for the next column.
                if (j < column.mCharLengths.size() - 1) {
                    text_baseline += (mLineHeight + mCharacterScpace);
                }
            }
        }
    }

}
