// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// one frame of tracking: no device pose here.
package com.vuforia;

public class State {
    public Frame getFrame() {
        return new Frame();
    }

    public DeviceTrackableResult getDeviceTrackableResult() {
        return null;
    }
}
