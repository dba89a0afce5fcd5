// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// a tracked target.
package com.vuforia;

public class Trackable {
    public boolean startExtendedTracking() {
        return false;
    }
}
