/*
 * Contract for a dialog that is initialised with a Context, given a message, then shown and
 * dismissed.
 */
package com.quaveren.ata.http;

import android.content.Context;

public interface IDialog {
    public void setCancelable(boolean flag);

    public void setMessage(String message);

    public void show();

    public boolean isShowing();

    public void dismiss();

    public void init(Context mContext);
}
