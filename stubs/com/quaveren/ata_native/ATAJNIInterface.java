// Stand-in for the native AR engine's Java face (a C++ renderer, absent here): every method is a
// no-op that answers a neutral value (0 handles, false, a zero direction); it keeps only the
// callback manager it was handed. The engine calls the app back only through
// CommandManager.notifyEventNeedHandle, which stays the app's own code; a test plays the engine by
// calling it.
package com.quaveren.ata_native;

import com.quaveren.ata_native.callback.CallbackManager;
import com.quaveren.demon.DeMediaWriter;

public class ATAJNIInterface {
    private static final ATAJNIInterface INSTANCE = new ATAJNIInterface();

    private CallbackManager mCallbackManager;

    public static ATAJNIInterface shared() {
        return INSTANCE;
    }

    /** The camera's facing direction (x, y, z) in the scene; no engine, no direction. */
    public static float[] getDirection() {
        return new float[3];
    }

    public static boolean hasAccelerometer() {
        return false;
    }

    public static boolean hasOrientation() {
        return false;
    }

    // Engine set-up and scenes

    public void nSetCallbackManager(CallbackManager callbackManager) {
        mCallbackManager = callbackManager;
    }

    public void nativeSetupATDemonWrapper() {
    }

    public void nativeResetATDemonWrapper(long videoProcessor) {
    }

    public void nativeSetGenericFilePath(String ataFileDir, String gameResDir, String toolsDir, String tempDir) {
    }

    public void nativeSelectBundleForPath(String path) {
    }

    public void nativePrepareToReleaseScene() {
    }

    public void nNotifyEventNeedSceneHandle(String type, String data) {
    }

    // Screen and touch

    public void nativeSetScreen(float dpWidth, float dpHeight, float pxWidth, float pxHeight, float density,
                                int pptWidth, int pptHeight, float xdpi, float ydpi) {
    }

    public void nAppendTouchBegin(int count, int[] ids, float[] xs, float[] ys) {
    }

    public void nAppendTouchMove(int count, int[] ids, float[] xs, float[] ys) {
    }

    public void nAppendTouchEnd(int count, int[] ids, float[] xs, float[] ys) {
    }

    public void nAppendTap(float x, float y) {
    }

    public void nAppendLongPress(float x, float y) {
    }

    public void nAppendDragBegin(float x, float y) {
    }

    public void nAppendDragMove(float x, float y) {
    }

    public void nAppendDragEnd(float x, float y) {
    }

    public void nAppendScaleBegin(float x, float y, float scale) {
    }

    public void nAppendScaleChange(float x, float y, float scale) {
    }

    public void nAppendScaleEnd(float x, float y, float scale) {
    }

    public void nAppendRotateBegin(float x, float y, float rotation) {
    }

    public void nAppendRotateChange(float x, float y, float rotation) {
    }

    public void nAppendRotateEnd(float x, float y, float rotation) {
    }

    // Video processor (0 handles: no processor, so nothing is recorded)

    public long nCreateVideoProcessor(int inputWidth, int inputHeight, int outputWidth, int outputHeight, int type) {
        return 0;
    }

    public void nDeleteVideoProcessor(long processor) {
    }

    public void nSetVideoProcessorWatermark(long processor, String path) {
    }

    public long nGetVideoEncodeFormatFromProcessor(long processor) {
        return 0;
    }

    public long nGetAudioEncodeFormatFromProcessor(long processor) {
        return 0;
    }

    public void nEnableVideoRecord(long processor, String outputPath) {
    }

    public void nStartVideoRecord(long processor, DeMediaWriter writer) {
    }

    public void nEndVideoRecord(long processor) {
    }

    public long nCreateWrapperTexture(int texture, int type, int format, int width, int height) {
        return 0;
    }

    public void nSetWrapperTextureLocation(long wrapper, int texture, int width, int height) {
    }

    public void nReleaseWrapperTexture(long wrapper) {
    }

    public void nSetVideoProcessorInputTexture(long processor, long wrapper, int width, int height) {
    }

    public void nRequestVideoProcessorRenderNewFrame(long processor) {
    }
}
