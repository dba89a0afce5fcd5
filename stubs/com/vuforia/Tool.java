// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// matrix conversions.
package com.vuforia;

public class Tool {
    /** The 3x4 row-major pose as a column-major 4x4 OpenGL matrix. */
    public static Matrix44F convertPose2GLMatrix(Matrix34F pose) {
        Matrix44F result = new Matrix44F();
        float[] p = pose.getData();
        float[] m = result.getData();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 4; c++) {
                m[c * 4 + r] = p[r * 4 + c];
            }
        }
        m[15] = 1;
        return result;
    }
}
