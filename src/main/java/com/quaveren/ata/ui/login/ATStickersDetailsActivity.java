/*
 * Shows one sticker bundle passed in as the parcelable extra "data", fetches its details from the
 * server, and lets the user download and unpack it. initView binds the views, and initListener
 * routes the progress button to onInnerClick. initData sets the button state from the bundle's
 * container flag, sets up a four-column grid and then calls loadData, which fills the header
 * texts, banner and grid from the response. A click on a bundle not yet held starts download. Its
 * listener drives the button's progress, checks the archive's entry paths, unzips it into the
 * tools folder for its type, deletes the archive, reports the download and posts an update event.
 */
package com.quaveren.ata.ui.login;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaveren.ata.R;
import com.quaveren.ata.adapter.ShopDetailAdapter;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.event.EventUpdate;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.http.request.PostRequest;
import com.quaveren.ata.module.bean.ShopStickerDetailBean;
import com.quaveren.ata.module.bean.ToolsDetailBean;
import com.quaveren.ata.ui.base.ATBaseActivity;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata.utils.FileUtils;
import com.quaveren.ata.widget.CircularProgressButton;
import com.quaveren.ata_native.file.ZipUtils;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.download.SimpleDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.greenrobot.eventbus.EventBus;

public class ATStickersDetailsActivity extends ATBaseActivity {

    private ImageView imageView;
    private TextView title;
    private TextView tvStickerSource;//来源
    private TextView tvStickerName;
    private TextView tvStickerProfile;//简介
    private RecyclerView rvStickerGrid;
    private CircularProgressButton progressButton;

    /**
     * The bundle from the intent is read in initView and used by initData, loadData and download,
     * so the activity expects the extra to be present.
     */
    private ToolsDetailBean data;
    private ShopDetailAdapter adapter;

    /**
     * This is null until loadData succeeds, so the adapter is first built without a list and is
     * filled later through setData.
     */
    private List<ToolsDetailBean> items;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_atstickers_details;
    }

    @Override
    protected void initView(Bundle onSaveInstanceState) {
        data = getIntent().getParcelableExtra("data");
        title = ((TextView) findViewById(R.id.title));
        imageView = (ImageView) findViewById(R.id.iv);
        tvStickerSource = ((TextView) findViewById(R.id.tv_sticker_source));
        tvStickerName = ((TextView) findViewById(R.id.tv_sticker_name));
        tvStickerProfile = ((TextView) findViewById(R.id.tv_sticker_profile));
        rvStickerGrid = ((RecyclerView) findViewById(R.id.rv_sticker_grid));
        progressButton =((CircularProgressButton) findViewById(R.id.cpb_progress));
    }

    @Override
    protected void initListener() {
        progressButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // isContainer marks a bundle already held on the device: COMPLETE shows it as done, while
        // IDLE offers the download.
        if(data.isContainer()){
            progressButton.setState(CircularProgressButton.State.COMPLETE);
        }else{
            progressButton.setState(CircularProgressButton.State.IDLE);
        }

        rvStickerGrid.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ShopDetailAdapter(this, items);
        rvStickerGrid.setAdapter(adapter);

        loadData();
    }

    private void loadData() {
        String url = ATConstants.toolsViewList;
        PostRequest request = IRequest.post(this, url)
                .params("bundle_id", data.getId());
        request.execute(new AbstractResponse<ShopStickerDetailBean>() {
            @Override
            public void onSuccess(ShopStickerDetailBean result) {
                // Only errno 0 fills the page; any other code leaves the views and the grid as
                // they were.
                if (result.getErrno() == 0){

                    ShopStickerDetailBean.DataBean dataList = result.getData();

                    title.setText(dataList.getBundle_name());
                    tvStickerSource.setText(dataList.getAuthor());
                    tvStickerName.setText(dataList.getBundle_name());
                    tvStickerProfile.setText(dataList.getBrief());

                    Glide.with(ATStickersDetailsActivity.this)
                            .load(dataList.getBanner_url())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.atatzscbanner_loading)
                            .into(imageView);

                    // The list is kept in the field as well as handed to the adapter, replacing
                    // the empty starting list.
                    items = dataList.getItems();
                    adapter.setData(items);
                }
            }
        });
    }

    @Override
    public void onInnerClick(View v) {
        switch (v.getId()){
            case R.id.cpb_progress:
                // A click on a bundle already held does nothing, so the same bundle is not fetched
                // twice.
                if(!data.isContainer()){
                    MobclickAgent.onEvent(this,"download_ornament");
                    download(data,progressButton);
                }
                break;
        }
    }

    /**
     * 下载资源
     */
    private void download(final ToolsDetailBean data, final CircularProgressButton cpbProgress) {
        SimpleDownloadListener onDownload = new SimpleDownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                // The failure is shown with the same -1 progress the unzip failure uses; the
                // container flag stays false, so another click retries the download.
                cpbProgress.setProgress(-1);
            }

            @Override
            public void onFinish(int what, String filePath) {
                try {
                    // Type 0 goes under snippet/ and any other type under sticker/, which is the
                    // same folder the archive was downloaded into.
                    String destDir = FileManager.getToolsDir() + (data.getType() == 0 ? "snippet/" : "sticker/");
                    // The check runs before unzipping, so if any entry resolves outside destDir an
                    // IOException is thrown and nothing is extracted.
                    checkZipEntries(filePath, destDir);
                    ZipUtils.unzipFile(filePath, destDir);//解压
                    FileUtils.deleteFile(filePath);//删除压缩包
                } catch (IOException e) {
                    // On failure the archive is not deleted and the flag stays false, which leaves
                    // the button clickable for a retry.
                    e.printStackTrace();
                    cpbProgress.setProgress(-1);
                    return;
                }
                // The server report starts here, before the flag and the UI change below.
                downloadSuccess(filePath, data);
                // The flag is set only once the unzip has finished.
                data.setContainer(true);
                // A full, disabled button with gray text marks the bundle as held for the rest of
                // this screen.
                cpbProgress.setProgress(100);
                cpbProgress.setEnabled(false);
                cpbProgress.setTextColor(getResources().getColor(R.color.hint_gray));
                // The event carries 0 for type 0 and 1 for any other type, together with the
                // bundle itself.
                if (data.getType() == 0){
                    EventBus.getDefault().post(new EventUpdate(0,data));
                }else {
                    EventBus.getDefault().post(new EventUpdate(1,data));
                }
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                cpbProgress.setProgress(progress);
            }

        };
        // The archive is saved as the bundle ID plus ".zip" in the type's folder, which is the
        // path onFinish later unpacks and deletes.
        IRequest.download(this, data.getBundle_url())
                .fileName(data.getId() + ".zip")
                .isDeleteOld(true)
                .fileFolder(FileManager.getToolsDir() + (data.getType() == 0 ? "snippet/" : "sticker/"))
                .execute(onDownload);
    }

    /**
     * Reports the finished download to the server with the bundle's type and ID; the response is
     * not used.
     */
    private void downloadSuccess(final String filePath, final ToolsDetailBean data) {
        String url = ATConstants.downloadTools;
        PostRequest request = IRequest.post(this, url)
                .params("type",String.valueOf(data.getType()))
                .params("tool_id",data.getId());
        request.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result)  {
                // The archive is unpacked before this report is sent, so nothing is left to do.
            }
        });
    }

    /**
     * Canonicalizes destDir and the path of every entry inside it, which resolves "..", and throws
     * if any entry lands outside. For example, with destDir /t/sticker/, the entry "../x.png"
     * resolves to /t/x.png, which does not start with "/t/sticker/" and is rejected.
     */
    private static void checkZipEntries(String zipPath, String destDir) throws IOException {
        File base = new File(destDir).getCanonicalFile();
        // The trailing separator stops a sibling such as /t/stickerX from passing the prefix test
        // for /t/sticker.
        String basePath = base.getPath() + File.separator;
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(base, entry.getName()).getCanonicalFile();
                // An entry that resolves to the base itself, such as "./", is accepted even though
                // its path lacks the trailing separator.
                if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
            }
        } finally {
            // Closing in finally releases the archive both when the check passes and when it
            // throws.
            zipFile.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
