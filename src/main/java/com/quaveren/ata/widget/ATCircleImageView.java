/*
 * Draws the drawable as a circle cropped from its centre, using a BitmapShader, with an optional
 * stroked border of borderColor and borderWidth. onDraw does not call super, so the ImageView's
 * own drawing and scaleType are replaced entirely. Drawables that are not bitmaps are rendered to
 * a new bitmap on each draw.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that draws its image cropped to a circle (center-crop), with an optional border.
 */
public class ATCircleImageView extends AppCompatImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private int borderColor = Color.WHITE;
    /**
     * In pixels; 0 draws no border.
     */
    private int borderWidth = 0;

    public ATCircleImageView(Context context) {
        super(context);
        init();
    }

    public ATCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ATCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
    }

    public void setBorderColor(@ColorInt int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is fitted to the content box inside the padding; with no room left, nothing
        // is drawn.
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // Half the shorter side: a 200 x 120 content box gives radius 60.
        float radius = Math.min(w, h) / 2f;

        Bitmap bitmap = getBitmap(getDrawable());
        if (bitmap != null) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Centre-crop scaling: for a 300 x 100 bitmap and radius 50 the scale is max(100/300,
            // 100/100) = 1. The bitmap keeps its size and the circle shows its middle 100 px.
            float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
            shaderMatrix.setScale(scale, scale);
            // Shifts the scaled bitmap so its centre lands on the circle's centre.
            shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            // The image circle ends on the border stroke's centre line. With radius 60 and border
            // 4, the image has radius 58 and the stroke covers 56 to 60, hiding the image edge.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, bitmapPaint);
        }
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so shrinking the path by half the width keeps the
            // border's outer edge at the radius.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a ColorDrawable, are rendered at the view's
        // size. The size is at least 1 so createBitmap gets a valid dimension.
        int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
        int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        drawable.setBounds(0, 0, dw, dh);
        drawable.draw(c);
        return bitmap;
    }
}
