package com.quaveren.ata.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时: the button is disabled and shows the seconds left, then asks to send again.
 */
public class ATCountDownTimerUtils extends CountDownTimer {

    private final TextView mTextView;

    /**
     * @param millisInFuture    total time, in seconds
     * @param countDownInterval tick, in seconds
     */
    public ATCountDownTimerUtils(Context context, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture * 1000, countDownInterval * 1000);
        this.mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        mTextView.setEnabled(false);
        mTextView.setText((millisUntilFinished + 999) / 1000 + "s后重新获取");
    }

    @Override
    public void onFinish() {
        mTextView.setText("重新获取验证码");
        mTextView.setClickable(true);
        mTextView.setEnabled(true);
    }
}
