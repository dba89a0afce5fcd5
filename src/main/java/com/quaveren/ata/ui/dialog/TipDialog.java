/*
 * Builds a tip dialog, centered or pinned to the bottom, from a layout resource through a fluent
 * Builder whose setters only record values until build() runs. build() creates the dialog with the
 * chosen theme and puts the layout into its window. It sizes the window to wrap its content and
 * applies the animation and gravity. It then fills or hides the title, content and two buttons by
 * fixed view ids. Button clicks go to the supplied DialogInterface listeners with the dialog and
 * BUTTON_NEGATIVE or BUTTON_POSITIVE, and the cancel flags are applied last.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.widget.ATCenterTextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TipDialog extends Dialog {
    /**
     * Private so that instances come only from Builder.build(), which applies the layout and
     * window settings.
     */
    private TipDialog(@NonNull Context context,int themeResId) {
        super(context,themeResId);
    }
    public static class Builder {
        private final Context mContext;
        
        private String title;
        private String content;
        private String positiveButtonText;
        private DialogInterface.OnClickListener positiveButtonListener;
        private String negativeButtonText;
        private DialogInterface.OnClickListener negativeButtonListener;
        private boolean isCancelable = true;
        /**
         * Only takes effect while isCancelable is true, because build() combines the two flags.
         */
        private boolean isCanTouchDismiss = true;
        private int layoutId;
        private int animationId;
        private int themeId;

        @Retention(RetentionPolicy.SOURCE)
        @interface ORIENTATION {

        }
        /**
         * Window gravity that build() passes to setGravity; it defaults to Gravity.CENTER, and the
         * two constants below are ready-made values for setOrientation.
         */
        private int Orientation = Gravity.CENTER ;
        /**
         * Horizontally centered and pinned to the bottom edge.
         */
        public static final int BOTTOM_HORIZONTAL = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        public static final int CENTER_HORIZONTAL = Gravity.CENTER;
        
        public Builder(Context context) {
            this.mContext = context;
            // Defaults used when setThemeId or setLayoutId is not called; a custom layout must
            // still provide the ids that build() looks up.
            this.themeId = R.style.Theme_AppCompat_Dialog;
            this.layoutId = R.layout.common_dialog;
        }

        /**
         * Accepts any Gravity value, not only the two constants, and stores it unchanged for
         * build().
         */
        public Builder setOrientation(int orientation) {
            this.Orientation = orientation;
            return this;
        }
        
        public Builder setCanTouchDismiss(boolean canTouchDismiss) {
            isCanTouchDismiss = canTouchDismiss;
            return this;
        }
        
        /**
         * Window animation style resource; it stays 0 unless set, and build() passes it to
         * setWindowAnimations either way.
         */
        public Builder setAnimation(int animationId) {
            this.animationId = animationId;
            return this;
        }

        /**
         * default is true
         */
        public Builder setCancelable(boolean cancelable) {
            isCancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setThemeId(int themeId) {
            this.themeId = themeId;
            return this;
        }
        
        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }
        

        public Builder setPositiveButtonListener(String positiveButtonText,
                          DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            positiveButtonListener = listener;
            return this;
        }
        
        /**
         * Resolves the string resource at once through the builder's context, so the text is fixed
         * at this call rather than at build().
         */
        public Builder setPositiveButtonListener(int positiveButtonTextId,
                                                  DialogInterface.OnClickListener listener) {
            this.positiveButtonText = mContext.getResources().getString(positiveButtonTextId);
            positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButtonListener(String negativeButtonText,
                          DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            negativeButtonListener = listener;
            return this;
        }
    
        public Builder setNegativeButtonListener(int negativeButtonTextId,
                                                    DialogInterface.OnClickListener listener) {
            this.negativeButtonText = mContext.getResources().getString(negativeButtonTextId);
            negativeButtonListener = listener;
            return this;
        }
        /**
         * Each call creates a new dialog from the current builder values, so one builder can
         * produce several dialogs with the same settings.
         */
        public TipDialog build() {
            TipDialog dialog = new TipDialog(mContext, themeId);
            
            Window window = dialog.getWindow();
            assert window != null;
            window.setContentView(layoutId);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Wraps the window to its content in both directions, replacing the theme's window
            // size.
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setWindowAnimations(animationId);
            window.setGravity(Orientation);

            // A null title hides the view, but the layout must contain title_id because the lookup
            // result is used without a null check; the same holds for content_id below.
            if (title != null) {
                ((TextView) window.findViewById(R.id.title_id)).setText(title);
            } else {
                window.findViewById(R.id.title_id).setVisibility(View.GONE);
            }
            if (content != null) {
                ((ATCenterTextView)window.findViewById(R.id.content_id)).setText(content);
            } else {
                window.findViewById(R.id.content_id).setVisibility(View.GONE);
            }
            // Unlike title and content, a button is null-checked before hiding, so a layout may
            // omit a button whose text is never set; once text is set, the button must exist.
            if (negativeButtonText != null) {
                ((Button) window.findViewById(R.id.negativeButton)).setText(negativeButtonText);
                if (negativeButtonListener != null) {
                    // The click only invokes the listener, so the dialog stays open unless the
                    // listener dismisses it; with text but no listener, the button does nothing.
                    window.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeButtonListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                View v = window.findViewById(R.id.negativeButton);
                if(v != null){
                    v.setVisibility(View.GONE);
                }
            }
            if (positiveButtonText != null) {
                ((Button) window.findViewById(R.id.positiveButton)).setText(positiveButtonText);
                if (positiveButtonListener != null) {
                    window.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveButtonListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else if (window.findViewById(R.id.positiveButton) != null) {
               window.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }


            dialog.setCancelable(isCancelable);
            // Outside touches dismiss only when both flags are true: setCancelable(false) with
            // setCanTouchDismiss(true) gives false here, so neither back nor an outside touch
            // closes it.
            dialog.setCanceledOnTouchOutside(isCancelable && isCanTouchDismiss);

            return dialog;
        }
    }
}
