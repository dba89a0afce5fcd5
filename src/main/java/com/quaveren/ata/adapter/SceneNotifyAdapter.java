/*
 * Shows notification records as rows whose layout depends on two codes: the record type and, for
 * record type 1, the notification type. Notification type 1 shows only its content as a size-14
 * title. Type 2 shows a size-17 title with a fixed prompt line, and type 3 adds a theme image and
 * the content text. Every row also shows its creation time, setData replaces the list and redraws
 * all rows, and a listener set through setOnItemClickListener gets taps on rows whose notification
 * type is not 1.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.SceneNotifyBean;
import com.quaveren.ata.utils.ATTimeUtils;
import com.quaveren.ata.utils.GlideImageLoader;
import com.quaveren.ata.utils.SpannableStringUtils;

import java.util.List;

public class SceneNotifyAdapter extends RecyclerView.Adapter<SceneNotifyAdapter.ViewHolder> {
    private Context mContext;
    private List<SceneNotifyBean.DataBean.ListBean> result;
    private LayoutInflater mInflate;
    /**
     * Checked during binding, so rows bound before it is set have no tap handler until they are
     * bound again.
     */
    private OnItemClickListener onItemClickListener;

    public SceneNotifyAdapter(Context context) {
        mInflate = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return result == null ? 0 : result.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflate.inflate(R.layout.item_scene_notify, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // Holders are reused, so each listed case below sets the visibility of all four content
        // views instead of relying on what the previous item left.
        final SceneNotifyBean.DataBean.ListBean listBean = result.get(position);
        // Record types other than 1 hide the title, content, image and link and clear the click
        // listener.
        switch (listBean.getRecord().getType()) {
            case 1:
                switch (listBean.getRecord().getNotify().getType()) {
                    case 1:
                        // Type 1 hides content, image and link and shows the title.
                        viewHolder.tvAnnounceTitle.setVisibility(View.VISIBLE);
                        viewHolder.tvAnnounceContent.setVisibility(View.GONE);
                        viewHolder.ivAnnounceInset.setVisibility(View.GONE);
                        viewHolder.tvAnnounceLink.setVisibility(View.GONE);
                        viewHolder.tvAnnounceTitle.setText(new SpannableStringUtils.Builder()
                                .append(listBean.getRecord().getNotify().getContent()).setFontSize(14, true).create());
                        viewHolder.llParent.setOnClickListener(null);
                        break;
                    // Type 2 hides the image and link, puts the title in the title view at size 17
                    // and shows a fixed prompt in place of the body.
                    case 2:
                        viewHolder.ivAnnounceInset.setVisibility(View.GONE);
                        viewHolder.tvAnnounceLink.setVisibility(View.GONE);
                        viewHolder.tvAnnounceTitle.setVisibility(View.VISIBLE);
                        viewHolder.tvAnnounceTitle.setText(new SpannableStringUtils.Builder()
                                .append(listBean.getRecord().getNotify().getTitle()).setFontSize(17, true).create());
                        viewHolder.tvAnnounceContent.setVisibility(View.VISIBLE);
                        viewHolder.tvAnnounceContent.setText("点击查看详情");
                        break;
                    // Type 3 shows the title at size 17, loads the theme image through
                    // GlideImageLoader and shows the content text; only the link stays hidden.
                    case 3:
                        viewHolder.tvAnnounceLink.setVisibility(View.GONE);
                        viewHolder.tvAnnounceTitle.setVisibility(View.VISIBLE);
                        viewHolder.tvAnnounceTitle.setText(new SpannableStringUtils.Builder()
                                .append(listBean.getRecord().getNotify().getTitle()).setFontSize(17, true).create());
                        viewHolder.ivAnnounceInset.setVisibility(View.VISIBLE);
                        GlideImageLoader.loadImage(mContext, listBean.getRecord().getNotify().getTheme_url(), viewHolder.ivAnnounceInset);
                        viewHolder.tvAnnounceContent.setVisibility(View.VISIBLE);
                        viewHolder.tvAnnounceContent.setText(listBean.getRecord().getNotify().getContent());
                        break;
                }

                // Type 1 already cleared its listener above, so only the other types get a tap
                // handler here.
                if (listBean.getRecord().getNotify().getType() != 1) {
                    if (onItemClickListener != null) {
                        viewHolder.llParent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getAdapterPosition is read at tap time, so the listener gets the
                                // row's current position even if items moved after binding.
                                onItemClickListener.onClickListener(listBean, viewHolder.getAdapterPosition());
                            }
                        });
                    } else {
                        // Clearing the listener keeps a recycled row from firing a handler bound
                        // for an earlier item.
                        viewHolder.llParent.setOnClickListener(null);
                    }
                }
                break;
            default:
                viewHolder.tvAnnounceTitle.setVisibility(View.GONE);
                viewHolder.tvAnnounceContent.setVisibility(View.GONE);
                viewHolder.ivAnnounceInset.setVisibility(View.GONE);
                viewHolder.tvAnnounceLink.setVisibility(View.GONE);
                viewHolder.llParent.setOnClickListener(null);
                break;
        }
        // created holds seconds; multiplying by the long literal 1000L keeps the product in long,
        // so 1,600,000,000 s becomes 1,600,000,000,000 ms without int overflow.
        viewHolder.tvTime.setText(ATTimeUtils.millisecond2Data(listBean.getCreated() * 1000L, mContext));

    }

    public void setData(List<SceneNotifyBean.DataBean.ListBean> result) {
        this.result = result;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does not search the
     * view tree each time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTime;
        final TextView tvAnnounceTitle;
        final TextView tvAnnounceContent;
        final TextView tvAnnounceLink;
        final ImageView ivAnnounceInset;
        final LinearLayout llParent;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvAnnounceTitle = itemView.findViewById(R.id.tv_announce_title);
            tvAnnounceContent = itemView.findViewById(R.id.tv_announce_content);
            tvAnnounceLink = itemView.findViewById(R.id.tv_announce_link);
            ivAnnounceInset = itemView.findViewById(R.id.iv_announce_inset);
            llParent = itemView.findViewById(R.id.ll_parent);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClickListener(SceneNotifyBean.DataBean.ListBean listBean, int position);
    }
}
