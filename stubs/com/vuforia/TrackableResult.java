// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// the pose and status of one trackable in a frame.
package com.vuforia;

public abstract class TrackableResult {
    public static final class STATUS {
        public static final int NO_POSE = 0;
        public static final int LIMITED = 1;
        public static final int DETECTED = 2;
        public static final int TRACKED = 3;
        public static final int EXTENDED_TRACKED = 4;
    }

    public int getStatus() {
        return STATUS.NO_POSE;
    }

    public Matrix34F getPose() {
        return new Matrix34F();
    }
}
