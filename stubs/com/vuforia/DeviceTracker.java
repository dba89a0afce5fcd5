// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// the device pose trackers.
package com.vuforia;

public abstract class DeviceTracker extends Tracker {
}
