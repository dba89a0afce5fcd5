// Stand-in for NoHttp (com.yanzhenjie.nohttp.download, not served): a file download into a folder, with progress,
// optional resume of a broken download (isRange) and optional replacing of an existing file (isDeleteOld).
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Delivery;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.error.ServerError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DownloadRequest extends BasicRequest<DownloadRequest> {
    private final String mFileFolder;
    private final String mFileName;
    private final boolean mRange;
    private final boolean mDeleteOld;

    public DownloadRequest(String url, RequestMethod method, String fileFolder, String fileName,
                           boolean isRange, boolean isDeleteOld) {
        super(url, method);
        mFileFolder = fileFolder;
        mFileName = fileName;
        mRange = isRange;
        mDeleteOld = isDeleteOld;
    }

    public String getFileDir() {
        return mFileFolder;
    }

    public String getFileName() {
        return mFileName;
    }

    public boolean isRange() {
        return mRange;
    }

    public boolean isDeleteOld() {
        return mDeleteOld;
    }

    /** Runs the download on the calling thread; the listener is called on the main thread. */
    void download(final int what, final DownloadListener listener) {
        if (isCanceled()) {
            Delivery.post(() -> listener.onCancel(what));
            return;
        }
        String name = mFileName;
        if (name == null || name.isEmpty()) {
            String path = url().split("[?#]")[0];
            name = path.substring(path.lastIndexOf('/') + 1);
            if (name.isEmpty()) name = "download";
        }
        File folder = new File(mFileFolder);
        final File target = new File(folder, name);
        File temp = new File(folder, name + ".nodownload");
        HttpURLConnection conn = null;
        try {
            folder.mkdirs();
            if (target.exists()) {
                if (!mDeleteOld) {
                    Delivery.post(() -> listener.onFinish(what, target.getAbsolutePath()));
                    return;
                }
                target.delete();
            }
            long range = mRange && temp.exists() ? temp.length() : 0;
            if (range == 0) temp.delete();
            Headers extra = new Headers();
            if (range > 0) extra.add("Range", "bytes=" + range + "-");
            conn = connect(extra);
            int code = conn.getResponseCode();
            if (code >= 400) throw new ServerError(code, conn.getResponseMessage());
            final Headers headers = new Headers(conn.getHeaderFields());
            final boolean resume = range > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            final long rangeSize = resume ? range : 0;
            long length = conn.getContentLengthLong();
            final long allCount = length < 0 ? 0 : rangeSize + length;
            Delivery.post(() -> listener.onStart(what, resume, rangeSize, headers, allCount));

            long count = rangeSize;
            long startTime = System.currentTimeMillis();
            long lastPost = 0;
            int lastProgress = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp, resume)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (isCanceled()) {
                        out.close();
                        if (!mRange) temp.delete();
                        Delivery.post(() -> listener.onCancel(what));
                        return;
                    }
                    out.write(buf, 0, n);
                    count += n;
                    long now = System.currentTimeMillis();
                    final int progress = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                    if (progress != lastProgress || now - lastPost > 500) {
                        final long fileCount = count;
                        final long speed = (count - rangeSize) * 1000 / Math.max(1, now - startTime);
                        lastProgress = progress;
                        lastPost = now;
                        Delivery.post(() -> listener.onProgress(what, progress, fileCount, speed));
                    }
                }
            }
            if (!temp.renameTo(target)) throw new IOException("cannot move " + temp + " to " + target);
            Delivery.post(() -> listener.onFinish(what, target.getAbsolutePath()));
        } catch (final Exception e) {
            if (!mRange) temp.delete();
            final Exception error = Delivery.toError(e);
            Delivery.post(() -> listener.onDownloadError(what, error));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
