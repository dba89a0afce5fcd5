// Stand-in for the PhotoPicker fork's crop step (me.iwf.photopicker, not served): cuts the centred rectangle of the
// asked aspect out of a picture and writes it as a JPEG in the cache; ATCropParameterUtil decides for a crop type.
package me.iwf.photopicker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PhotoCropper {
    private static final int MAX_DECODE_SIDE = 2048;

    private PhotoCropper() {
    }

    /**
     * @param cropType ATCropParameterUtil type; NONE crops only when always is set
     * @param cropX    aspect x (0: from width/height, else 1:1)
     * @param width    output size, 0 to keep the cut size
     * @return the cropped file's path, or path itself when no crop is needed
     */
    public static String crop(Context context, String path, int cropType, boolean always, float cropX, float cropY,
                              int width, int height) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int w = bounds.outWidth;
        int h = bounds.outHeight;
        if (w <= 0 || h <= 0) throw new IOException("not a picture: " + path);
        if (cropX <= 0 || cropY <= 0) {
            cropX = width > 0 && height > 0 ? width : 1;
            cropY = width > 0 && height > 0 ? height : 1;
        }
        boolean need = cropType != ATCropParameterUtil.NONE
                ? ATCropParameterUtil.initCropParameter(cropType, Math.round(cropX * 100), Math.round(cropY * 100), w, h).isNeedCrop()
                : always;
        if (!need) return path;

        int sample = 1;
        while (Math.max(w, h) / (sample * 2) >= MAX_DECODE_SIDE) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(path, options);
        if (src == null) throw new IOException("cannot decode " + path);
        float aspect = cropX / cropY;
        int sw = src.getWidth();
        int sh = src.getHeight();
        int cw = sw;
        int ch = sh;
        if ((float) sw / sh > aspect) cw = Math.max(1, Math.round(sh * aspect));
        else ch = Math.max(1, Math.round(sw / aspect));
        Bitmap cut = Bitmap.createBitmap(src, (sw - cw) / 2, (sh - ch) / 2, cw, ch);
        if (width > 0 && height > 0 && (cut.getWidth() != width || cut.getHeight() != height)) {
            cut = Bitmap.createScaledBitmap(cut, width, height, true);
        }
        File dir = new File(context.getCacheDir(), "photopicker");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot make " + dir);
        File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            if (!cut.compress(Bitmap.CompressFormat.JPEG, 90, os)) throw new IOException("cannot encode " + path);
        }
        return out.getAbsolutePath();
    }
}
