/*
 * Receives each push message and acts on it in two ways. First it posts an EventBus event chosen
 * by extra.act, so subscribed screens can update at once. Then, when the message has a body, it
 * builds a notification. The whole extra JSON travels to the opened activity inside a
 * PushMessageItem, so a tap sees the same data the event used.
 */
package com.quaveren.ata.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.quaveren.ata.R;
import com.quaveren.ata.event.EventNotificationReceived;
import com.quaveren.ata.event.EventReceivePlane;
import com.quaveren.ata.event.EventSystemInfo;
import com.quaveren.ata.module.bean.AnnounceListBean;
import com.quaveren.ata.module.bean.PushMessageItem;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.umeng.message.UmengMessageService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友盟推送消息: tells the open screens about the message (a received plane, a system notice, a
 * scene's new announcement: its scene_id and the announcement row under "notify") and
 * shows a notification that opens ATMainActivity with intent_type_key 1000 and the message's
 * extra ("act" ...) as "Umeng_Push".
 * <p>
 * The message is the intent's "body" extra: {"body":{"title":..,"text":..},"extra":{"act":..}}.
 */
public class ATPushMessageServer extends UmengMessageService {

    /**
     * Channel id for API 26 and later. Creating a channel that already exists adds nothing new, so
     * every notification may call createNotificationChannel.
     */
    private static final String CHANNEL_ID = "ata_push";

    @Override
    public void onMessage(Context context, Intent intent) {
        String message = intent.getStringExtra("body");
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject msg = new JSONObject(message);
            JSONObject body = msg.optJSONObject("body");
            JSONObject extra = msg.optJSONObject("extra");
            // With no extra, optString returns an empty act, so no event is posted and the
            // notification carries {} as its extra.
            if (extra == null) {
                extra = new JSONObject();
            }
            String act = extra.optString("act");
            // A new plane and a reply both post the same event, carrying only fmsg_id.
            if (act.equals("receive_fmessage") || act.equals("receive_fmessage_reply")) {
                EventBus.getDefault().post(new EventReceivePlane(extra.optString("fmsg_id")));
            } else if (act.equals("sys_notify")) {
                EventBus.getDefault().post(new EventSystemInfo());
            } else if (act.equals("scene_notify")) {
                // notify is a JSON string, parsed as one announcement row using the adapter
                // registered for String.class. When notify is missing, optString gives an empty
                // string, Gson returns null for it, and the event carries a null row.
                EventBus.getDefault().post(new EventNotificationReceived(extra.optString("scene_id"),
                        new GsonBuilder().registerTypeAdapter(String.class, new AnnounceListBean.StringConverter()).create()
                                .fromJson(extra.optString("notify"), AnnounceListBean.DataBean.ListBean.class)));
            }
            if (body != null) {
                showNotification(context, body.optString("title"), body.optString("text"), extra.toString());
            }
        } catch (JSONException e) {
            // Only the first JSONObject parse can throw JSONException here, so reaching this point
            // means no event was posted and no notification was shown.
            e.printStackTrace();
        }
    }

    private void showNotification(Context context, String title, String text, String msgExtra) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PushMessageItem item = new PushMessageItem();
        item.setMsgExtra(msgExtra);
        Intent open = new Intent(context, ATMainActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open.putExtra("intent_type_key", 1000);
        open.putExtra("Umeng_Push", item);
        // Takes the lower 31 bits of the time in milliseconds as a non-negative int. It serves as
        // both request code and notification id, so one message does not replace another; two
        // messages in the same millisecond would share an id.
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        // FLAG_UPDATE_CURRENT swaps in the new extras when the request code matches an existing
        // one. FLAG_IMMUTABLE stops other apps from filling in the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        Notification notification = builder
                .setSmallIcon(R.drawable.login_logo)
                .setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        manager.notify(id, notification);
    }
}
