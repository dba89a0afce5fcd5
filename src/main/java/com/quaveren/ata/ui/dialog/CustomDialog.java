/*
 * Builds a two-button dialog. The nested Builder collects a title, a message, button labels with
 * their listeners, and two cancel flags; create() inflates the layout, fills it and returns a new
 * CustomDialog. A title or message left unset keeps the layout's own text, and a button with no
 * label is hidden. The constructor is package-private, so code outside this package gets dialogs
 * only from the Builder.
 */
package com.quaveren.ata.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaveren.ata.R;

public class CustomDialog extends Dialog {

    /**
     * Applies R.style.Dialog to every dialog the Builder creates.
     */
    CustomDialog(Context context) {
        super(context, R.style.Dialog);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveContent;
        private DialogInterface.OnClickListener positiveClickerListener;
        private String negativeContent;
        private DialogInterface.OnClickListener negativeClickerListener;
        /**
         * Both flags default to false, so a dialog built without setCancel or setClose ignores the
         * back key and outside touches.
         */
        private boolean isCancel;
        private boolean isClose;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The label is resolved from a string resource at call time. A later call to either
         * positive setter overwrites both the label and the listener.
         */
        public Builder setPositiveButton(int positiveButtonContentId, DialogInterface.OnClickListener clickListener) {
            this.positiveContent = (String) context.getText(positiveButtonContentId);
            this.positiveClickerListener = clickListener;
            return this;
        }

        public Builder setPositiveContent(String positiveContent, DialogInterface.OnClickListener clickListener) {
            this.positiveContent = positiveContent;
            this.positiveClickerListener = clickListener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonContentId, DialogInterface.OnClickListener clickListener) {
            this.negativeContent = (String) context.getText(negativeButtonContentId);
            this.negativeClickerListener = clickListener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonContent, DialogInterface.OnClickListener clickListener) {
            this.negativeContent = negativeButtonContent;
            this.negativeClickerListener = clickListener;
            return this;
        }

        public Builder setCancel(boolean cancel) {
            isCancel = cancel;
            return this;
        }

        /**
         * Despite the parameter name, this flag feeds setCanceledOnTouchOutside, not
         * setCancelable.
         */
        public Builder setClose(boolean cancel) {
            isClose = cancel;
            return this;
        }

        /**
         * Each call makes a fresh dialog and view, so one Builder can produce several independent
         * dialogs. The listeners are shared between them.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog, null, false);

            // The content is added with full width and wrapped height.
            dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Each button is hidden only when it has no text; with text but no listener it stays
            // visible and does nothing.
            if (positiveContent != null) {
                ((Button) view.findViewById(R.id.positive_button)).setText(positiveContent);
                if (positiveClickerListener != null) {
                    ((Button) view.findViewById(R.id.positive_button)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The listener receives the dialog and BUTTON_POSITIVE. Nothing here
                            // dismisses the dialog, so the listener must do it if the dialog
                            // should close.
                            positiveClickerListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                view.findViewById(R.id.positive_button).setVisibility(View.GONE);
            }
            if (negativeContent != null) {
                ((Button) view.findViewById(R.id.negative_button)).setText(negativeContent);
                if (negativeClickerListener != null) {
                    ((Button) view.findViewById(R.id.negative_button)).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // As with the positive button, closing the dialog is up to the
                                    // listener.
                                    negativeClickerListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                view.findViewById(R.id.negative_button).setVisibility(View.GONE);
            }
            // A null title or message leaves whatever text the layout defines.
            if (title != null) {
                ((TextView) view.findViewById(R.id.title)).setText(title);
            }

            if (message != null) {
                ((TextView) view.findViewById(R.id.message)).setText(message);
            }
            dialog.setCancelable(isCancel);
            dialog.setCanceledOnTouchOutside(isClose);
            return dialog;
        }

    }
}
