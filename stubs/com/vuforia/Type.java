// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// a tracker class type; two types match when they are the same kind.
package com.vuforia;

public class Type {
    private final int mId;

    Type(int id) {
        mId = id;
    }

    public boolean isOfType(Type type) {
        return type != null && type.mId == mId;
    }
}
