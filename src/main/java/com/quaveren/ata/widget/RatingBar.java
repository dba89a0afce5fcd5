package com.quaveren.ata.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five stars filled to the value of setStar (0..5, fractions fill part of a star).
 */
public class RatingBar extends View {
    private static final int STAR_COUNT = 5;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float starValue;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(Color.parseColor("#FFDDDDDD"));
        fillPaint.setColor(Color.parseColor("#FFFFC53D"));
    }

    public void setStar(float star) {
        starValue = Math.max(0f, Math.min(STAR_COUNT, star));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STAR_COUNT + size / 4 * (STAR_COUNT - 1), widthMeasureSpec),
                resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getHeight(), getWidth() / (STAR_COUNT + (STAR_COUNT - 1) / 4f));
        float gap = size / 4f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = i * (size + gap);
            buildStar(left + size / 2f, getHeight() / 2f, size / 2f);
            canvas.drawPath(star, emptyPaint);
            float fill = Math.max(0f, Math.min(1f, starValue - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, 0, left + size * fill, getHeight());
                canvas.drawPath(star, fillPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float cx, float cy, float r) {
        star.reset();
        float inner = r * 0.4f;
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 2 + k * Math.PI / 5;
            float radius = k % 2 == 0 ? r : inner;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy - (float) (radius * Math.sin(angle));
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
