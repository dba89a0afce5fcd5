/*
 * Shows a line of text that can carry a thin vertical bar at its left edge, and renders a
 * two-colour "name:" and content pair. The constructor reads the bar flag, both text colours, the
 * bar colour and the side padding from XML. init then applies the padding and creates the paint
 * only when the bar is on. onSizeChanged sizes the bar to the view height and onDraw paints it
 * over the text, so all three steps depend on the same flag, which is fixed at construction.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.quaveren.ata.R;
import com.quaveren.ata.utils.DisplayUtil;
import com.quaveren.ata.utils.SpannableStringUtils;

public class IndicatorTextView extends AppCompatTextView {

    private int avatarNameColor;
    private int contentColor;
    private int indicatorColor;
    private boolean isShowIndicator;//是否在文本前面显示一个竖线标志
    private static final int DEFAULT_PADDING = 12;
    private int defaultPadding;
    private Paint mPaint;
    private RectF iRect;

    public IndicatorTextView(Context context) {
        this(context, null);
    }

    public IndicatorTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values are read by position within R.styleable.IndicatorTextView, so indices 0 to 4 must
        // stay in that array's order; each one falls back to a colour resource or to 12dp.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndicatorTextView);
        if (typedArray != null) {
            isShowIndicator = typedArray.getBoolean(0, false);
            avatarNameColor = typedArray.getColor(1, context.getResources().getColor(R.color.text_hint));
            contentColor = typedArray.getColor(2, context.getResources().getColor(R.color.text_color));
            indicatorColor = typedArray.getColor(3, context.getResources().getColor(R.color.purple_start));
            defaultPadding = typedArray.getDimensionPixelOffset(4, DisplayUtil.dp2px(context, DEFAULT_PADDING));
            typedArray.recycle();
        }
        init();
    }

    private void init() {
        if (isShowIndicator) {
            setPadding(defaultPadding, 0, defaultPadding, 0);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        // The view is left disabled after construction, whatever the attributes say.
        setEnabled(false);
    }

    public boolean isShowIndicator() {
        return isShowIndicator;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (isShowIndicator) {
            // The bar is 2dp wide and spans the full new height at x = 0, inside the left padding;
            // for example, at density 2.0 it is 4px wide.
            iRect = new RectF(0, 0, DisplayUtil.dp2px(getContext(), 2), h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShowIndicator) {
            mPaint.setColor(indicatorColor);
            // A corner radius of half the width gives the bar rounded ends; iRect comes from
            // onSizeChanged, which runs before the first draw.
            canvas.drawRoundRect(iRect, iRect.width() / 2, iRect.width() / 2, mPaint);
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setText(String avatarName, String avatarContent) {
        // Null parts become empty, so ("a", null) shows "a:" and an empty second line; the name
        // and colon take avatarNameColor and the rest takes contentColor.
        avatarName = avatarName == null ? "" : avatarName;
        avatarContent = avatarContent == null ? "" : avatarContent;
        setText(new SpannableStringUtils.Builder()
                .append(avatarName + ":\n").setForegroundColor(avatarNameColor)
                .append(avatarContent).setForegroundColor(contentColor).create());
    }
}
