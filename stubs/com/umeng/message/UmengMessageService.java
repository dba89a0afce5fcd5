// Stand-in for Umeng push (com.umeng.message, not served): base of the service a push message is handed to
// (PushAgent.setPushIntentServiceClass); the message JSON is the intent's "body" extra.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengMessageService extends IntentService {
    public UmengMessageService() {
        super("UmengMessageService");
    }

    public abstract void onMessage(Context context, Intent intent);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) onMessage(this, intent);
    }
}
