// Stand-in for PickerView 3.x (com.bigkoo.pickerview.listener, not served): lets the caller wire its own layout.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
