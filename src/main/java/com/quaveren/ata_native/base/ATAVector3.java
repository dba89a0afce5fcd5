/*
 * Holds a 3D vector, used for positions and scales, in a three-float array that the get, set and
 * short alias methods all read and write. It is mutable, and every operation changes it in place.
 */
package com.quaveren.ata_native.base;

/**
 * Three floats x, y, z over one backing array, in the manner of ATAVector2.
 */
public class ATAVector3 {
    /**
     * Protected so subclasses reach the components directly; it starts at zeros, which the
     * no-argument constructor keeps.
     */
    protected float[] points = new float[3];

    public ATAVector3() {

    }

    public ATAVector3(float x, float y, float z) {
        points[0] = x;
        points[1] = y;
        points[2] = z;
    }

    public ATAVector3(ATAVector3 vector) {
        set(vector);
    }

    /**
     * Returns the backing array itself, so writes to it change this vector.
     */
    public float[] toArray() {
        return points;
    }

    /**
     * Copies the values, so this vector and the source stay independent afterwards.
     */
    public void set(ATAVector3 vector) {
        points[0] = vector.points[0];
        points[1] = vector.points[1];
        points[2] = vector.points[2];
    }

    public void setXYZ(float x, float y, float z) {
        points[0] = x;
        points[1] = y;
        points[2] = z;
    }

    public float length() {
        // Euclidean length; ATAQuaternion.setAxisAngle divides by it to normalise an axis.
        return (float) Math.sqrt(points[0] * points[0] + points[1] * points[1] + points[2] * points[2]);
    }

    /**
     * Moves this vector toward target by t (0 keeps it, 1 lands on target), in place; positions
     * are blended along the straight line between them.
     */
    public void slerp(ATAVector3 target, float t) {
        // From (0, 0, 0) toward (10, 0, 0) with t 0.25 this gives (2.5, 0, 0); a t outside 0..1
        // extrapolates.
        points[0] += (target.points[0] - points[0]) * t;
        points[1] += (target.points[1] - points[1]) * t;
        points[2] += (target.points[2] - points[2]) * t;
    }

    public float getX() {
        return points[0];
    }

    public float getY() {
        return points[1];
    }

    public float getZ() {
        return points[2];
    }

    public void setX(float x) {
        points[0] = x;
    }

    public void setY(float y) {
        points[1] = y;
    }

    public void setZ(float z) {
        points[2] = z;
    }

    /**
     * Short aliases of the getters and setters over the same array slots.
     */
    public float x() { return points[0]; }
    public float y() { return points[1]; }
    public float z() { return points[2]; }
    public void x(float x) { points[0] = x; }
    public void y(float y) { points[1] = y; }
    public void z(float z) { points[2] = z; }
}
