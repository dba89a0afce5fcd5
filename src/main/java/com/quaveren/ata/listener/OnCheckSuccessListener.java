/*
 * Reports a check result for a given EditText as a success flag.
 */
package com.quaveren.ata.listener;

import android.widget.EditText;

public interface OnCheckSuccessListener {


    void onCheckSuccessListener(EditText editText, boolean isSuccess);
}
