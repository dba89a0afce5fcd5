// Stand-in for Umeng push (com.umeng.message, not served): no push service is reached; register answers with a
// device token made on the device (kept in SharedPreferences); an alias is accepted at once.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;
import java.util.UUID;

public class PushAgent {
    private static PushAgent sInstance;

    private final Context mContext;
    private boolean mNotificationOnForeground = true;
    private Class<? extends UmengMessageService> mPushIntentServiceClass;

    private PushAgent(Context context) {
        mContext = context;
    }

    /** One agent per application. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app) sInstance = new PushAgent(app);
        return sInstance;
    }

    public void setNotificaitonOnForeground(boolean show) {
        mNotificationOnForeground = show;
    }

    /**
     * Only stored, and nothing reads it, so unlike Umeng push no message ever reaches the
     * UmengMessageService subclass.
     */
    public void setPushIntentServiceClass(Class<? extends UmengMessageService> clazz) {
        mPushIntentServiceClass = clazz;
    }

    public void register(final IUmengRegisterCallback callback) {
        final String token = getRegistrationId();
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(token));
    }

    /** The device token, made once from a random UUID. */
    private String getRegistrationId() {
        SharedPreferences sp = mContext.getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", null);
        if (token == null) {
            // Two UUIDs give 64 hex digits once the dashes go; the first 44 are kept, upper-cased,
            // and reused on later launches.
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "")
                    .substring(0, 44).toUpperCase(Locale.ROOT);
            sp.edit().putString("device_token", token).apply();
        }
        return token;
    }

    public void onAppStart() {
    }

    public void addAlias(final String alias, final String type, final UTrack.ICallBack callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMessage(true, "alias " + type + "=" + alias));
    }
}
