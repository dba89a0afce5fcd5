/*
 * Launches an external QR scanner with startActivityForResult, then pulls the decoded text back
 * out in the caller's onActivityResult. The two methods are tied only by REQUEST_CODE.
 */
package com.quaveren.ata.zxing.integration;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Starts a QR code scan through the barcode scanner's SCAN intent and reads the scanned text from
 * its result.
 */
public class IntentIntegrator {

    /**
     * Request code that parseActivityResult matches, so results of the host activity's other
     * requests are ignored.
     */
    public static final int REQUEST_CODE = 0x0000c0de;

    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    private static final String SCAN_RESULT = "SCAN_RESULT";

    private final Activity activity;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return false when no scanner is there to answer the intent
     */
    public boolean initiateScan() {
        Intent intent = new Intent(SCAN_ACTION);
        // Limits the scanner to QR codes.
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
            return true;
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed activity handles the SCAN action; in that case nothing was
            // started.
            return false;
        }
    }

    /**
     * The scanned text, or null when the result is not a finished scan.
     */
    public static String parseActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled scan, another request or a missing intent all give null, as does an intent
        // lacking the text extra.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && intent != null) {
            return intent.getStringExtra(SCAN_RESULT);
        }
        return null;
    }
}
