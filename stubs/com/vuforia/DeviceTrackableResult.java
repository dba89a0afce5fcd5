// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// the device pose in a frame.
package com.vuforia;

public class DeviceTrackableResult extends TrackableResult {
}
