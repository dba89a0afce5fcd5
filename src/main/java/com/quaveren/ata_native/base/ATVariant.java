/*
 * Boxes one value of a fixed kind together with an ATAVariantType tag. Instances are made only
 * through the static valueWith factories, which call private constructors. Primitives are
 * autoboxed into mBoxValue, while vector, quaternion and color inputs are wrapped in new objects.
 * Each typed accessor checks the tag first and returns the stored value on a match, or false, zero
 * or null otherwise, so reading with the wrong accessor does not throw.
 */
package com.quaveren.ata_native.base;

public class ATVariant {
    /**
     * Holds either a boxed primitive or a component object, and its runtime class matches the tag
     * that the same constructor sets.
     */
    private Object mBoxValue = null;
    private ATAVariantType mValueType;


    private ATVariant(boolean v) {
        mBoxValue = v;
        mValueType = ATAVariantType.kATAVariantBoolean;
    }

    private ATVariant(int i) {
        mBoxValue = i;
        mValueType = ATAVariantType.kATAVariantInt32;
    }

    private ATVariant(long l) {
        mBoxValue = l;
        mValueType = ATAVariantType.kATAVariantInt64;
    }

    private ATVariant(float f) {
        mBoxValue = f;
        mValueType = ATAVariantType.kATAVariantFloat;
    }

    private ATVariant(double d) {
        mBoxValue = d;
        mValueType = ATAVariantType.kATAVariantDouble;
    }

    private ATVariant(float x, float y) {
        mBoxValue = new ATAVector2(x, y);
        mValueType = ATAVariantType.kATAVariantVec2;
    }

    private ATVariant(float x, float y, float z) {
        mBoxValue = new ATAVector3(x, y, z);
        mValueType = ATAVariantType.kATAVariantVec3;
    }

    /**
     * Shared by the three four-float kinds, with the type argument choosing which object is built.
     * Any other type sets neither field, leaving both the tag and the value null; the factories
     * pass only these three.
     */
    private ATVariant(float x, float y, float z, float w, ATAVariantType type) {
        if (type == ATAVariantType.kATAVariantQuaternion) {
            mBoxValue = new ATAQuaternion(x,y,z,w);
            mValueType = ATAVariantType.kATAVariantQuaternion;
        }else if (type == ATAVariantType.kATAVariantVec4) {
            mBoxValue = new ATAVector4(x,y,z,w);
            mValueType = ATAVariantType.kATAVariantVec4;
        }else if (type == ATAVariantType.kATAVariantColor) {
            mBoxValue = new ATAColor(x,y,z,w);
            mValueType = ATAVariantType.kATAVariantColor;
        }
    }


    public ATAVariantType valueType() { return mValueType; }


    public boolean boolValue() {
        // The cast unboxes the stored Boolean, and the tag check first confirms that the boolean
        // constructor filled the box, so the cast cannot meet another class.
        return mValueType == ATAVariantType.kATAVariantBoolean ? ((boolean) mBoxValue) : false;
    }

    public int intValue() {
        return mValueType == ATAVariantType.kATAVariantInt32 ? ((int) mBoxValue) : 0;
    }
    public long longValue() {
        // Only an Int64 tag matches here, so a value stored through valueWithInt reads as 0 rather
        // than being widened.
        return mValueType == ATAVariantType.kATAVariantInt64 ? ((long) mBoxValue) : 0;
    }

    public float floatValue() {
        return mValueType == ATAVariantType.kATAVariantFloat ? ((float) mBoxValue) : 0.0f;
    }

    public double doubleValue() {
        return mValueType == ATAVariantType.kATAVariantDouble ? ((double) mBoxValue) : 0;
    }

    public ATAVector2 vector2Value() {
        // Returns the stored vector object itself, so mutating it changes the value this variant
        // holds.
        return mValueType == ATAVariantType.kATAVariantVec2 ? ((ATAVector2) mBoxValue) : null;
    }


    public ATAVector3 vector3Value() {
        return mValueType == ATAVariantType.kATAVariantVec3 ? ((ATAVector3) mBoxValue) : null;
    }


    public ATAVector4 vector4Value() {
        return mValueType == ATAVariantType.kATAVariantVec4 ? ((ATAVector4) mBoxValue) : null;
    }

    public ATAQuaternion quaternionValue() {
        return mValueType == ATAVariantType.kATAVariantQuaternion ? ((ATAQuaternion) mBoxValue) : null;
    }

    public ATAColor colorValue() {
        return mValueType == ATAVariantType.kATAVariantColor ? ((ATAColor) mBoxValue) : null;
    }

    public static ATVariant valueWithBool(boolean v) { return new ATVariant(v); }
    public static ATVariant valueWithFloat(float f) { return new ATVariant(f);}
    public static ATVariant valueWithInt(int i) { return new ATVariant(i);}
    public static ATVariant valueWithLong(long l) { return new ATVariant(l);}
    public static ATVariant valueWithDouble(double d) { return new ATVariant(d);}
    public static ATVariant valueWithVector2(float x, float y) { return new ATVariant(x, y); }

    public static ATVariant valueWithVector3(float x, float y, float z) { return new ATVariant(x, y, z); }

    /**
     * Vec4, quaternion and color share the four-float constructor and differ only in the tag they
     * pass.
     */
    public static ATVariant valueWithVector4(float x, float y, float z, float w) { return new ATVariant(x,y,z,w, ATAVariantType.kATAVariantVec4); }

    public static ATVariant valueWithQuaternion(float x, float y, float z, float w) { return new ATVariant(x,y,z,w, ATAVariantType.kATAVariantQuaternion); }

    /**
     * The components are stored as the given floats, not 0–255 ints; ATAColor.toColor later scales
     * them by 255.
     */
    public static ATVariant valueWithColor(float r, float g, float b, float a) { return new ATVariant(r,g,b,a, ATAVariantType.kATAVariantColor); }
}
