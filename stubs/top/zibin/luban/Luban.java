// Stand-in for Luban (top.zibin.luban, not served): re-encodes a picture as a smaller JPEG (BitmapFactory /
// Bitmap.compress) on a background thread; files not above ignoreBy KB are handed back as they are.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {
    /** Longest side of the compressed picture is brought down to about this many pixels. */
    private static final int MAX_SIDE = 1920;
    private static final int QUALITY = 60;

    private final Builder mBuilder;

    private Luban(Builder builder) {
        mBuilder = builder;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    private void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        final OnCompressListener listener = mBuilder.mListener;
        if (listener != null) main.post(listener::onStart);
        Thread worker = new Thread(() -> {
            try {
                final File result = compress();
                if (listener != null) main.post(() -> listener.onSuccess(result));
            } catch (final Throwable e) {
                if (listener != null) main.post(() -> listener.onError(e));
            }
        }, "Luban");
        worker.setDaemon(true);
        worker.start();
    }

    private File compress() throws IOException {
        File source = new File(mBuilder.mPath);
        if (!source.isFile()) throw new IOException("no such file: " + source);
        if (source.length() <= mBuilder.mIgnoreByKb * 1024L) return source;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) throw new IOException("not a picture: " + source);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) throw new IOException("cannot decode " + source);

        File dir = mBuilder.mTargetDir != null ? new File(mBuilder.mTargetDir) : mBuilder.mContext.getCacheDir();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot make " + dir);
        File target = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) throw new IOException("cannot encode " + source);
        } finally {
            bitmap.recycle();
        }
        return target;
    }

    public static class Builder {
        private final Context mContext;
        private String mPath;
        private int mIgnoreByKb = 100;
        private String mTargetDir;
        private OnCompressListener mListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder load(String path) {
            mPath = path;
            return this;
        }

        public Builder ignoreBy(int kb) {
            mIgnoreByKb = kb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            mTargetDir = dir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            mListener = listener;
            return this;
        }

        public void launch() {
            new Luban(this).launch();
        }
    }
}
