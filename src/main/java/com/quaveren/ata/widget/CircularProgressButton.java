package com.quaveren.ata.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A download button with four states: IDLE shows its own text, PROGRESS fills a bar and shows the
 * percentage, COMPLETE and ERROR show their text. setProgress(1..99) means PROGRESS, 100
 * COMPLETE, -1 ERROR, 0 IDLE.
 */
public class CircularProgressButton extends AppCompatButton {
    private static final String COMPLETE_TEXT = "已下载";
    private static final String ERROR_TEXT = "重试";
    private static final String IDLE_TEXT = "下载";

    public enum State {
        IDLE, PROGRESS, COMPLETE, ERROR
    }

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence idleText;
    private State state = State.IDLE;
    private int progress;

    public CircularProgressButton(Context context) {
        super(context);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        idleText = TextUtils.isEmpty(getText()) ? IDLE_TEXT : getText();
        progressPaint.setColor(Color.parseColor("#558A5CF5"));
    }

    public void setState(State state) {
        this.state = state;
        switch (state) {
            case IDLE:
                progress = 0;
                setText(idleText);
                break;
            case COMPLETE:
                progress = 100;
                setText(COMPLETE_TEXT);
                break;
            case ERROR:
                progress = -1;
                setText(ERROR_TEXT);
                break;
            case PROGRESS:
                setText(progress + "%");
                break;
        }
        invalidate();
    }


    public void setProgress(int progress) {
        this.progress = progress;
        if (progress >= 100) {
            setState(State.COMPLETE);
        } else if (progress < 0) {
            setState(State.ERROR);
        } else if (progress == 0) {
            setState(State.IDLE);
        } else {
            setState(State.PROGRESS);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == State.PROGRESS) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
