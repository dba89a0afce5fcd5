// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// no camera opens here.
package com.vuforia;

public class CameraDevice {
    private static final CameraDevice INSTANCE = new CameraDevice();

    public static final class FOCUS_MODE {
        public static final int FOCUS_MODE_NORMAL = 0;
        public static final int FOCUS_MODE_TRIGGERAUTO = 1;
        public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;
    }

    public static CameraDevice getInstance() {
        return INSTANCE;
    }

    /**
     * Always false here, where Vuforia opens the camera and answers true.
     */
    public boolean init(int camera) {
        return false;
    }

    public boolean selectVideoMode(int mode) {
        return false;
    }

    public boolean start() {
        return false;
    }

    public boolean stop() {
        return false;
    }

    public boolean deinit() {
        return false;
    }

    public boolean setFocusMode(int focusMode) {
        return false;
    }
}
