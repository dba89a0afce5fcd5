// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// rotation of the device only.
package com.vuforia;

public class RotationalDeviceTracker extends DeviceTracker {
    private static final Type CLASS_TYPE = new Type(2);

    public static Type getClassType() {
        return CLASS_TYPE;
    }

    @Override
    Type getType() {
        return CLASS_TYPE;
    }

    public boolean recenter() {
        return false;
    }
}
