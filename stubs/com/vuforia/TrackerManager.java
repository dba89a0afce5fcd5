// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// no tracker can be made on this device: initTracker and getTracker give null.
package com.vuforia;

public class TrackerManager {
    private static final TrackerManager INSTANCE = new TrackerManager();

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    public Tracker initTracker(Type type) {
        return null;
    }

    public Tracker getTracker(Type type) {
        return null;
    }

    /** Nothing was made, so there is nothing left to deinitialise. */
    public boolean deinitTracker(Type type) {
        return true;
    }
}
