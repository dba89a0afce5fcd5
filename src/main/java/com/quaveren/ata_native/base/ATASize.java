/*
 * Holds a float width and height that only the constructor sets, with truncating int accessors, a
 * copying clone and an exact comparison.
 */
package com.quaveren.ata_native.base;

public class ATASize {
    private float mWidth = 0.0f;
    private float mHeight = 0.0f;

    public ATASize(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public float width() { return mWidth; }
    public float height() { return mHeight; }

    public int intWidth() { return (int)mWidth; }
    public int intHeight() {return (int)mHeight; }

    @Override
    public ATASize clone() {
        return new ATASize(mWidth, mHeight);
    }

    public Boolean equal(ATASize other) {
        // Compares with ==, so sizes that differ only by float rounding count as unequal.
        return (mWidth ==other.mWidth) && (mHeight==other.mHeight);
    }
}
