/*
 * Starts an external QR scanner by its SCAN intent action and relays the scanned text back. The
 * host activity calls startScanner, then must forward its own onActivityResult here. That method
 * checks the request code and result, then hands the SCAN_RESULT text to the callback set earlier.
 */
package com.quaveren.ata.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.quaveren.ata.zxing.integration.IntentIntegrator;

/**
 * 扫描二维码: opens a scanner app for IntentIntegrator.REQUEST_CODE and hands the scanned text
 * to the callback.
 */
public class QRScannerHelper {

    public interface OnScannerCallBack {
        void onScannerBack(String result);
    }

    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private static final String EXTRA_RESULT = "SCAN_RESULT";

    private final Activity activity;
    private OnScannerCallBack callBack;

    public QRScannerHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallBack(OnScannerCallBack callBack) {
        this.callBack = callBack;
    }

    public void startScanner() {
        Intent intent = new Intent(ACTION_SCAN);
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            activity.startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // Without an app that handles the scan action, the user sees a toast instead of a
            // crash.
            Toast.makeText(activity, "没有可用的扫码应用", Toast.LENGTH_SHORT).show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, cancelled scans and null data are ignored, so the host
        // can pass every result through.
        if (requestCode != IntentIntegrator.REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String result = data.getStringExtra(EXTRA_RESULT);
        if (result != null && callBack != null) {
            callBack.onScannerBack(result);
        }
    }
}
