/*
 * Drives the READ_CONTACTS request for AddFriendFromContactActivity: it checks the permission,
 * shows the rationale or asks the system, and passes the outcome to the activity's callbacks.
 * obtainReadContactsWithCheck starts the flow, and onRequestPermissionsResult must receive the
 * activity's results to complete it.
 */
package com.quaveren.ata.ui.classification;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AddFriendFromContactActivityPermissionsDispatcher {
  private static final String[] PERMISSION_OBTAINREADCONTACTS = new String[] {"android.permission.READ_CONTACTS"};

  private static final int REQUEST_OBTAINREADCONTACTS = 0;

  private AddFriendFromContactActivityPermissionsDispatcher() {
  }

  /**
   * There are three outcomes. If the permission is already granted, contacts load now. If a
   * rationale is wanted, a request object goes to showWhy, whose proceed asks the system.
   * Otherwise the system dialog is shown directly with request code 0.
   */
  static void obtainReadContactsWithCheck(AddFriendFromContactActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OBTAINREADCONTACTS)) {
      target.obtainReadContacts();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OBTAINREADCONTACTS)) {
        target.showWhy(new ObtainReadContactsPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_OBTAINREADCONTACTS, REQUEST_OBTAINREADCONTACTS);
      }
    }
  }

  static void onRequestPermissionsResult(AddFriendFromContactActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OBTAINREADCONTACTS:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.obtainReadContacts();
        } else {
          // After a refusal, a false rationale flag means the user chose not to be asked again, so
          // the settings hint is shown instead of the plain denial toast.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OBTAINREADCONTACTS)) {
            target.onNeverAskAgainToast();
          } else {
            target.onPermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class ObtainReadContactsPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale request does not keep a finished activity alive; proceed
     * and cancel do nothing once it has been collected.
     */
    private final WeakReference<AddFriendFromContactActivity> weakTarget;

    private ObtainReadContactsPermissionRequest(AddFriendFromContactActivity target) {
      this.weakTarget = new WeakReference<AddFriendFromContactActivity>(target);
    }

    @Override
    public void proceed() {
      AddFriendFromContactActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_OBTAINREADCONTACTS, REQUEST_OBTAINREADCONTACTS);
    }

    @Override
    public void cancel() {
      AddFriendFromContactActivity target = weakTarget.get();
      if (target == null) return;
      target.onPermissionDenied();
    }
  }
}
