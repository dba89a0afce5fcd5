/*
 * Lists PoiItem address search results in a RecyclerView. The row at position 0 is always drawn
 * with the selected icon and dark text. The `tag` field holds the position that gets a grey
 * background, and -1 means no row is highlighted. Clicking a row passes its PoiItem and position
 * to SelectAddressListener. The caller can then highlight that row through setTag, which redraws
 * the list.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.quaveren.ata.R;

import java.util.ArrayList;

public class DialogSearchAddressAdapter extends RecyclerView.Adapter<DialogSearchAddressAdapter.ViewHolder> {

    private ArrayList<PoiItem> datas;

    private SelectAddressListener selectAddressListener;

    private LayoutInflater inflater;

    private Context mContext;

    /**
     * Holds the highlighted position, compared with each position in onBindViewHolder. -1 matches
     * no row.
     */
    private int tag = -1;

    public DialogSearchAddressAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setSelectAddressListener(SelectAddressListener selectAddressListener) {
        this.selectAddressListener = selectAddressListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_dialog_search_address_result_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final PoiItem poiItem = datas.get(position);

        // The row text is whatever PoiItem.toString() returns.
        holder.address_item_tv.setText(poiItem.toString());

        // The icon depends only on whether this is the first row, not on `tag`. A highlighted row
        // 3 still gets the normal icon.
        holder.address_item_iv.setImageResource((position == 0) ? R.drawable.mrdlwz_icon_slected: R.drawable.mrdlwz_icon_normal);

        holder.address_item_tv.setTextColor((position == 0) ? Color.parseColor("#333333") : Color.parseColor("#989898"));

        holder.address_item_group_rl.setBackgroundColor((tag == position) ? Color.parseColor("#CCCCCC") : Color.parseColor("#FFFFFF"));

        // A new listener is attached on every bind. It captures the item and position from that
        // bind, and the full redraws after setData, addData and setTag keep them current.
        holder.address_item_group_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectAddressListener != null) {
                    selectAddressListener.selectAddress(poiItem, position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public void setData(ArrayList<PoiItem> data) {
        this.datas = data;
        // The highlight is cleared because the old position would point at an unrelated item in
        // the new list.
        this.tag = -1;
        notifyDataSetChanged();
    }

    /**
     * Appends to the same list object that was given to setData, so that list must be non-null and
     * mutable, and the caller's list grows as well. The current highlight is kept.
     */
    public void addData(ArrayList<PoiItem> data) {
        datas.addAll(data);
        notifyDataSetChanged();
    }

    public void setTag(int tag) {
        this.tag = tag;
        notifyDataSetChanged();
    }

    public interface SelectAddressListener {
        void selectAddress(PoiItem poiItem, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView address_item_iv;
        private TextView address_item_tv;
        private RelativeLayout address_item_group_rl;

        public ViewHolder(View itemView) {
            super(itemView);
            address_item_iv = (ImageView) itemView.findViewById(R.id.address_item_iv);
            address_item_tv = (TextView) itemView.findViewById(R.id.address_item_tv);
            address_item_group_rl = (RelativeLayout) itemView.findViewById(R.id.address_item_group_rl);
        }
    }
}
