/*
 * A horizontal color picker view that holds the chosen color as hue, saturation and value floats.
 * It draws, from left to right, a round mode button, a capsule-shaped bar, and two color dots on
 * the right edge. The bar shows either a hue gradient or a black, pure-hue, white gradient for the
 * current hue, and tapping the button switches between the two. A touch that starts inside the bar
 * maps the finger's X to hue or to saturation and value, and drawing maps those values back to an
 * indicator position. A Handler recolors the current-color dot and applies swapped colors; when a
 * listener is set, the color at finger lift and after a swap is saved under RESTORE_COLOR and
 * passed to it.
 */
package com.quaveren.ata.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * onDraw allocates a Path, RectF objects and a gradient on every frame, and this annotation
 * silences the lint warning about those allocations.
 */
@SuppressLint("DrawAllocation")
public class ColorPanelPicker extends View {
    /**
     * Key in default shared preferences that is written only when the current and old colors are
     * swapped.
     */
    public static final String CURRENT_COLOR = "current_color";
    /**
     * Key in default shared preferences for the color shown in the old-color dot; init reads it
     * once to seed oPaint.
     */
    public static final String RESTORE_COLOR = "restore_color";
    /**
     * Message codes for MyHandler: UPDATE_COLOR carries an ARGB color in arg1 that is loaded into
     * hue, sat and val, while CHANGE_COLOR only repaints the current-color dot from those fields.
     */
    private static final int UPDATE_COLOR = 0x7B;
    private static final int CHANGE_COLOR = 0x7A;
    /**
     * Stroke width in raw pixels, not dp, used for every outline and as the inset of the
     * indicator's inner fill.
     */
    private final int border_width = 8;
    /**
     * Bar bounds, set in onSizeChanged and used for hit-testing and for every mapping between
     * position and value.
     */
    private RectF mRect;
    private Paint mPaint;//色相进度条
    private Paint bPaint;//色相边界
    private Paint cPaint;//色相指示
    /**
     * Start point of the active gesture; it is null between gestures, which makes
     * moveTrackersIfNeeded ignore events.
     */
    private Point mStartTouchPoint = null;
    private Paint iPaint;
    private Paint oPaint;
    /**
     * Hue runs from 0 to 360 degrees and sat and val from 0 to 1; together these three fields are
     * the picker's color, and getColor, the dots and the indicator all derive from them.
     */
    private float hue = 180;
    private float sat = 1;
    private float val = 1;
    private int borderColor = Color.parseColor("#DEDFE0");
    /**
     * Used both as the indicator's width and as part of the bar's inset from the top, bottom and
     * right.
     */
    private int roundCornerSize = 20;
    private Shader mHueShader;
    private Shader mValShader;
    private Handler mHandler = new MyHandler(this);
    /**
     * When false, onTouchEvent ignores all input.
     */
    private boolean isUser = true;
    private Paint sPaint;
    /**
     * Indicator bounds for the frame being drawn; onDraw recomputes the field and then clears it
     * to null.
     */
    private RectF rectF;
    /**
     * False shows the hue bar and true shows the saturation and value bar; a tap on the mode
     * button flips it.
     */
    private boolean isSatPanel;

    /**
     * These field initializers run after the View constructor has returned, so getContext() is
     * already valid here. Each dp size is converted to pixels once per instance.
     */
    private int WIDTH = dpToPx(getContext(), 330);
    private int HEIGHT = dpToPx(getContext(), 40);
    private int COLOR_WIDTH = dpToPx(getContext(), 280);
    private int indicatorRadius = dpToPx(getContext(), 15);
    private int oldRadius = dpToPx(getContext(), 10);
    private int spacing = dpToPx(getContext(), 25);
    private int btnRadius = dpToPx(getContext(), 15);

    /**
     * Holds the view through a WeakReference, so queued messages do not keep a detached view
     * reachable, and does nothing once the view has been collected.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ColorPanelPicker> mView;

        MyHandler(ColorPanelPicker view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ColorPanelPicker colorPanelPicker = mView.get();
            if (colorPanelPicker != null) {
                switch (msg.what) {
                    case CHANGE_COLOR:
                        colorPanelPicker.iPaint.setColor(Color.HSVToColor(new float[]{colorPanelPicker.hue, colorPanelPicker.sat, colorPanelPicker.val}));
                        break;
                    case UPDATE_COLOR:

                        // Converts the color from arg1 back into HSV, so the bar, the indicator
                        // and getColor all follow the swapped-in color.
                        int color = msg.arg1;
                        float[] hsv = new float[3];
                        Color.colorToHSV(color, hsv);
                        colorPanelPicker.hue = hsv[0];
                        colorPanelPicker.sat = hsv[1];
                        colorPanelPicker.val = hsv[2];
                        // 重新绘制
                        colorPanelPicker.invalidate();
                        break;
                }
            }
        }
    }

    public ColorPanelPicker(Context context) {
        this(context, null);
    }

    public ColorPanelPicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPanelPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    //初始化画笔
    private void init() {
        mRect = new RectF();

        mPaint = new Paint();

        bPaint = new Paint();
        bPaint.setStyle(Paint.Style.STROKE);
        bPaint.setStrokeWidth(border_width);
        bPaint.setColor(borderColor);
        bPaint.setAntiAlias(true);

        cPaint = new Paint();
        cPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cPaint.setAntiAlias(true);

        iPaint = new Paint();
        iPaint.setColor(Color.HSVToColor(new float[]{hue, sat, val}));

        oPaint = new Paint();
        // Seeds the old-color dot from the last saved RESTORE_COLOR, falling back to the literal
        // default when nothing has been saved yet.
        int oldColor = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(ColorPanelPicker.RESTORE_COLOR, 0xFFFFF000);
        oPaint.setColor(oldColor);

        sPaint = new Paint();
        sPaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The bar starts to the right of the mode button plus spacing, while its right edge comes
        // from COLOR_WIDTH rather than w, which leaves room for the dots. With density 1 and no
        // padding: left = 8 + 30 + 25 = 63 and right = 280 - 8 - 10 = 262, so the width is 199.
        mRect.left = getPaddingLeft() + border_width + btnRadius * 2 + spacing;
        mRect.top = getPaddingTop() + border_width + roundCornerSize / 2;
        mRect.right = COLOR_WIDTH - border_width - roundCornerSize / 2;
        mRect.bottom = h - getPaddingBottom() - border_width - roundCornerSize / 2;

        // The sweep gradient is centered at the same point as the mode-button circle drawn in
        // onDraw, so the colors rotate around that button.
        cPaint.setShader(new SweepGradient(btnRadius, getMeasuredHeight() / 2, new int[]{Color.YELLOW, Color.RED, Color.BLUE, Color.GREEN}, null));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Only AT_MOST (wrap_content) dimensions are replaced by the dp defaults; when both modes
        // are exact, the size set by super.onMeasure stays.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(WIDTH, HEIGHT);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(WIDTH, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, HEIGHT);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制色相
        if (isSatPanel) {
            // Each branch installs the bar's shader on mPaint and returns the indicator bounds for
            // the current value.
            rectF = drawSatAndValShader();
        } else {
            rectF = drawHueShader();
        }

        // 绘制饱和度等有遮罩层
        canvas.save();
        Path mPath = new Path();//圆角矩形
        mPath.addRoundRect(mRect, mRect.height() / 2, mRect.height() / 2, Path.Direction.CCW);
        // Clipping to the capsule path gives the rectangular fill rounded ends. The border stroke
        // is centered on the same path, so only its inner half shows inside the clip.
        canvas.clipPath(mPath);
        // 设置色相进度条
        canvas.drawRect(mRect, mPaint);
        // 设置色相进度条边框
        canvas.drawPath(mPath, bPaint);
        canvas.restore();

        // 色相环
        canvas.drawCircle(btnRadius, getMeasuredHeight() / 2, btnRadius - border_width - 2, cPaint);
        canvas.drawCircle(btnRadius, getMeasuredHeight() / 2, btnRadius - border_width, bPaint);

        // 绘制指示器
        drawIndicator(canvas, rectF);

        // old current color
        canvas.drawCircle(getMeasuredWidth() - getPaddingRight() - indicatorRadius - oldRadius, oldRadius, oldRadius, oPaint);
        // 新旧颜色选择球
        canvas.drawCircle(getMeasuredWidth() - getPaddingRight() - indicatorRadius, getMeasuredHeight() - indicatorRadius, indicatorRadius - border_width - 2, iPaint);
        canvas.drawCircle(getMeasuredWidth() - getPaddingRight() - indicatorRadius, getMeasuredHeight() - indicatorRadius, indicatorRadius - border_width, bPaint);

        rectF = null;
    }

    //绘制饱和度、透明度平面
    private RectF drawSatAndValShader() {
        Shader satAndValShader = generateSatAndValShader();
        mPaint.setShader(satAndValShader);
        // The indicator is a strip roundCornerSize wide, centered on the value's X and spanning
        // the bar's full height.
        Point satAndValPoint = satAndValToPoint(sat, val);
        RectF tmpIndicatorRect = new RectF();
        tmpIndicatorRect.left = satAndValPoint.x - roundCornerSize / 2;
        tmpIndicatorRect.top = mRect.top;
        tmpIndicatorRect.right = satAndValPoint.x + roundCornerSize / 2;
        tmpIndicatorRect.bottom = mRect.bottom;
        return tmpIndicatorRect;
    }

    /**
     * Inverse of pointToSatVal: sat equal to 1 lies in the left half at val × width / 2, otherwise
     * x0 = width − sat × width / 2. With width 200 and sat 0.5 that gives x0 = 150.
     */
    private Point satAndValToPoint(float sat, float val) {
        RectF tmpRect = mRect;
        float width = tmpRect.width();
        Point point = new Point();
        point.y = (int) tmpRect.top;
        if (sat == 1) {
            point.x = (int) (tmpRect.left + (int) (width * val / 2));
        } else {
            point.x = (int) (tmpRect.left + (width - width * sat / 2));
        }
        return point;
    }

    //生成黑-纯色-白的饱和度、明度渐变
    private LinearGradient generateSatAndValShader() {
        if (mValShader == null) {
            mValShader = new LinearGradient(mRect.left, mRect.top, mRect.right, mRect.top, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }
        int rgb = Color.HSVToColor(new float[]{hue, 1f, 1f});
        // Rebuilt on every call because the middle stop follows the current hue, running black,
        // then the pure hue, then white from left to right.
        return new LinearGradient(mRect.left, mRect.top, mRect.right, mRect.top, new int[]{Color.BLACK, rgb, Color.WHITE}, null, Shader.TileMode.CLAMP);
    }

    private RectF drawHueShader() {

        if (mHueShader == null) {
            // Fills 361 stops from hue 360 down to hue 0, so hue falls from left to right,
            // matching HueToPoint and pointToHue.
            int[] hue = new int[361];
            int count = 0;
            for (int i = hue.length - 1; i >= 0; i--, count++) {
                hue[count] = Color.HSVToColor(new float[]{i, 1f, 1f});
            }
            // Built once, from mRect as it is at the first hue draw, and then reused.
            mHueShader = new LinearGradient(mRect.left, mRect.top, mRect.right, mRect.top, hue, null, Shader.TileMode.CLAMP);
        }
        mPaint.setShader(mHueShader);
        Point hueToPoint = HueToPoint(hue);
        RectF tmpIndicatorRect = new RectF();
        tmpIndicatorRect.left = hueToPoint.x - roundCornerSize / 2;
        tmpIndicatorRect.top = mRect.top;
        tmpIndicatorRect.right = hueToPoint.x + roundCornerSize / 2;
        tmpIndicatorRect.bottom = mRect.bottom;
        return tmpIndicatorRect;
    }

    private Point HueToPoint(float hue) {
        RectF rect = mRect;
        final float width = mRect.width();

        Point p = new Point();
        // Hue 360 maps to the left edge and hue 0 to the right. With width 199 and hue 90, the
        // result is left + 199 − 49.75, truncated to an int.
        p.x = (int) (rect.left + width - hue * width / 360);
        p.y = (int) rect.top;
        return p;
    }

    private void drawIndicator(Canvas canvas, RectF tmpRectF) {
        // Draws the capsule outline with the border paint, then fills a rectangle inset by
        // border_width with the current color, using the same corner radius.
        canvas.drawRoundRect(tmpRectF, tmpRectF.width() / 2, tmpRectF.width() / 2, bPaint);
        sPaint.setColor(Color.HSVToColor(new float[]{hue, sat, val}));
        RectF colorRecf = new RectF(tmpRectF.left + border_width, tmpRectF.top + border_width,
                tmpRectF.right - border_width, tmpRectF.bottom - border_width);
        canvas.drawRoundRect(colorRecf, tmpRectF.width() / 2, tmpRectF.width() / 2, sPaint);
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{hue, sat, val});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isUser || !isEnabled()) {
            return false;
        }
        boolean needsInvalidate = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Saves where the gesture began; moveTrackersIfNeeded uses this point to decide
                // what the gesture controls.
                mStartTouchPoint = new Point((int) event.getX(), (int) event.getY());
                needsInvalidate |= moveTrackersIfNeeded(event, isSatPanel);
                break;
            case MotionEvent.ACTION_MOVE:
                needsInvalidate |= moveTrackersIfNeeded(event, isSatPanel);
                break;
            case MotionEvent.ACTION_UP:
                // The start point is cleared before the call, so that call returns false at once
                // and the value from the last MOVE stands.
                mStartTouchPoint = null;
                needsInvalidate |= moveTrackersIfNeeded(event, isSatPanel);
                int colorNew = Color.HSVToColor(new float[]{hue, sat, val});
                // Without a listener, lifting the finger neither saves RESTORE_COLOR nor notifies
                // anyone.
                if (listener != null) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(ColorPanelPicker.RESTORE_COLOR, colorNew).apply();
                    listener.onColorDrawableEnd(colorNew);
                }
                break;
        }
        if (needsInvalidate) {
            // Queues the current-dot repaint through the handler, so the dot updates after this
            // event finishes.
            mHandler.sendEmptyMessage(CHANGE_COLOR);
            invalidate();
        }
        // Returns true for every event while enabled, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    private boolean moveTrackersIfNeeded(MotionEvent event, boolean isSatValPaenl) {
        boolean isMove = false;
        if (mStartTouchPoint == null) {
            return isMove;
        }
        int startX = mStartTouchPoint.x;
        int startY = mStartTouchPoint.y;
        // The test uses the gesture's start point rather than the current one, so a drag that
        // began on the bar keeps updating after the finger leaves it, with positions clamped to
        // the bar's ends.
        if (mRect.contains(startX, startY)) {
            //手指滑动指示地点进行取色
            if (!isSatValPaenl) {
                hue = pointToHue(event.getX());
                isMove = true;
            } else {
                float[] result = pointToSatVal(event.getX());
                sat = result[0];
                val = result[1];
                isMove = true;
            }
        } else if (event.getX() > 0 && event.getX() <= btnRadius * 2 && event.getY() > 0 && event.getY() <= getMeasuredHeight() && event.getAction() == MotionEvent.ACTION_DOWN) {
            // 色相透明度切换
            isSatPanel = !isSatPanel;
            isMove = true;
            invalidate();
        } else if (event.getX() > getMeasuredWidth() - indicatorRadius - oldRadius
                && event.getX() < getMeasuredWidth() && event.getY() > 0
                && event.getY() <= getMeasuredHeight() && event.getAction() == MotionEvent.ACTION_DOWN) {
            // 本次选择与上次选择颜色交换
            int colorNew = Color.HSVToColor(new float[]{hue, sat, val});
            int oldColor = oPaint.getColor();
            // The listener receives the old color, because it becomes the current color.
            if (listener != null) {
                listener.onColorDrawableEnd(oldColor);
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(ColorPanelPicker.RESTORE_COLOR, oldColor).apply();
            }
            oPaint.setColor(colorNew);
            iPaint.setColor(oldColor);
            // isMove stays false in this branch, so the redraw comes from the invalidate in
            // UPDATE_COLOR handling rather than from onTouchEvent.
            Message mMessage = mHandler.obtainMessage();
            mMessage.arg1 = oldColor;
            mMessage.what = UPDATE_COLOR;
            mHandler.sendMessage(mMessage);
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(ColorPanelPicker.CURRENT_COLOR, colorNew).apply();
        }
        return isMove;
    }

    /**
     * Clamps x to the bar. The left half sets sat to 1 and raises val from 0 to 1; the right half
     * keeps val at 1 and lowers sat from 1 to 0. With width 200 and x0 = 150: sat = 2 − 1.5 = 0.5
     * and val = 1.
     */
    private float[] pointToSatVal(float x) {
        RectF r = mRect;
        float[] result = new float[2];
        float width = r.width();
        if (x < r.left) {
            x = r.left;
        } else if (x > r.right) {
            x = r.right;
        }
        final float x0 = x - r.left;
        if (x0 <= width / 2) {
            result[0] = 1;
            result[1] = x0 * 2 / width;
        } else {
            result[0] = 2 - x0 * 2 / width;
            result[1] = 1;
        }
        return result;
    }

    //根据取色位置获取该点对应的色相值
    private float pointToHue(float x) {
        RectF r = mRect;
        final float width = r.width();
        if (x < r.left) {
            x = 0;
        } else if (x > r.right) {
            x = width;
        } else {
            x = x - r.left;
        }
        return 360f - (x * 360f) / width;
    }

    /**
     * Rounds to the nearest pixel, but keeps any positive size at least 1 pixel: 0.3 rounds to 0
     * and becomes 1.
     */
    private int dpToPx(Context c, float dipValue) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        float fpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
        int pixels = (int) (fpixels + 0.5);
        if (pixels == 0 && fpixels > 0) {
            pixels = 1;
        }
        return pixels;
    }

    /**
     * Null means lifting the finger neither notifies nor saves RESTORE_COLOR; swaps then skip both
     * as well.
     */
    private OnColorChangeEndListener listener;

    /**
     * 设置颜色改变监听
     */
    public void setOnColorChangeListener(OnColorChangeEndListener listener) {
        this.listener = listener;
    }

    /**
     * 颜色改变监听事件
     */
    public interface OnColorChangeEndListener {
        void onColorDrawableEnd(int color);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only hue, sat and val are saved with the superclass state; the panel mode returns to the
        // hue bar on recreation.
        Bundle mState = new Bundle();
        mState.putParcelable("instanceSate", super.onSaveInstanceState());
        mState.putFloat("hue", hue);
        mState.putFloat("sat", sat);
        mState.putFloat("val", val);
        return mState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Unwraps the Bundle written by onSaveInstanceState and passes the nested superclass state
        // on; any other state goes to super unchanged.
        if (state instanceof Bundle) {
            Bundle mBundle = (Bundle) state;
            hue = mBundle.getFloat("hue");
            sat = mBundle.getFloat("sat");
            val = mBundle.getFloat("val");
            state = mBundle.getParcelable("instanceSate");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending CHANGE_COLOR and UPDATE_COLOR messages so none touch the view after it
        // leaves the window.
        mHandler.removeCallbacksAndMessages(null);
    }
}
