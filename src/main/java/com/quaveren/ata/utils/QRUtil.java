/*
 * Draws a QR code bitmap with ZXing. The text is encoded to a module matrix, the matrix is copied
 * into black and white pixels, and an optional logo is painted over the centre.
 */
package com.quaveren.ata.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRUtil {

    /**
     * @param content text of the code
     * @param size    width and height, px
     * @param logo    drawn in the middle at a fifth of the size; may be null
     * @param margin  quiet zone around the code, in modules
     * @return the code, or null when the text can't be encoded
     */
    public static Bitmap createQRBitmap(String content, int size, Bitmap logo, int margin) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // high correction so the code still reads under the logo
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // margin counts modules, so a smaller value trims the white border within the requested
        // size.
        hints.put(EncodeHintType.MARGIN, margin);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // The bitmap takes the matrix's own width and height rather than size, because the encoder
        // can return a larger matrix when the code does not fit.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: pixel (x, y) sits at index y * width + x, the layout that
                // setPixels reads with stride width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // For a 500 px code the logo is 100 px square, from 200, 200 to 300, 300. The null
            // source rectangle stretches the whole logo into it.
            int logoSize = width / 5;
            int left = (width - logoSize) / 2;
            int top = (height - logoSize) / 2;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        }
        return bitmap;
    }
}
