package com.cyrolor.morelyticssdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app maker's analytics SDK, which can't be had here. It gives the install a
 * device id (kept in the "MORELYTICS" preferences) and each start a session id, tells the listener,
 * and keeps the events and preferences it is given in memory instead of sending them.
 */
public final class Morelytics {

    public interface Listener {
        void onDeviceIdUpdated(String deviceId);

        void onSessionIdUpdated(String sessionId);
    }

    private static String deviceId;
    private static String sessionId;
    private static final Map<String, Object> preferences = new HashMap<>();
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private Morelytics() {}

    public static void init(Context context, String apiKey, Listener listener) {
        SharedPreferences prefs = context.getSharedPreferences("MORELYTICS", Context.MODE_PRIVATE);
        deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        sessionId = UUID.randomUUID().toString();
        listener.onDeviceIdUpdated(deviceId);
        listener.onSessionIdUpdated(sessionId);
    }

    public static String getDeviceId() { return deviceId; }

    public static String getSessionId() { return sessionId; }

    public static synchronized void savePreferences(Map<String, ?> values) { preferences.putAll(values); }

    public static void trackEvent(String name, Map<String, String> values) { events.add(name + " " + values); }
}
