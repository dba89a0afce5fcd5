/*
 * Holds the header row of a scene search list and looks up its header text view once, when the
 * holder is created.
 */
package com.quaveren.ata.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quaveren.ata.R;

public class SceneSearchHeaderHolder extends RecyclerView.ViewHolder {
    private final TextView tvSearchHeader;

    public SceneSearchHeaderHolder(View itemView) {
        super(itemView);
        tvSearchHeader = itemView.findViewById(R.id.tv_search_header);
    }

}
