/*
 * Handles a "kick out" broadcast by logging the user out at once and showing a confirm dialog
 * whose two choices each start ATMainActivity with a different intent_type_key value, KICK_EXIT or
 * KICK_RE_LOGIN. The logout does not wait for the user to pick a button.
 */
package com.quaveren.ata.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.dialog.ConfirmDialog;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.UserUtils;

public class KickReceiver extends BroadcastReceiver {
    public static final String KICK_OUT_INFO = "kick out";
    public static final int KICK_EXIT = 1010;
    public static final int KICK_RE_LOGIN = 1011;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Only this action is handled; a broadcast with any other action does nothing.
        if (intent.getAction().equals(KICK_OUT_INFO)) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(context);
            confirmDialog.show();
            confirmDialog.setContent(
                    context.getString(R.string.kick_title),
                    context.getString(R.string.kick_info),
                    context.getString(R.string.kick_exit),
                    context.getString(R.string.kick_re_login));
            confirmDialog.setOnKickOutListener(new ConfirmDialog.OnKickOutListener() {
                @Override
                public void exitApp() {
                    Intent intent = new Intent(context, ATMainActivity.class);
                    intent.putExtra("intent_type_key", KICK_EXIT);
                    context.startActivity(intent);
                }

                @Override
                public void reLogin() {
                    Intent intent = new Intent(context, ATMainActivity.class);
                    intent.putExtra("intent_type_key", KICK_RE_LOGIN);
                    context.startActivity(intent);
                }
            });
            // Runs right after the dialog is set up, so the session ends even if neither button is
            // ever pressed.
            UserUtils.logOut(context, null);
            // This is the received broadcast, since the intents built in the callbacks are local
            // to them; removing it stops the sticky kick-out from being delivered again to
            // receivers registered later.
            context.removeStickyBroadcast(intent);
        }
    }
}
