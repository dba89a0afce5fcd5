/*
 * Provides the GLSurfaceView that Vuforia rendering targets; init chooses an ES 2.0 context and a
 * colour, depth and stencil configuration.
 */
package com.quaveren.ata_native.media.vuforia;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The OpenGL ES 2.0 surface that the Vuforia camera image is drawn into.
 */
public class VuforiaGLView extends GLSurfaceView {

    public VuforiaGLView(Activity activity) {
        super(activity);
    }

    /**
     * A translucent view gets an RGBA8888 surface, otherwise RGB565; depth and stencil are the
     * buffer sizes in bits. Call before setRenderer.
     */
    public void init(boolean translucent, int depth, int stencil) {
        if (translucent) {
            // Gives the surface an alpha channel so views beneath show through transparent pixels.
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        // GLSurfaceView reads the client version when setRenderer creates its thread, which is why
        // init must come first.
        setEGLContextClientVersion(2);
        if (translucent) {
            setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
        } else {
            // Without translucency no alpha bits are requested, and 16-bit colour is used.
            setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
        }
    }
}
