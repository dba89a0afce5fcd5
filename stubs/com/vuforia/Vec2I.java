// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// two ints.
package com.vuforia;

public class Vec2I {
    private final int[] mData;

    public Vec2I(int v0, int v1) {
        mData = new int[]{v0, v1};
    }

    public int[] getData() {
        return mData;
    }
}
