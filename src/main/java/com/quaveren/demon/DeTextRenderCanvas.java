/*
 * Hands out up to three reusable canvases, each drawing into its own 1024x1024 ARGB_8888 bitmap.
 * Semaphore permits count the free canvases. Each getCanvas first creates a canvas if fewer than
 * three exist, adding a permit, and then takes a permit. When all three are out it blocks until
 * releaseCanvas clears one and returns its permit. The pool only grows, and canvases stay in it
 * while lent out, marked by mIsInUse.
 */
package com.quaveren.demon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * Canvas backed by a 1024x1024 bitmap, handed out from a small shared pool.
 */
public class DeTextRenderCanvas extends Canvas {

    /**
     * Starts with no permits; each newly created canvas and each release adds one.
     */
    private static Semaphore mUseLock = new Semaphore(0);
    private static int mCanvasPoolSize = 3;
    private static final Queue<DeTextRenderCanvas> mTextRenderCanvasPool = new ArrayBlockingQueue<DeTextRenderCanvas>(mCanvasPoolSize);


    private boolean mIsInUse = false;
    private Bitmap mBitmap = null;

    public Bitmap getBitmap() {
        return mBitmap;
    }

    private static void pushCanvas() {
        synchronized (mTextRenderCanvasPool) {
            // The pool never shrinks, so its size counts every canvas created: on a fourth
            // concurrent request it holds 3, none is added, and acquire blocks.
            if (mTextRenderCanvasPool.size() < mCanvasPoolSize) {
                Bitmap bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
                DeTextRenderCanvas canvas = new DeTextRenderCanvas();
                canvas.setBitmap(bitmap);
                canvas.mBitmap = bitmap;
                mTextRenderCanvasPool.add(canvas);
                mUseLock.release();
            }
        }
    }

    public static DeTextRenderCanvas getCanvas() throws InterruptedException {
        pushCanvas();
        mUseLock.acquire();
        synchronized (mTextRenderCanvasPool) {
            // The flag is claimed under the pool lock, so two callers that each hold a permit get
            // different canvases.
            for (DeTextRenderCanvas canvas : mTextRenderCanvasPool) {
                if (!canvas.mIsInUse) {
                    canvas.mIsInUse = true;
                    return canvas;
                }
            }
        }

        return null;
    }

    static void releaseCanvas(DeTextRenderCanvas canvas) {
        canvas.mIsInUse = false;
        // CLEAR mode sets every pixel fully transparent, so the next borrower starts with a blank
        // bitmap.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mUseLock.release();
    }
}
