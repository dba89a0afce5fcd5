/*
 * Uploads a local image to Qiniu cloud storage in two steps. First it posts the upload type, the
 * file extension and an optional scene id to the token endpoint. The answer supplies the key, the
 * token, the CDN domain and, optionally, an upload host, and the file is sent with those. The four
 * public methods differ only in the upload type and scene id they pass to upload. The wrapper is
 * called only after a successful upload. An empty path ends silently, an errno answer goes to
 * NetworkUtils.showErrnoInfo, and a malformed answer or failed upload shows "上传失败".
 */
package com.quaveren.ata.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.http.AbstractResponse;
import com.quaveren.ata.http.request.IRequest;
import com.quaveren.ata.listener.UpCompletionHandlerWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片到七牛: asks the server (getQNLoadToken) for a key and an upload token, uploads the
 * file under that key, then hands the key, Qiniu's answer and the CDN domain to the wrapper; a failed
 * upload only shows 上传失败.
 * <p>
 * Token answer: {"errno":0,"data":{"key":..,"token":..,"domain":"https://cdn.../"[,"up_host":
 * "http://host:port"]}}; up_host, when given, is where the file is sent instead of Qiniu's own
 * hosts.
 */
public class UploadPictureToQiNiu {

    /**
     * Used both for the token request and for the failure toasts.
     */
    private Context context;

    public UploadPictureToQiNiu(Context context) {
        this.context = context;
    }

    /** 头像 */
    public void getAvatarImageUrl(String path, UpCompletionHandlerWrapper wrapper) {
        upload(path, "head_img", null, wrapper);
    }

    /** 个人主页背景 */
    public void getThemeImageUrl(String path, UpCompletionHandlerWrapper wrapper) {
        upload(path, "theme", null, wrapper);
    }

    /** 相册照片 */
    public void getAlbumPhotoImageUrl(String path, UpCompletionHandlerWrapper wrapper) {
        upload(path, "album", null, wrapper);
    }

    /**
     * 场景图片
     *
     * @param type "icon", "theme", "msg_image" ...
     */
    public void getSceneUrl(String sceneId, String type, String path, UpCompletionHandlerWrapper wrapper) {
        // Only scene uploads pass a scene id; the other three pass null, so no scene_id parameter
        // is sent for them.
        upload(path, type, sceneId, wrapper);
    }

    private void upload(final String path, String uploadType, String sceneId, final UpCompletionHandlerWrapper wrapper) {
        // A null or empty path returns without a request, a toast or a wrapper call.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The extension is taken after the last dot only if that dot lies in the file name and is
        // not its last character. "/a/b.PNG" gives "png", while "/dir.v2/photo" and "/a/x." both
        // fall back to "jpg".
        String extension = "jpg";
        int dot = path.lastIndexOf('.');
        if (dot != -1 && dot > path.lastIndexOf('/') && dot < path.length() - 1) {
            extension = path.substring(dot + 1).toLowerCase();
        }
        com.quaveren.ata.http.request.PostRequest request = IRequest.post(context, ATConstants.getQNLoadToken)
                .params("upload_type", uploadType)
                .params("extension", extension);
        if (sceneId != null) {
            request.params("scene_id", sceneId);
        }
        request.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing errno reads as 0 through optInt and counts as success.
                    if (jsonObject.optInt("errno") != 0) {
                        NetworkUtils.showErrnoInfo(context, jsonObject.optInt("errno"));
                        return;
                    }
                    // A missing "data" object throws, which lands in the catch below and shows
                    // "上传失败".
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Captured as final so the upload callback can pass it on to the wrapper with
                    // the key.
                    final String domain = data.optString("domain");
                    // optString turns a missing key or token into an empty string rather than
                    // throwing, so the upload is still attempted.
                    uploadManager(data.optString("up_host")).put(path, data.optString("key"), data.optString("token"),
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // A failed upload only shows a toast; the wrapper is not
                                    // called. On success the wrapper gets Qiniu's key, info and
                                    // response plus the domain from the token answer.
                                    if (!info.isOK()) {
                                        Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                                    } else if (wrapper != null) {
                                        wrapper.complete(key, info, response, domain);
                                    }
                                }
                            }, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The same toast as a failed upload, so a bad token answer and an upload error
                    // look alike to the user.
                    Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static UploadManager uploadManager(String upHost) {
        if (TextUtils.isEmpty(upHost)) {
            return new UploadManager();
        }
        boolean https = !upHost.startsWith("http://");
        String host = upHost.replaceFirst("^https?://", "");
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{host}))
                .useHttps(https)
                .build();
        return new UploadManager(config);
    }
}
