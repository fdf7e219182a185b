/*
 * Stand-in for Mixpanel's analytics client (mixpanel-android, served by no registry reachable
 * here). Analytics that sends nothing: it keeps the distinct id, super properties, people
 * properties and tracked events in memory only, and flush() drops the queue.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();

    private final List<String> events = new ArrayList<>();
    private final JSONObject superProperties = new JSONObject();
    private final PeopleImpl people = new PeopleImpl();
    private String distinctId;

    private MixpanelAPI() {
    }

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI instance = INSTANCES.get(token);
        if (instance == null) {
            instance = new MixpanelAPI();
            INSTANCES.put(token, instance);
        }
        return instance;
    }

    public void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public People getPeople() {
        return people;
    }

    public void track(String eventName, JSONObject properties) {
        events.add(eventName);
    }

    public void registerSuperProperties(JSONObject properties) {
        try {
            for (java.util.Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                superProperties.put(key, properties.get(key));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void flush() {
        events.clear();
    }

    public interface People {
        void identify(String distinctId);

        void set(String property, Object value);

        void increment(String property, double value);
    }

    private static class PeopleImpl implements People {
        private final Map<String, Object> properties = new HashMap<>();
        private String distinctId;

        @Override
        public void identify(String distinctId) {
            this.distinctId = distinctId;
        }

        @Override
        public void set(String property, Object value) {
            properties.put(property, value);
        }

        @Override
        public void increment(String property, double value) {
            Object current = properties.get(property);
            properties.put(property, (current instanceof Double ? (Double) current : 0d) + value);
        }
    }
}
