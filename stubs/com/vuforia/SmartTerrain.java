// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// ground plane tracking.
package com.vuforia;

public class SmartTerrain extends Tracker {
    private static final Type CLASS_TYPE = new Type(4);

    public static Type getClassType() {
        return CLASS_TYPE;
    }

    @Override
    Type getType() {
        return CLASS_TYPE;
    }
}
