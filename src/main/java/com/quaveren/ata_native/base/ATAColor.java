/*
 * Holds a color as four float components in red, green, blue, alpha order. It can be built from
 * explicit floats, from a copy of another color, or from a packed Android color int whose 0–255
 * channels are divided by 255. toColor packs the floats back into an int, so colors can round-trip
 * between int and float.
 */
package com.quaveren.ata_native.base;

import android.graphics.Color;

public class ATAColor {
    protected float[] mValues = new float[4];

    /**
     * The default is opaque black: all three color channels are zero and alpha is one.
     */
    ATAColor() {
        mValues[0] = 0;
        mValues[1] = 0;
        mValues[2] = 0;
        mValues[3] = 1;
    }

    ATAColor(float r, float g, float b, float a) {
        mValues[0] = r;
        mValues[1] = g;
        mValues[2] = b;
        mValues[3] = a;
    }

    ATAColor(int color) {
        mValues[0] = (Color.red(color)) / 255.0f;
        mValues[1] = (Color.green(color)) / 255.0f;
        mValues[2] = (Color.blue(color)) / 255.0f;
        mValues[3] = (Color.alpha(color)) / 255.0f;
    }

    ATAColor(ATAColor color) {
        mValues[0] = color.mValues[0];
        mValues[1] = color.mValues[1];
        mValues[2] = color.mValues[2];
        mValues[3] = color.mValues[3];
    }

    public float red() { return mValues[0]; }
    public float green() { return mValues[1]; }
    public float blue() { return mValues[2]; }
    public float alpha() { return mValues[3]; }

    public void red(float red) { mValues[0] = red; }
    public void green(float green) { mValues[1] = green; }
    public void blue(float blue) { mValues[2] = blue; }
    public void alpha(float alpha) { mValues[3] = alpha; }

    public int toColor() {
        // Each float is multiplied by 255 and truncated, not rounded, so 0.5 gives 127, which the
        // int constructor turns back into about 0.498.
        return Color.argb((int)(mValues[3] * 255), (int)(mValues[0]*255), (int)(mValues[1]*255), (int)(mValues[2]*255));
    }
}
