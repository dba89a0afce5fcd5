// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// no tracker ever starts here.
package com.vuforia;

public abstract class Tracker {
    abstract Type getType();

    public boolean start() {
        return false;
    }

    public boolean stop() {
        return false;
    }

    public boolean isOfType(Type type) {
        return getType().isOfType(type);
    }
}
