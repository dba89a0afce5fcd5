/*
 * Routes runtime permissions for SplashActivity's eight permissions, all requested together under
 * request code 1. initPermissionWithCheck either proceeds at once, lets the activity handle a
 * rationale, or asks the system. onRequestPermissionsResult then maps the answer to
 * initPermission, userChooseNeverAsk or userDenied.
 */
package com.quaveren.ata.ui;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {
    private static final String[] PERMISSION_INITPERMISSION = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.BODY_SENSORS", "android.permission.CAMERA", "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.RECORD_AUDIO"};
    private static final int REQUEST_INITPERMISSION = 1;

    private SplashActivityPermissionsDispatcher() {
    }

    /**
     * When any permission warrants a rationale, the activity gets a request object. Its proceed
     * asks the system, and its cancel counts as a denial.
     */
    static void initPermissionWithCheck(SplashActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITPERMISSION)) {
            target.initPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITPERMISSION)) {
            target.tellUserMustAllowReasonOfPermission(new SplashActivityPermissionsDispatcher.InitPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_INITPERMISSION, 1);
        }

    }

    /**
     * A denial for which no rationale is expected any more is treated as the user choosing never
     * to be asked again.
     */
    static void onRequestPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.initPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITPERMISSION)) {
                    target.userChooseNeverAsk();
                } else {
                    target.userDenied();
                }
            default:
        }
    }

    /**
     * Holds the activity weakly, so a pending request does not keep it alive. If the activity has
     * been collected, proceed and cancel do nothing.
     */
    private static final class InitPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<SplashActivity> weakTarget;

        private InitPermissionPermissionRequest(SplashActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            SplashActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, SplashActivityPermissionsDispatcher.PERMISSION_INITPERMISSION, 1);
            }

        }

        @Override
        public void cancel() {
            SplashActivity target = this.weakTarget.get();
            if (target != null) {
                target.userDenied();
            }

        }
    }
}
