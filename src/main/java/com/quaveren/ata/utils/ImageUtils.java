/*
 * Prepares a local picture by decoding a downsampled copy, then rotating and scaling it and
 * writing a new JPEG. When reading or writing fails, it returns the source path instead.
 */
package com.quaveren.ata.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class ImageUtils {

    /** 长边上限 */
    private static final int MAX_EDGE = 1280;

    /**
     * Turns the picture upright (by degree) and scales it so its longer edge is at most 1280 px,
     * saved as a JPEG in dir.
     *
     * @return the new file's path, or the original path when it can't be read or written
     */
    public static String clipByWithAndHeight(String path, int degree, String dir) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size, without loading pixels, so a huge picture is
        // measured before any memory is taken for it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return path;
        }
        int sample = 1;
        // Doubles the sample size while the halved long edge would still reach 1280. For
        // 4000x3000, 4000/2 = 2000 qualifies and 4000/4 = 1000 does not, so sample is 2 and the
        // decode is about 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_EDGE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(path, options);
        if (src == null) {
            return path;
        }
        // The exact scale finishes what sampling began: 1280/2000 = 0.64 turns 2000x1500 into
        // 1280x960. Smaller pictures keep scale 1.
        float scale = Math.min(1f, (float) MAX_EDGE / Math.max(src.getWidth(), src.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degree);
        Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

        File out = new File(dir, "clip_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            result.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
