/*
 * A custom-drawn two-state toggle. setBitmap decodes the three images and requests a new layout,
 * since the slider image sets the measured size. onDraw paints the slider over the half given by
 * currentItem, then both icons centred in their halves, then the optional red dot. Touch and state
 * are separate: a tap reports which half was hit but does not move the slider, which only
 * switchItem does, so the listener must call switchItem to show the change.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A two-item toggle: a slider image behind the selected half and an icon in each half. A tap on
 * a half calls onStateChanged(true) for item 0 and (false) for item 1; switchItem moves the
 * slider without calling the listener. A red dot marks unread messages.
 */
public class ATToggleBtn extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect src = new Rect();
    private final Rect dst = new Rect();
    private Bitmap sliderBitmap;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    /**
     * 0 draws the slider on the left half, 1 on the right.
     */
    private int currentItem = 0;
    private boolean unReadMesPoint;
    private OnStateChangedListener onStateChangedListener;

    public ATToggleBtn(Context context) {
        super(context);
    }

    public ATToggleBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(@DrawableRes int slider, @DrawableRes int left, @DrawableRes int right) {
        sliderBitmap = BitmapFactory.decodeResource(getResources(), slider);
        leftBitmap = BitmapFactory.decodeResource(getResources(), left);
        rightBitmap = BitmapFactory.decodeResource(getResources(), right);
        // requestLayout because the slider size changes the measured size; invalidate to repaint
        // the new images.
        requestLayout();
        invalidate();
    }

    public void switchItem(int item) {
        currentItem = item;
        invalidate();
    }

    public void setUnReadMesPoint(boolean unReadMesPoint) {
        this.unReadMesPoint = unReadMesPoint;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 120 x 32 dp until a slider image is set.
        int w = (int) (120 * density);
        int h = (int) (32 * density);
        if (sliderBitmap != null) {
            // Two slider widths, one per half, at the slider's own height; for example, a 150 x 60
            // px slider gives 300 x 60.
            w = sliderBitmap.getWidth() * 2;
            h = sliderBitmap.getHeight();
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Claims the gesture at ACTION_DOWN so the matching ACTION_UP is delivered here.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The left half (x below width / 2) means item 0 and reports true, and the right half
            // reports false. Only the position where the finger lifts is used, even if it moved.
            boolean left = event.getX() < getWidth() / 2f;
            if (onStateChangedListener != null) {
                onStateChangedListener.onStateChanged(left);
            }
            // Runs the standard click path, including any OnClickListener, after the state
            // callback.
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int half = getWidth() / 2;
        int h = getHeight();
        if (sliderBitmap != null) {
            src.set(0, 0, sliderBitmap.getWidth(), sliderBitmap.getHeight());
            // The slider is stretched to fill the selected half at full height; for example, item
            // 1 in a 300 px wide view covers x 150 to 300.
            dst.set(currentItem * half, 0, currentItem * half + half, h);
            canvas.drawBitmap(sliderBitmap, src, dst, paint);
        }
        drawCentered(canvas, leftBitmap, 0, half, h);
        drawCentered(canvas, rightBitmap, half, half, h);
        if (unReadMesPoint) {
            // A 4 dp dot centred 8 dp in from the top right corner.
            float r = 4 * getResources().getDisplayMetrics().density;
            paint.setColor(Color.RED);
            canvas.drawCircle(getWidth() - r * 2, r * 2, r, paint);
        }
    }

    private void drawCentered(Canvas canvas, Bitmap bitmap, int left, int width, int height) {
        if (bitmap == null) {
            return;
        }
        // Each icon is drawn at its own size, clamped to its half; for example, an 80 x 200 px
        // icon in a 150 x 64 half is drawn 80 x 64 at (35, 0), squeezed vertically rather than
        // scaled evenly.
        int bw = Math.min(bitmap.getWidth(), width);
        int bh = Math.min(bitmap.getHeight(), height);
        src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        dst.set(left + (width - bw) / 2, (height - bh) / 2, left + (width + bw) / 2, (height + bh) / 2);
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    public interface OnStateChangedListener {
        void onStateChanged(boolean state);
    }
}
