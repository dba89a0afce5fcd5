/*
 * Lists downloadable tools, marks the ones already owned, and downloads and unpacks a tool when
 * its progress button is tapped. setData takes the full list and the downloaded list, and each
 * bind compares them to put the button in its complete or idle state. A download saves a zip named
 * by the tool id into the tools folder, under snippet/ for type 0 and sticker/ otherwise. The zip
 * is then unpacked there, an EventUpdate is posted on the EventBus and the download is reported to
 * the server. Tapping elsewhere on a row opens the details screen for that tool.
 */
package com.quaveren.ata.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.quaveren.ata.widget.CircularProgressButton;
import com.quaveren.ata_native.file.ZipUtils;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.download.SimpleDownloadListener;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    private Context context;
    private List<ToolsDetailBean> data;
    private final LayoutInflater inflater;
    /**
     * Items already downloaded; compared against data on each bind to set each bean's container
     * flag, which both the button state and the tap check read.
     */
    private List<ToolsDetailBean> userList;

    public StickerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * data : 全部数据
     * userList : 已下载数据
     *
     * @param data
     * @param userList
     */
    public void setData(List<ToolsDetailBean> data, List<ToolsDetailBean> userList) {
        this.data = data;
        this.userList = userList;

        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_down_tools, parent, false));
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ToolsDetailBean listBean = data.get(position);
        holder.stickerName.setText(listBean.getBundle_name());
        holder.stickerDetail.setText(listBean.getBrief());
        Glide.with(context).load(listBean.getThumb_url()).into(holder.stickerAvatar);

        // contains relies on ToolsDetailBean equality; a download adds the item to userList, and
        // a removal takes it out again.
        if (userList != null && userList.size() > 0) {
            listBean.setContainer(userList.contains(listBean));
        } else {
            listBean.setContainer(false);
        }

        // The tag links the button to the bean it now shows; download callbacks compare it by
        // reference and skip the button once it has been rebound to another item.
        holder.cpbProgress.setTag(listBean);
        // Resets the enabled state and text colour because a finished download disables and greys
        // the button, and a recycled holder would otherwise keep that look.
        holder.cpbProgress.setEnabled(true);
        holder.cpbProgress.setTextColor(holder.defaultTextColors);
        if (listBean.isContainer()) {
            holder.cpbProgress.setState(CircularProgressButton.State.COMPLETE);
        } else {
            holder.cpbProgress.setState(CircularProgressButton.State.IDLE);
        }

        holder.cpbProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only items not yet marked downloaded start a download; a finished download sets
                // the flag, so later taps on that item do nothing.
                if (!listBean.isContainer()) {
                    download(listBean, holder.cpbProgress);
                    MobclickAgent.onEvent(context, "download_ornament");
                }
            }
        });
        holder.rlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ATStickersDetailsActivity.class);
                // The details screen receives the whole bean under the extra key "data".
                intent.putExtra("data", listBean);
                context.startActivity(intent);
            }
        });
    }

    private void download(final ToolsDetailBean data, final CircularProgressButton cpbProgress) {
        SimpleDownloadListener onDownload = new SimpleDownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                // The error, progress and finish callbacks all update the button only while its
                // tag is still this bean, so a button reused for another row is left alone.
                if (cpbProgress.getTag() == data) {
                    cpbProgress.setProgress(-1);
                }
            }

            @Override
            public void onFinish(int what, String filePath) {
                try {
                    // The zip is deleted only after it has unpacked; if unpacking throws, the zip
                    // is kept and the button shows the error state.
                    ZipUtils.unzipFile(filePath, FileManager.getToolsDir() + (data.getType() == 0 ? "snippet/" : "sticker/"));
                    FileUtils.deleteFile(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (cpbProgress.getTag() == data) {
                        cpbProgress.setProgress(-1);
                    }
                    return;
                }
                // Marking the bean stops further taps from starting another download of it.
                data.setContainer(true);
                if (cpbProgress.getTag() == data) {
                    cpbProgress.setProgress(100);
                    cpbProgress.setEnabled(false);
                    cpbProgress.setTextColor(context.getResources().getColor(R.color.hint_gray));
                }
                // The event code follows the same split as the folders: 0 for type 0, 1 for every
                // other type.
                if (data.getType() == 0) {
                    EventBus.getDefault().post(new EventUpdate(0, data));
                } else {
                    EventBus.getDefault().post(new EventUpdate(1, data));
                }
                // The server is told of the download once the archive is unpacked.
                downloadSuccess(filePath, data);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                if (cpbProgress.getTag() == data) {
                    cpbProgress.setProgress(progress);
                }
            }
        };
        // The zip is written into the same folder it is later unpacked into; e.g. a type-0 tool
        // with id 7 is saved as 7.zip under snippet/.
        IRequest.download(context, data.getBundle_url())
                .fileName(data.getId() + ".zip")
                .isDeleteOld(true)
                .fileFolder(FileManager.getToolsDir() + (data.getType() == 0 ? "snippet/" : "sticker/"))
                .execute(onDownload);
    }

    private void downloadSuccess(final String filePath, final ToolsDetailBean data) {
        // Sends the tool's type and id to the downloadTools endpoint as post parameters.
        PostRequest downloadPostTool = (PostRequest) ((PostRequest) IRequest.post(context, ATConstants.downloadTools)
                .params("type", String.valueOf(data.getType())))
                .params("tool_id", data.getId());
        downloadPostTool.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                // The archive is unpacked before this report is sent, so nothing is left to do.
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        private final ATCircleImageView stickerAvatar;
        private final TextView stickerName;
        private final TextView stickerDetail;
        private final CircularProgressButton cpbProgress;
        private final RelativeLayout rlParent;
        /**
         * Captured from the button when the holder is built, before any bind changes it, so each
         * bind can restore the layout's own colours.
         */
        private final ColorStateList defaultTextColors;

        public ViewHolder(View itemView) {
            super(itemView);
            rlParent = itemView.findViewById(R.id.rl_parent);
            stickerAvatar = itemView.findViewById(R.id.sticker_avatar);
            stickerName = itemView.findViewById(R.id.sticker_name);
            stickerDetail = itemView.findViewById(R.id.sticker_detail);
            cpbProgress = itemView.findViewById(R.id.cpb_progress);
            defaultTextColors = cpbProgress.getTextColors();
        }
    }
}
