/*
 * Dialog callbacks: a plain text click, and a confirm click carrying a typed value.
 */
package com.quaveren.ata.listener;

import android.view.View;

public interface OnDialogClick<T> {

    void onTextClick(View view);

    void onConfirmClick(View view, T t);

}
