// Stand-in for Umeng analytics (com.umeng.analytics, not served): page times and events are kept in memory, never sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
        sEvents.add("resume:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        sEvents.add("pause:" + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        sEvents.add(eventId);
    }

    /** What was recorded, oldest first. */
    public static List<String> getEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }
}
