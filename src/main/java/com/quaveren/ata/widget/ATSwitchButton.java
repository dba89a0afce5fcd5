/*
 * A custom-drawn two-state switch. A click listener set in the constructor flips the state through
 * setChecked and then reports it, whereas setChecked alone only stores the value and redraws.
 * onDraw paints the track colour and the thumb position from that single boolean.
 */
package com.quaveren.ata.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round thumb. A tap toggles it and calls the listener;
 * setChecked from code only changes the state, so restoring a state sends nothing.
 */
public class ATSwitchButton extends View {
    private static final int COLOR_ON = Color.parseColor("#FF4CD964");
    private static final int COLOR_OFF = Color.parseColor("#FFDDDDDD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public ATSwitchButton(Context context) {
        // Delegates so both constructors share the click setup.
        this(context, null);
    }

    public ATSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first, so the listener receives the new state.
                setChecked(!checked);
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(ATSwitchButton.this, checked);
                }
            }
        });
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 x 30 dp, which resolveSize adjusts to whatever the parent's specs allow.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A corner radius of half the height makes the track ends semicircular; for example, a 60
        // px high track has r 30, and the thumb centre sits at x 30 when off or at width minus 30
        // when on.
        float r = h / 2f;
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        float cx = checked ? w - r : r;
        // The thumb is inset 2 dp from the track edge, so at density 2 its radius is 26 px when r
        // is 30.
        canvas.drawCircle(cx, r, r - 2 * getResources().getDisplayMetrics().density, paint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ATSwitchButton view, boolean isChecked);
    }
}
