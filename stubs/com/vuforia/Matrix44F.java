// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// a 4x4 matrix.
package com.vuforia;

public class Matrix44F {
    private final float[] mData = new float[16];

    public float[] getData() {
        return mData;
    }
}
