// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// a 3x4 pose matrix, row-major.
package com.vuforia;

public class Matrix34F {
    private final float[] mData = new float[12];

    public float[] getData() {
        return mData;
    }
}
