/*
 * Lets a subclass override just the TextWatcher callbacks it needs, such as only afterTextChanged;
 * the others are empty and do nothing.
 */
package com.quaveren.ata.adapter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher with empty methods, to override only the ones needed.
 */
public abstract class TextWatcherAdapter implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
