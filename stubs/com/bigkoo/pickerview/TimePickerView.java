// Stand-in for PickerView 3.x (com.bigkoo.pickerview, not served): a date (and time) picker in a Dialog at the
// bottom of the screen, over android.widget.DatePicker / TimePicker, under the caller's own layout if one is given.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder mBuilder;
    private final Dialog mDialog;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    private TimePickerView(Builder builder) {
        mBuilder = builder;
        Context context = builder.mContext;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        if (builder.mLayoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(builder.mLayoutRes, root, false);
            root.addView(custom);
            if (builder.mCustomListener != null) builder.mCustomListener.customLayout(custom);
        }
        Calendar date = builder.mDate != null ? builder.mDate : Calendar.getInstance();
        boolean[] type = builder.mType;
        if (type[0] || type[1] || type[2]) {
            // Platform DatePicker and TimePicker widgets stand in for the library's scrolling
            // wheels, and they are added below the caller's layout; the library instead expects
            // that layout to hold its own wheel container.
            mDatePicker = new DatePicker(context);
            if (builder.mStartDate != null) mDatePicker.setMinDate(builder.mStartDate.getTimeInMillis());
            if (builder.mEndDate != null) mDatePicker.setMaxDate(builder.mEndDate.getTimeInMillis());
            mDatePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            root.addView(mDatePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // type[5] (seconds) is never read here, so no seconds can be picked and returnData keeps
        // the seconds of the start date or of now; the library shows a seconds wheel when that
        // flag is true.
        if (type[3] || type[4]) {
            mTimePicker = new TimePicker(context);
            mTimePicker.setIs24HourView(true);
            mTimePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setMinute(date.get(Calendar.MINUTE));
            root.addView(mTimePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /** Hands the chosen date to the OnTimeSelectListener (no view started the picker: v is null). */
    public void returnData() {
        Calendar chosen = (Calendar) (mBuilder.mDate != null ? mBuilder.mDate : Calendar.getInstance()).clone();
        if (mDatePicker != null) {
            mDatePicker.clearFocus();
            chosen.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
        if (mTimePicker != null) {
            chosen.set(Calendar.HOUR_OF_DAY, mTimePicker.getHour());
            chosen.set(Calendar.MINUTE, mTimePicker.getMinute());
        }
        // The view is always null in this stub; the library passes the view that was handed to its
        // show(View), which this stub lacks.
        if (mBuilder.mListener != null) mBuilder.mListener.onTimeSelect(chosen.getTime(), null);
    }

    public static class Builder {
        private final Context mContext;
        private final OnTimeSelectListener mListener;
        private Calendar mDate;
        private Calendar mStartDate;
        private Calendar mEndDate;
        private int mLayoutRes;
        private CustomListener mCustomListener;
        private boolean[] mType = {true, true, true, true, true, true};
        private boolean mCenterLabel = true;
        private int mDividerColor;

        public Builder(Context context, OnTimeSelectListener listener) {
            mContext = context;
            mListener = listener;
        }

        public Builder setDate(Calendar date) {
            mDate = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            mStartDate = startDate;
            mEndDate = endDate;
            return this;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener listener) {
            mLayoutRes = layoutRes;
            mCustomListener = listener;
            return this;
        }

        /** year, month, day, hours, minutes, seconds: which parts are picked. */
        public Builder setType(boolean[] type) {
            mType = type;
            return this;
        }

        /** Kept for the wheel look; the platform pickers draw their own labels. */
        public Builder isCenterLabel(boolean centerLabel) {
            // Stored but never read in this stub; the library applies this setting when it draws
            // its wheels.
            mCenterLabel = centerLabel;
            return this;
        }

        /** Kept for the wheel look; the platform pickers draw their own dividers. */
        public Builder setDividerColor(int color) {
            // Stored but never read in this stub; the library draws its wheel dividers in this
            // colour.
            mDividerColor = color;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
