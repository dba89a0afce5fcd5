// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// one cloud recognition hit.
package com.vuforia;

public class TargetSearchResult {
    public byte getTrackingRating() {
        return 0;
    }

    public String getUniqueTargetId() {
        return "";
    }

    public String getTargetName() {
        return "";
    }

    public float getTargetSize() {
        return 0;
    }

    public String getMetaData() {
        return "";
    }
}
