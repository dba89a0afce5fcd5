/*
 * Keeps a 4x4 transform in one public float array for passing to OpenGL, and builds it from, or
 * splits it back into, a position, a rotation quaternion and a scale. compose and decompose are
 * inverses for matrices without shear, so a transform can be decomposed, edited and composed
 * again. multiplyVector4fByMatrix applies the matrix to a vector in place.
 */
package com.quaveren.ata_native.base;

/**
 * A 4x4 float matrix stored column-major as OpenGL reads it: element (row r, column c) is
 * matrix[c * 4 + r], so the translation sits in matrix[12], [13] and [14]. Starts as identity.
 */
public class ATAMatrixF4x4 {
    /**
     * Public and shared with callers; set copies into it rather than replacing it, so a held
     * reference stays valid.
     */
    public float[] matrix = new float[16];

    public ATAMatrixF4x4() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            // Indices 0, 5, 10 and 15 form the diagonal of a 4-wide layout, and they are the only
            // indices where i % 5 is 0.
            matrix[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    public void set(ATAMatrixF4x4 source) {
        System.arraycopy(source.matrix, 0, matrix, 0, 16);
    }

    public void set(float[] source) {
        System.arraycopy(source, 0, matrix, 0, 16);
    }

    /**
     * Replaces vector with this matrix times vector.
     */
    public void multiplyVector4fByMatrix(ATAVector4 vector) {
        float[] v = vector.points;
        // The components are copied first because the loop overwrites the vector it reads from.
        float x = v[0], y = v[1], z = v[2], w = v[3];
        for (int r = 0; r < 4; r++) {
            // Row r sums the four column entries. With w 1 the translation in matrix[12..14] is
            // added; with w 0 it is not.
            v[r] = matrix[r] * x + matrix[4 + r] * y + matrix[8 + r] * z + matrix[12 + r] * w;
        }
    }

    /**
     * Sets this to translation times rotation times scale.
     */
    public void compose(ATAVector3 position, ATAQuaternion rotation, ATAVector3 scale) {
        float x = rotation.x(), y = rotation.y(), z = rotation.z(), w = rotation.w();
        float sx = scale.x(), sy = scale.y(), sz = scale.z();
        // Rotation part built from a unit quaternion, with each column scaled by its axis scale. A
        // non-unit quaternion also scales and skews the axes.
        matrix[0] = (1 - 2 * (y * y + z * z)) * sx;
        matrix[1] = 2 * (x * y + z * w) * sx;
        matrix[2] = 2 * (x * z - y * w) * sx;
        matrix[3] = 0;
        matrix[4] = 2 * (x * y - z * w) * sy;
        matrix[5] = (1 - 2 * (x * x + z * z)) * sy;
        matrix[6] = 2 * (y * z + x * w) * sy;
        matrix[7] = 0;
        matrix[8] = 2 * (x * z + y * w) * sz;
        matrix[9] = 2 * (y * z - x * w) * sz;
        matrix[10] = (1 - 2 * (x * x + y * y)) * sz;
        matrix[11] = 0;
        matrix[12] = position.x();
        matrix[13] = position.y();
        matrix[14] = position.z();
        matrix[15] = 1;
    }

    /**
     * Splits an affine matrix into the parts compose takes: the translation column, the length
     * of each axis column as scale (x negated for a mirroring matrix) and the remaining rotation.
     */
    public void decompose(ATAVector3 position, ATAQuaternion rotation, ATAVector3 scale) {
        position.setXYZ(matrix[12], matrix[13], matrix[14]);

        // Column lengths give the scale, e.g. a column (0, 2, 0) gives 2.
        float sx = length(0), sy = length(4), sz = length(8);
        float det = matrix[0] * (matrix[5] * matrix[10] - matrix[9] * matrix[6])
                - matrix[4] * (matrix[1] * matrix[10] - matrix[9] * matrix[2])
                + matrix[8] * (matrix[1] * matrix[6] - matrix[5] * matrix[2]);
        // A negative determinant means the matrix mirrors; putting the sign on x alone leaves the
        // rest a proper rotation.
        if (det < 0) {
            sx = -sx;
        }
        scale.setXYZ(sx, sy, sz);

        // A zero scale leaves its column as zeros instead of dividing by zero.
        float ix = sx == 0 ? 0 : 1 / sx, iy = sy == 0 ? 0 : 1 / sy, iz = sz == 0 ? 0 : 1 / sz;
        float r00 = matrix[0] * ix, r10 = matrix[1] * ix, r20 = matrix[2] * ix;
        float r01 = matrix[4] * iy, r11 = matrix[5] * iy, r21 = matrix[6] * iy;
        float r02 = matrix[8] * iz, r12 = matrix[9] * iz, r22 = matrix[10] * iz;

        float trace = r00 + r11 + r22;
        // Branches on the largest of the trace and the diagonal entries so the square-root
        // argument stays well above zero. For the identity, trace 3 gives s 0.25 and w 1.
        if (trace > 0) {
            float s = 0.5f / (float) Math.sqrt(trace + 1.0f);
            rotation.setXYZW((r21 - r12) * s, (r02 - r20) * s, (r10 - r01) * s, 0.25f / s);
        } else if (r00 > r11 && r00 > r22) {
            float s = 2.0f * (float) Math.sqrt(1.0f + r00 - r11 - r22);
            rotation.setXYZW(0.25f * s, (r01 + r10) / s, (r02 + r20) / s, (r21 - r12) / s);
        } else if (r11 > r22) {
            float s = 2.0f * (float) Math.sqrt(1.0f + r11 - r00 - r22);
            rotation.setXYZW((r01 + r10) / s, 0.25f * s, (r12 + r21) / s, (r02 - r20) / s);
        } else {
            float s = 2.0f * (float) Math.sqrt(1.0f + r22 - r00 - r11);
            rotation.setXYZW((r02 + r20) / s, (r12 + r21) / s, 0.25f * s, (r10 - r01) / s);
        }
        // Renormalised to absorb rounding.
        rotation.normalize();
    }

    private float length(int column) {
        return (float) Math.sqrt(matrix[column] * matrix[column] + matrix[column + 1] * matrix[column + 1]
                + matrix[column + 2] * matrix[column + 2]);
    }
}
