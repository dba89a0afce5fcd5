/*
 * Renders a view into a bitmap and stores it as a PNG file. shootView chains takeScreenShotView,
 * which draws at the current size through drawToBitmap, and saveBitmap, which writes into the
 * folder from FileManager.getTempDir. Each file is named by the current time in milliseconds.
 */
package com.quaveren.ata.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图: draws a view into a bitmap and saves it as a PNG.
 */
public class ScreenShotUtils {

    /**
     * Draws the view at its laid-out size and saves it.
     *
     * @return the PNG's path, or null when it could not be saved
     */
    public static String shootView(Context context, View view) {
        return saveBitmap(context, takeScreenShotView(view));
    }

    /**
     * The view as it is laid out now.
     */
    public static Bitmap takeScreenShotView(View view) {
        // A view not yet laid out reports 0x0, which drawToBitmap turns into a 1x1 bitmap.
        return drawToBitmap(view, view.getWidth(), view.getHeight());
    }

    /**
     * Draws the view at width x height px; a view not laid out at that size is laid out to it
     * first.
     */
    public static Bitmap drawToBitmap(View view, int width, int height) {
        // Bitmap.createBitmap rejects a zero size, so each side is raised to at least 1 px.
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        if (view.getWidth() != width || view.getHeight() != height) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            // Keeps the view's current left and top so that only its size changes. EXACTLY specs
            // force that size whatever the view's layout params ask for.
            view.layout(view.getLeft(), view.getTop(), view.getLeft() + width, view.getTop() + height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Saves the bitmap as a PNG in the temp folder.
     *
     * @return the file's path, or null when it could not be written
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(FileManager.getTempDir(), "shot_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
