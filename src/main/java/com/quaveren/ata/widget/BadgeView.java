package com.quaveren.ata.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A red count badge put over the top-right corner of a target view: setTargetView wraps the
 * target in a FrameLayout at its place and adds the badge to it. Hidden at 0; "99+" above 99.
 */
public class BadgeView extends AppCompatTextView {

    public BadgeView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (16 * density));
        setMinHeight((int) (16 * density));
        setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(8 * density);
        setBackground(bg);
        setVisibility(GONE);
    }

    public void setTargetView(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        if (parent instanceof FrameLayout) {
            parent.addView(this, badgeParams);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, badgeParams);
    }

    public void setBadgeCount(int count) {
        if (count <= 0) {
            setVisibility(GONE);
            return;
        }
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(VISIBLE);
    }
}
