/*
 * Shows a list of places with a check mark on one row and tracks which row is selected. The
 * selection is kept in two places: the selectItem index, which getView compares with each position
 * to show the mark, and the choice flag that setSelectItem writes into every item. setData swaps
 * the list and drops the index. Rows are built in code by RowHolder and reused through the view
 * tag.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.PoiItemBean;

import java.util.List;

/**
 * Places around the picked point (title and address); the selected one shows a check mark.
 * setSelectItem(-1) clears the selection.
 */
public class ChoiceLocationAdapter extends BaseAdapter {
    private final Context context;
    private List<PoiItemBean> data;
    /**
     * -1 never matches a position, so every check mark stays hidden.
     */
    private int selectItem = -1;

    public ChoiceLocationAdapter(List<PoiItemBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setData(List<PoiItemBean> data) {
        this.data = data;
        // The old index points into the previous list, so it is reset rather than carried over.
        this.selectItem = -1;
        notifyDataSetChanged();
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
        if (data != null) {
            // Every item gets a flag, so exactly one item is flagged for an index in range, and
            // none for -1 or an index past the end.
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setChoice(i == selectItem);
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectItem() {
        return selectItem;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public PoiItemBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder(context);
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        PoiItemBean item = getItem(position);
        holder.title.setText(item.getPoiTitle());
        holder.snippet.setText(item.getPoiSnippet());
        // INVISIBLE rather than GONE keeps the icon's space, so the text column has the same width
        // on checked and unchecked rows.
        holder.check.setVisibility(position == selectItem ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class RowHolder {
        final LinearLayout root;
        final TextView title;
        final TextView snippet;
        final ImageView check;

        RowHolder(Context context) {
            // 12 dp converted to pixels; at density 2.0 this is 24 px on each side.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            // The row sits directly in an AbsListView, which takes its own LayoutParams type.
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(context);
            title.setTextColor(Color.parseColor("#333333"));
            title.setTextSize(15);
            snippet = new TextView(context);
            snippet.setTextColor(Color.parseColor("#989898"));
            snippet.setTextSize(12);
            texts.addView(title);
            texts.addView(snippet);
            // Width 0 with weight 1 lets the text column take all the width the check icon leaves,
            // which pushes the icon to the right edge.
            root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            check = new ImageView(context);
            check.setImageResource(R.drawable.mrdlwz_icon_slected);
            root.addView(check, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
