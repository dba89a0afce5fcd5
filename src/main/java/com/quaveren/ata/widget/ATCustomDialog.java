/*
 * Builds a dialog that spans the screen width and wraps its height, with a transparent window
 * background. Its view is either the content view alone or that view added inside a layout
 * inflated from setParentId. Location picks top, centre or bottom gravity. isCancel controls both
 * back-key and outside-touch cancelling. Each create() makes a new dialog from the builder's
 * current values.
 */
package com.quaveren.ata.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A full-width dialog built with Builder: an optional frame layout (setParentId) holding the
 * content view, placed at the top, centre or bottom of the screen.
 */
public class ATCustomDialog extends Dialog {

    public enum Location {
        TOP, CENTER, BOTTOM
    }

    private ATCustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private int parentId;
        /**
         * CENTER by default; a null location also ends up centred, since only TOP and BOTTOM are
         * tested.
         */
        private Location location = Location.CENTER;
        private View contentView;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setParentId(@LayoutRes int parentId) {
            this.parentId = parentId;
            return this;
        }

        public Builder Location(Location location) {
            this.location = location;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder isCancel(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ATCustomDialog create() {
            ATCustomDialog dialog = new ATCustomDialog(context);
            // The no-title feature must be requested before setContentView, which is why it comes
            // first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View root = contentView;
            if (parentId != 0) {
                // Inflated with no root, so the layout's own root layout params are ignored; the
                // inflated root must be a ViewGroup for the cast to hold.
                ViewGroup parent = (ViewGroup) LayoutInflater.from(context).inflate(parentId, null);
                if (contentView != null) {
                    // The content view must not already have a parent, since a view can be
                    // attached to only one.
                    parent.addView(contentView);
                }
                root = parent;
            }
            // With neither a parent layout nor a content view, the dialog is left with no content.
            if (root != null) {
                dialog.setContentView(root);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent background lets the layout's own background and shape show instead
                // of the default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(location == Location.TOP ? Gravity.TOP
                        : location == Location.BOTTOM ? Gravity.BOTTOM : Gravity.CENTER);
            }
            return dialog;
        }
    }
}
