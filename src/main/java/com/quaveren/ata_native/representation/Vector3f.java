/*
 * Gives the orientation providers a three-float vector type with the same components and math as
 * ATAVector3.
 */
package com.quaveren.ata_native.representation;

import com.quaveren.ata_native.base.ATAVector3;

/**
 * The orientation providers' three-float vector (x, y, z); zero when new.
 */
public class Vector3f extends ATAVector3 {

    public Vector3f() {
        super();
    }

    public Vector3f(float x, float y, float z) {
        super(x, y, z);
    }
}
