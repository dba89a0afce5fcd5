// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// position and rotation of the device.
package com.vuforia;

public class PositionalDeviceTracker extends DeviceTracker {
    private static final Type CLASS_TYPE = new Type(1);

    public static Type getClassType() {
        return CLASS_TYPE;
    }

    @Override
    Type getType() {
        return CLASS_TYPE;
    }

    public boolean reset() {
        return false;
    }
}
