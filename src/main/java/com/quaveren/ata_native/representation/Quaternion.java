/*
 * Gives the orientation providers a quaternion type with the same components and math as
 * ATAQuaternion.
 */
package com.quaveren.ata_native.representation;

import com.quaveren.ata_native.base.ATAQuaternion;

/**
 * The orientation providers' quaternion (x, y, z, w), identity when new; the math is
 * ATAQuaternion's.
 */
public class Quaternion extends ATAQuaternion {

    public Quaternion() {
        super();
    }

    public Quaternion(float x, float y, float z, float w) {
        super(x, y, z, w);
    }
}
