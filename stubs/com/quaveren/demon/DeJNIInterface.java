// Stand-in for the native renderer's Java face (a C++ engine, absent here): every method is a
// no-op that answers a neutral value (0, false); it keeps only whether nInitDemon ran. The engine
// calls the app back only through CommandManager.notifyEventNeedHandle, which stays the app's
// own code.
package com.quaveren.demon;

import android.view.Surface;

public class DeJNIInterface {
    private static final DeJNIInterface INSTANCE = new DeJNIInterface();

    private boolean mInitFinished = false;

    public static DeJNIInterface shared() {
        return INSTANCE;
    }

    public boolean nDemonInitFinished() {
        return mInitFinished;
    }

    public void nInitDemon(int width, int height, int frameRate, Surface surface) {
        mInitFinished = true;
    }

    public void nResetOutputWindow(Surface surface) {
    }

    public float nGetVideoEncodeBitsPerPixel(long format) {
        return 0;
    }

    public int nGetVideoEncodeFrameRate(long format) {
        return 0;
    }

    public int nGetVideoEncodeWidth(long format) {
        return 0;
    }

    public int nGetVideoEncodeHeight(long format) {
        return 0;
    }

    public int nGetAudioEncodeBitRatePerChannel(long format) {
        return 0;
    }

    public int nGetAudioEncodeSampleRate(long format) {
        return 0;
    }

    public int nGetAudioEncodeSamplesPerFrame(long format) {
        return 0;
    }
}
