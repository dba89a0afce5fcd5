/*
 * A mutable two-component float vector stored in a two-element array, with index 0 as x and index
 * 1 as y. The arithmetic methods change this vector in place and return nothing, so a caller that
 * needs the old value must copy it first with the copy constructor. The getX/setX and x()/x(float)
 * accessor styles read and write the same two slots.
 */
package com.quaveren.ata_native.base;

public class ATAVector2 {
    protected float[] points = new float[2];

    /**
     * Both components keep the array default of zero.
     */
    public ATAVector2() {

    }

    public ATAVector2(float value) {
        points[0] = value;
        points[1] = value;
    }

    public ATAVector2(float x, float y) {
        points[0] = x;
        points[1] = y;
    }

    public ATAVector2(ATASize size) {
        points[0] = size.width();
        points[1] = size.height();
    }

    public ATAVector2(ATAVector2 vector) {
        points[0] = vector.points[0];
        points[1] = vector.points[1];
    }

    /**
     * Returns the backing array itself, so writes to it change this vector.
     */
    public float[] toArray() {
        return points;
    }

    public void add(ATAVector2 summand) {
        points[0] += summand.points[0];
        points[1] += summand.points[1];
    }

    public void add(float summand) {
        points[0] += summand;
        points[1] += summand;
    }

    public void subtract(ATAVector2 subtrahend) {
        points[0] -= subtrahend.points[0];
        points[1] -= subtrahend.points[1];
    }

    public void multiplyByScalar(float scalar) {
        points[0] *= scalar;
        points[1] *= scalar;
    }

    /**
     * Divides by the Euclidean length, so (3, 4) has length 5 and becomes (0.6, 0.8); for a zero
     * vector 0 is divided by 0 and both components become NaN.
     */
    public void normalize() {
        double a = Math.sqrt(points[0] * points[0] + points[1] * points[1]);
        points[0] = (float) (points[0] / a);
        points[1] = (float) (points[1] / a);
    }

    public float getX() {
        return points[0];
    }

    public float getY() {
        return points[1];
    }

    public void setX(float x) {
        points[0] = x;
    }

    public void setY(float y) {
        points[1] = y;
    }

    public float x() { return points[0]; }
    public float y() { return points[1]; }
    public void x(float x) { points[0] = x; }
    public void y(float y) { points[1] = y; }

    public void setXY(float x, float y) {
        points[0] = x;
        points[1] = y;
    }
}
