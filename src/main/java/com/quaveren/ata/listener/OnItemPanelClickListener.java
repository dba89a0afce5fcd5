/*
 * Reports a click on a panel item by its view and position.
 */
package com.quaveren.ata.listener;

import android.view.View;

public interface OnItemPanelClickListener {

    void onItemClickListener(View view,int position);

}
