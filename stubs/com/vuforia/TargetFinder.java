// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// cloud recognition; never initialised here.
package com.vuforia;

public class TargetFinder {
    public static final int INIT_DEFAULT = 0;
    public static final int UPDATE_NO_MATCH = 0;

    public int getInitState() {
        return INIT_DEFAULT;
    }

    public boolean startInit(String accessKey, String secretKey) {
        return false;
    }

    public boolean startRecognition() {
        return false;
    }

    public boolean stop() {
        return false;
    }

    public void clearTrackables() {
    }

    public boolean deinit() {
        return false;
    }

    public int updateSearchResults() {
        return UPDATE_NO_MATCH;
    }

    public int getResultCount() {
        return 0;
    }

    public TargetSearchResult getResult(int index) {
        return null;
    }

    public Trackable enableTracking(TargetSearchResult result) {
        return null;
    }
}
