/*
 * Stand-in for Mixpanel's analytics client (mixpanel-android, served by no registry reachable
 * here): analytics that sends nothing. One instance per token; every call is accepted and dropped.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();

    private final People people = new People() {
        @Override
        public void identify(String distinctId) {
        }

        @Override
        public void set(String property, Object value) {
        }

        @Override
        public void increment(String property, double value) {
        }
    };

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
    }

    public People getPeople() {
        return people;
    }

    /**
     * Drops the event, as identify, registerSuperProperties, flush and the People calls do too;
     * Mixpanel's client queues such data and sends it to its servers.
     */
    public void track(String eventName, JSONObject properties) {
    }

    public void registerSuperProperties(JSONObject properties) {
    }

    public void flush() {
    }

    public interface People {
        void identify(String distinctId);

        void set(String property, Object value);

        void increment(String property, double value);
    }
}
