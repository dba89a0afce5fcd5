/*
 * Shows PhotoBean items as cells of one fixed height, with one item selected at a time.
 * compressImageWidth scales each cell's width from the photo's size and orientation so the aspect
 * ratio holds, and Glide then loads the image into the cell. A click on a cell's mask moves the
 * checked flag in the shared list from the old position to the new one, redraws both cells, and
 * reports the position to the optional listener.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaveren.ata.R;
import com.quaveren.ata.listener.OnItemPanelClickListener;
import com.quaveren.ata.module.bean.PhotoBean;
import com.quaveren.ata.utils.DisplayUtil;

import java.util.List;

public class CameraAdapter extends RecyclerView.Adapter<CameraAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<PhotoBean> datas;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * -1 means nothing has been selected yet; after a click it holds the adapter position of the
     * single checked item.
     */
    private int selectedItemPosition = -1;
    /**
     * Cell height in pixels, the same for every row; compressImageWidth derives each cell's width
     * from it.
     */
    private final int targetHeight;

    public CameraAdapter(Context context, RecyclerView recyclerView) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.recyclerView = recyclerView;
        targetHeight = DisplayUtil.dp2px(context, 168);
    }

    public void setData(List<PhotoBean> datas) {
        // The caller's list is stored as is, so the setChecked calls in the click handler change
        // the caller's beans.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = inflater.inflate(R.layout.item, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        PhotoBean photoBean = datas.get(position);
        // Bound state comes from the bean's checked flag, so a recycled holder shows the right
        // overlay for its new item.
        holder.cb.setVisibility(photoBean.isChecked() ? View.VISIBLE : View.INVISIBLE);
        // Checked cells get a black overlay at alpha 50 out of 255.
        holder.mask.setBackgroundColor(photoBean.isChecked() ? Color.argb(50, 0, 0, 0) : Color.TRANSPARENT);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();

        ViewGroup.LayoutParams compressedParams = compressImageWidth(photoBean, layoutParams);

        // compressImageWidth edits and returns the same params object; setting it back makes the
        // view lay out at the new size.
        holder.itemView.setLayoutParams(compressedParams);
        Glide.with(context)
                .load(photoBean.getImageResId())
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imageView);
        holder.mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a different cell moves the selection; clicking the selected cell again
                // only reapplies its checked look.
                if (holder.getAdapterPosition() != selectedItemPosition) {
                    ViewHolder viewHolderForLayoutPosition = (ViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedItemPosition);
                    if (viewHolderForLayoutPosition != null) {
                        viewHolderForLayoutPosition.cb.setVisibility(View.INVISIBLE);
                        viewHolderForLayoutPosition.mask.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        // With no laid-out holder at that position the old cell is rebound later,
                        // and by then its flag below is already false, so it redraws unchecked.
                        notifyItemChanged(selectedItemPosition);
                    }
                    // With no earlier selection, item 0's flag is cleared rather than indexing the
                    // list at -1.
                    selectedItemPosition = selectedItemPosition == -1 ? 0 : selectedItemPosition;
                    datas.get(selectedItemPosition).setChecked(false);
                    // getAdapterPosition is read at click time, not the position this holder was
                    // bound with, so the value matches the current data.
                    selectedItemPosition = holder.getAdapterPosition();
                    datas.get(selectedItemPosition).setChecked(true);
                    holder.cb.setVisibility(View.VISIBLE);
                    holder.mask.setBackgroundColor(Color.argb(50, 0, 0, 0));

                } else {
                    holder.cb.setVisibility(View.VISIBLE);
                    holder.mask.setBackgroundColor(Color.argb(50, 0, 0, 0));
                }
                // The listener runs on every click, whether or not the selection moved.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListener(v, holder.getAdapterPosition());
                }
            }
        });
    }

    public ViewGroup.LayoutParams compressImageWidth(PhotoBean photoBean, ViewGroup.LayoutParams params) {

        switch (photoBean.getOrientation()) {
            case 1:
            case 3:
                params.height = targetHeight;
                // Example: with targetHeight 504, a 4000x3000 photo gets width 504 * (4000 / 3000)
                // = 672.
                params.width = (int) (targetHeight * ((float) photoBean.getWidth() / photoBean.getHeight()));
                break;
            // orientations 6 and 8 are turned by 90 degrees, so width and height swap
            case 6:
            case 8:
                params.height = targetHeight;
                // Example: with targetHeight 504, a stored 4000x3000 photo gets width 504 * 3000 /
                // 4000 = 378, which is the width of the turned image.
                params.width = (int) ((float) targetHeight * photoBean.getHeight() / photoBean.getWidth());
                break;
            default:
                params.height = targetHeight;
                params.width = (int) (targetHeight * ((float) photoBean.getWidth() / photoBean.getHeight()));
                break;
        }
        return params;
    }


    @Override
    public int getItemCount() {
        // Reports zero rows until setData supplies a list.
        return datas == null ? 0 : datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final ImageView cb;
        private final View mask;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv);
            cb = (ImageView) itemView.findViewById(R.id.cb);
            mask = itemView.findViewById(R.id.mask);

        }
    }

    private OnItemPanelClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemPanelClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


}
