/*
 * Binds an image message. It picks the picture source, sizes the thumbnail from the content's
 * picsize array within limits set by the screen width, loads the image, and opens the picture in a
 * detail screen on tap. A local file named by the localPath extension is used while it exists;
 * otherwise the content's picture field is used.
 */
package com.quaveren.ata.chat.holder;

import com.quaveren.ata.R;
import com.quaveren.ata.chat.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.quaveren.ata.chat.util.media.ImageUtil;
import com.quaveren.ata.ui.CheckPicDetailActivity;
import com.quaveren.ata.utils.ScreenUtil;
import com.quaveren.ata.widget.MsgThumbImageView;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片消息
 */

public class MsgViewHolderPictureATA extends MsgViewHolderBase {

    protected MsgThumbImageView thumbnail;

    private String mPicture;

    public MsgViewHolderPictureATA(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_picture;
    }

    @Override
    protected void inflateContentView() {
        thumbnail = (MsgThumbImageView) findViewById(R.id.message_item_thumb_thumbnail);
    }

    @Override
    protected void onItemClick() {
        CheckPicDetailActivity.start(context, mPicture);
    }

    @Override
    protected int leftBackground() {
        return R.drawable.message_pic_bg_received;
    }

    @Override
    protected int rightBackground() {
        return R.drawable.message_pic_bg_sent;
    }

    @Override
    protected void bindContentView() {

        try {

            // The content is parsed again here instead of using mJSONObject; any missing picture
            // or picsize field jumps to the catch and skips sizing and loading.
            JSONObject jsonObject = new JSONObject(message.getContent());

            Map<String, Object> localExtension = message.getLocalExtension();
            if (localExtension != null && localExtension.containsKey("localPath")) {
                String localPath = (String) localExtension.get("localPath");
                File file = new File(localPath);
                if (file.exists()) {
                    mPicture = localPath;
                } else {
                    mPicture = jsonObject.getString("picture");
                }
            } else {
                mPicture = jsonObject.getString("picture");
            }

            JSONArray picSizeArray = jsonObject.getJSONArray("picsize");

            ImageUtil.ImageSize size = ImageUtil.getThumbnailDisplaySize(picSizeArray.getInt(0), picSizeArray.getInt(1),
                    getImageMaxEdge(), getImageMinEdge());
            setLayoutParams(size.width, size.height, thumbnail);

            // The max edge is requested for both sides. The text after the last dot is passed as
            // the extension, and a path with no dot passes the whole string.
            thumbnail.loadAsPath(mPicture, getImageMaxEdge(), getImageMaxEdge(), R.drawable.message_item_round_bg, mPicture.substring(mPicture.lastIndexOf('.') + 1));


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * For example, a 1080-pixel-wide screen gives (int)(0.515625*1080) = 556, and the min edge
     * below gives (int)(0.2375*1080) = 256.
     */
    public static int getImageMaxEdge() {
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }

    public static int getImageMinEdge() {
        return (int) (0.2375 * ScreenUtil.screenWidth);
    }


}
