/*
 * Holds a mutable four-component vector in one array. ATAQuaternion reuses that array for its x,
 * y, z, w, and ATAMatrixF4x4.multiplyVector4fByMatrix rewrites it in place.
 */
package com.quaveren.ata_native.base;

/**
 * Four floats x, y, z, w over one backing array; w is 1 for a point and 0 for a direction when
 * multiplied by an ATAMatrixF4x4.
 */
public class ATAVector4 {
    /**
     * Protected so ATAQuaternion works on it directly. The no-argument constructor leaves all four
     * at zero, unlike ATAQuaternion's identity default.
     */
    protected float[] points = new float[4];

    public ATAVector4() {

    }

    public ATAVector4(float x, float y, float z, float w) {
        points[0] = x;
        points[1] = y;
        points[2] = z;
        points[3] = w;
    }

    /**
     * Returns the backing array itself, so writes to it change this vector.
     */
    public float[] toArray() {
        return points;
    }

    /**
     * Sets all four components at once; ATAQuaternion writes its results through it.
     */
    public void setXYZW(float x, float y, float z, float w) {
        points[0] = x;
        points[1] = y;
        points[2] = z;
        points[3] = w;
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

    public float getW() {
        return points[3];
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

    public void setW(float w) {
        points[3] = w;
    }

    /**
     * Short aliases of the getters and setters over the same array slots.
     */
    public float x() { return points[0]; }
    public float y() { return points[1]; }
    public float z() { return points[2]; }
    public float w() { return points[3]; }
    public void x(float x) { points[0] = x; }
    public void y(float y) { points[1] = y; }
    public void z(float z) { points[2] = z; }
    public void w(float w) { points[3] = w; }
}
