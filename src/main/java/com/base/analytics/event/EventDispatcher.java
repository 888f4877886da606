package com.base.analytics.event;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.base.analytics.config.ConfigBuilder;
import com.base.analytics.session.SessionHeaders;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores each event in a preferences file until the log URL accepts it. An event is a JSON object
 * of the global params, "event" (its name), "time" (milliseconds) and its own params. Uploads run
 * one at a time on a background thread, after initialize, after each event and on resume and
 * pause: all stored events go as one JSON array in a POST with the SessionHeaders, and a 2xx
 * answer removes them; otherwise they stay for the next upload.
 */
public final class EventDispatcher {
    private static final String TAG = "EventDispatcher";
    private static final String PREFS_NAME = "base_analytics_events";
    private static final String KEY_EVENTS = "events";

    private static final ExecutorService uploader = Executors.newSingleThreadExecutor();
    private static final Map<String, Object> globalParams = new HashMap<>();
    private static Context context;
    private static ConfigBuilder config;

    public static void initialize(Application application, ConfigBuilder builder) {
        context = application;
        config = builder;
        upload();
    }

    public static void onResume() {
        upload();
    }

    public static void onPause() {
        upload();
    }

    public static synchronized void setParam(String name, Object value) {
        globalParams.put(name, value);
    }

    /**
     * Throws IllegalStateException before initialize.
     */
    public static void sendEvent(String name, Map<String, Object> params) throws JSONException {
        if (context == null) {
            throw new IllegalStateException("EventDispatcher is not initialized");
        }
        JSONObject event;
        synchronized (EventDispatcher.class) {
            event = new JSONObject(globalParams);
        }
        event.put("event", name);
        event.put("time", System.currentTimeMillis());
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                event.put(entry.getKey(), entry.getValue());
            }
        }
        synchronized (EventDispatcher.class) {
            JSONArray events = readEvents();
            events.put(event);
            prefs().edit().putString(KEY_EVENTS, events.toString()).commit();
        }
        upload();
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static JSONArray readEvents() throws JSONException {
        return new JSONArray(prefs().getString(KEY_EVENTS, "[]"));
    }

    private static void upload() {
        uploader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray events;
                    synchronized (EventDispatcher.class) {
                        events = readEvents();
                    }
                    if (events.length() == 0) {
                        return;
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(config.getLogUrl()).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    for (Map.Entry<String, String> header : SessionHeaders.getInstance().getHeaders().entrySet()) {
                        if (header.getValue() != null) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    int code;
                    try {
                        OutputStream out = connection.getOutputStream();
                        try {
                            out.write(events.toString().getBytes("UTF-8"));
                        } finally {
                            out.close();
                        }
                        code = connection.getResponseCode();
                    } finally {
                        connection.disconnect();
                    }
                    if (code / 100 != 2) {
                        Log.w(TAG, "upload answered " + code);
                        return;
                    }
                    // Events stored while this upload ran come after the sent ones and stay.
                    synchronized (EventDispatcher.class) {
                        JSONArray stored = readEvents();
                        JSONArray rest = new JSONArray();
                        for (int i = events.length(); i < stored.length(); i++) {
                            rest.put(stored.get(i));
                        }
                        prefs().edit().putString(KEY_EVENTS, rest.toString()).commit();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "upload failed", e);
                }
            }
        });
    }
}
