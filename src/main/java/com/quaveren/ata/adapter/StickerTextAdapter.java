/*
 * Binds the user's own snippet or sticker items to rows showing name, brief and thumbnail. Each
 * row has a button that deletes the item, and a tap on the row opens its detail screen. setData
 * keeps the given list itself, so StickerPagerAdapter's me_ lists are changed in place by row
 * deletions. A delete removes the row at once, posts a delete request and removes the item's local
 * folder. On success an EventUpdate 2 or 3 tells StickerPagerAdapter to drop the item from its
 * list as well.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventUpdate;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.module.bean.ToolsDetailBean;
import com.quaveren.ata.ui.login.ATStickersDetailsActivity;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata.utils.FileUtils;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的模板适配器
 */

public class StickerTextAdapter extends RecyclerView.Adapter<StickerTextAdapter.ViewHolder> {


    private final LayoutInflater inflater;
    private Context context;
    private List<ToolsDetailBean> userList;


    public StickerTextAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the reference, not a copy; removals below affect the caller's list.
     */
    public void setData(List<ToolsDetailBean> list) {
        this.userList = list;
        notifyDataSetChanged();
    }

    @Override
    public StickerTextAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_down_text, parent, false));
    }

    @Override
    public void onBindViewHolder(final StickerTextAdapter.ViewHolder holder, int position) {
        final ToolsDetailBean listBean = userList.get(position);
        holder.stickerName.setText(listBean.getBundle_name());
        holder.stickerDetail.setText(listBean.getBrief());
        Glide.with(context).load(listBean.getThumb_url()).into(holder.stickerAvatar);

        // The row is found through the holder's current layout position rather than the bound
        // position, which no longer matches after earlier rows are removed.
        holder.cpbProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userList.remove(holder.getLayoutPosition());
                notifyItemRemoved(holder.getLayoutPosition());
                removeItem(listBean, String.valueOf(listBean.getType()));
                // Example: an item of type 0 with id 15 deletes the folder getToolsDir() +
                // "snippet/15"; any other type uses "sticker/".
                FileUtils.deleteDir(FileManager.getToolsDir() + getDir(listBean.getType()) + listBean.getId());
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ATStickersDetailsActivity.class);
                // Marks the item before sending it as the "data" extra to the details screen.
                listBean.setContainer(true);
                intent.putExtra("data", listBean);
                context.startActivity(intent);
            }
        });
    }

    private String getDir(int type) {
        return  type == 0?"snippet/":"sticker/";
    }

    /**
     * Sends the tool type and id to the delete endpoint; only a success reply posts the event that
     * updates StickerPagerAdapter.
     */
    private void removeItem(final ToolsDetailBean listBean,final String type) {
        PostRequest post = IRequest.post(context, ATConstants.delTools);
        post.params("type", type);
        post.params("tool_id", listBean.getId());
        post.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                // 2: snippet removed, 3: sticker removed
                if(type.equals("0")){
                    EventBus.getDefault().post(new EventUpdate(2, listBean));
                    userList.remove(listBean);
                }else{
                    EventBus.getDefault().post(new EventUpdate(3, listBean));
                    userList.remove(listBean);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reports zero rows until setData supplies a list.
        return userList == null ? 0 : userList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final ATCircleImageView stickerAvatar;
        private final TextView stickerName;
        private final TextView stickerDetail;
        private final Button cpbProgress;

        public ViewHolder(View itemView) {
            super(itemView);
            stickerAvatar = (ATCircleImageView) itemView.findViewById(R.id.sticker_avatar);
            stickerName = (TextView) itemView.findViewById(R.id.sticker_name);
            stickerDetail = (TextView) itemView.findViewById(R.id.sticker_detail);
            cpbProgress = (Button) itemView.findViewById(R.id.cpb_progress);
        }
    }
}
