// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// the device and its display configuration.
package com.vuforia;

public class Device {
    private static final Device INSTANCE = new Device();

    public static Device getInstance() {
        return INSTANCE;
    }

    public void setConfigurationChanged() {
    }
}
