// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// image targets and cloud recognition; it has no target finder here.
package com.vuforia;

public class ObjectTracker extends Tracker {
    private static final Type CLASS_TYPE = new Type(3);

    public static Type getClassType() {
        return CLASS_TYPE;
    }

    @Override
    Type getType() {
        return CLASS_TYPE;
    }

    public TargetFinder getTargetFinder() {
        return null;
    }
}
