/*
 * Represents rotations as quaternions over ATAVector4's four-float array, with composition,
 * axis-angle set-up, interpolation and conversion to a matrix through ATAMatrixF4x4.compose. Every
 * operation except getMatrix4x4 writes into an existing quaternion instead of allocating.
 */
package com.quaveren.ata_native.base;

/**
 * A rotation as the quaternion (x, y, z, w); the no-argument constructor gives the identity
 * (0, 0, 0, 1). Products are Hamilton products, this times the argument.
 */
public class ATAQuaternion extends ATAVector4 {

    public ATAQuaternion() {
        super(0.0f, 0.0f, 0.0f, 1.0f);
    }

    public ATAQuaternion(float x, float y, float z, float w) {
        super(x, y, z, w);
    }

    public ATAQuaternion(ATAQuaternion quaternion) {
        set(quaternion);
    }

    public void set(ATAQuaternion quaternion) {
        System.arraycopy(quaternion.points, 0, points, 0, 4);
    }

    /**
     * Writes this times input into output; output may be this or input.
     */
    public void multiplyByQuat(ATAQuaternion input, ATAQuaternion output) {
        // Both operands are read into locals before output is written, which is what lets output
        // be this or input.
        float ax = points[0], ay = points[1], az = points[2], aw = points[3];
        float bx = input.points[0], by = input.points[1], bz = input.points[2], bw = input.points[3];
        output.setXYZW(
                aw * bx + ax * bw + ay * bz - az * by,
                aw * by - ax * bz + ay * bw + az * bx,
                aw * bz + ax * by - ay * bx + az * bw,
                aw * bw - ax * bx - ay * by - az * bz);
    }

    /**
     * Replaces this with this times input.
     */
    public void multiplyByQuat(ATAQuaternion input) {
        multiplyByQuat(input, this);
    }

    /**
     * A rotation of angle degrees about axis; the axis need not be of unit length.
     */
    public void setAxisAngle(ATAVector3 axis, float angle) {
        // Dividing the sine by this length below normalises the axis.
        float length = axis.length();
        if (length == 0) {
            // A zero axis has no direction, so the identity is used.
            setXYZW(0.0f, 0.0f, 0.0f, 1.0f);
            return;
        }
        double half = Math.toRadians(angle) / 2;
        float s = (float) (Math.sin(half) / length);
        // For axis (0, 0, 2) and 90 degrees, half is pi/4 and s is sin(pi/4)/2, about 0.354, so
        // the result is about (0, 0, 0.707, 0.707).
        setXYZW(axis.x() * s, axis.y() * s, axis.z() * s, (float) Math.cos(half));
    }

    public void normalize() {
        float length = (float) Math.sqrt(points[0] * points[0] + points[1] * points[1]
                + points[2] * points[2] + points[3] * points[3]);
        // A zero quaternion is left as it is instead of dividing by zero.
        if (length > 0) {
            points[0] /= length;
            points[1] /= length;
            points[2] /= length;
            points[3] /= length;
        }
    }

    /**
     * Turns this toward target by t along the shorter arc (0 keeps this, 1 lands on target), in
     * place; nearly equal rotations are blended linearly and normalised.
     */
    public void slerp(ATAQuaternion target, float t) {
        float bx = target.points[0], by = target.points[1], bz = target.points[2], bw = target.points[3];
        float cos = points[0] * bx + points[1] * by + points[2] * bz + points[3] * bw;
        // q and -q are the same rotation, so flipping the target when the dot product is negative
        // keeps the turn under 180 degrees.
        if (cos < 0) {
            cos = -cos;
            bx = -bx;
            by = -by;
            bz = -bz;
            bw = -bw;
        }
        float from, to;
        // Near cos 1 the angle is so small that dividing by sin(theta) loses precision, so linear
        // weights are used instead.
        if (cos > 0.9995f) {
            from = 1.0f - t;
            to = t;
        } else {
            double theta = Math.acos(cos);
            double sin = Math.sin(theta);
            // Slerp weights: at t 0.5 and theta 90 degrees both are sin(45)/sin(90), about 0.707.
            from = (float) (Math.sin((1.0 - t) * theta) / sin);
            to = (float) (Math.sin(t * theta) / sin);
        }
        setXYZW(from * points[0] + to * bx, from * points[1] + to * by,
                from * points[2] + to * bz, from * points[3] + to * bw);
        normalize();
    }

    /**
     * The rotation as a column-major 4x4 matrix with no translation.
     */
    public ATAMatrixF4x4 getMatrix4x4() {
        ATAMatrixF4x4 result = new ATAMatrixF4x4();
        // Zero translation and unit scale leave only the rotation.
        result.compose(new ATAVector3(), this, new ATAVector3(1.0f, 1.0f, 1.0f));
        return result;
    }
}
