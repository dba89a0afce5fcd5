// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// one camera frame.
package com.vuforia;

public class Frame {
    public double getTimeStamp() {
        return 0;
    }
}
