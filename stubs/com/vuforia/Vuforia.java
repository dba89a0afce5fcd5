// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// init reports that this device is not supported, so the app runs without AR tracking.
package com.vuforia;

import android.app.Activity;

public class Vuforia {
    public static final int GL_20 = 1;
    public static final int INIT_DEVICE_NOT_SUPPORTED = -2;

    public interface UpdateCallbackInterface {
        void Vuforia_onUpdate(State state);
    }

    public static void setInitParameters(Activity activity, int flags, String licenseKey) {
    }

    /** A progress value 0..100, or a negative error: here always "device not supported". */
    public static int init() {
        return INIT_DEVICE_NOT_SUPPORTED;
    }

    public static void deinit() {
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onSurfaceCreated() {
    }

    public static void onSurfaceChanged(int width, int height) {
    }

    public static boolean requiresAlpha() {
        return false;
    }

    public static void registerCallback(UpdateCallbackInterface callback) {
    }
}
