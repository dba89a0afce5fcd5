/*
 * Carries a numeric step code alongside the message of a failed Vuforia lifecycle step, so callers
 * can branch on getCode.
 */
package com.quaveren.ata_native.media.vuforia;

/**
 * A failed Vuforia lifecycle step: code names the step (0 init, 1 init twice, 2 trackers init,
 * 3 tracker data load, 4 data unload, 5 trackers deinit, 6 camera start) and string says why.
 */
public class VuforiaException extends Exception {
    private final int mCode;
    private final String mString;

    public VuforiaException(int code, String description) {
        super(description);
        mCode = code;
        // Kept separately, although getMessage returns the same text from the super call.
        mString = description;
    }

    public int getCode() {
        return mCode;
    }

    public String getString() {
        return mString;
    }
}
