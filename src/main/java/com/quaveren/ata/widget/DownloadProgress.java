/*
 * Draws a circular download indicator: a full circle in the stroke paint serves as a track, and a
 * white arc drawn over it sweeps further as the fraction passed to setPercent grows. Stroke width
 * and track color come from the DownloadProgress styled attributes, falling back to 10dp and a
 * built-in color. error() switches both paints to error colors, and resume() restores the saved
 * track color and white. The arc rectangle is set in onMeasure, and both shapes are sized from the
 * view's width alone.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quaveren.ata.R;

public class DownloadProgress extends View {
    private Paint mStrokePaint,mWheelPaint;
    private float mStrokeWidthDip = 10,mStrokeWidth;
    private int mStrokeColor;
    private RectF rectF;
    private float startAngle = -90;
    private float sweepAngle = 0;
    /**
     * maxAngle minus startAngle is the sweep at 100%: -449 - (-90) = -359 degrees, so a full arc
     * runs counterclockwise from 12 o'clock and stops one degree short of closing.
     */
    private float maxAngle = -1*(360+89);

    public DownloadProgress(Context context) {
        this(context, null);
    }

    public DownloadProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mStrokeColor = Color.parseColor("#33FFFFFF");
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mStrokeWidth = dp2px(mStrokeWidthDip);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgress);
        // Indexes 0 and 1 are the first two entries of the DownloadProgress styleable; a missing
        // attribute keeps the dp default computed just above.
        mStrokeWidth = typedArray.getDimension(0, mStrokeWidth);
        mStrokeColor = typedArray.getColor(1,mStrokeColor);
        typedArray.recycle();

        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setColor(mStrokeColor);
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);


        mWheelPaint = new Paint();
        mWheelPaint.setAntiAlias(true);
        mWheelPaint.setColor(Color.WHITE);
        mWheelPaint.setStyle(Paint.Style.STROKE);
        mWheelPaint.setStrokeCap(Paint.Cap.ROUND);
        mWheelPaint.setStrokeWidth(dp2px(5));

        rectF = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The rectangle is inset by half the stroke on each side so the whole stroke stays inside
        // the view; its bottom is taken from the width, matching the circle drawn in onDraw.
        rectF.set(mStrokeWidth / 2, mStrokeWidth / 2, getMeasuredWidth() - mStrokeWidth / 2, getMeasuredWidth() - mStrokeWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2.f, getWidth() / 2.f, (getWidth() - mStrokeWidth) / 2.f, mStrokePaint);
        canvas.drawArc(rectF, startAngle, sweepAngle, false, mWheelPaint);
    }

    public void setPercent(@FloatRange(from = 0.f, to = 1.f) float percent) {
        // Example: percent 0.25 gives -359 * 0.25 = -89.75 degrees, a quarter turn
        // counterclockwise from the top.
        sweepAngle =  (maxAngle-startAngle) * percent;
        invalidate();
    }

    public void error(){
        mStrokePaint.setColor(Color.parseColor("#33FA6F58"));
        mWheelPaint.setColor(Color.parseColor("#FA6F58"));
        invalidate();
    }

    public void resume(){
        // mStrokeColor still holds the attribute-resolved color, which is what lets resume undo
        // error.
        mStrokePaint.setColor(mStrokeColor);
        mWheelPaint.setColor(Color.WHITE);
        invalidate();
    }

    private float dp2px(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }
}
