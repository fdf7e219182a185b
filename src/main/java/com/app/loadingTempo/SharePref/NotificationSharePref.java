/*
 * Stores a list of NotificationHelper objects as one Gson JSON string in the
 * "notification_manager" preferences file. Add and remove each read the whole list through
 * getNotifications, change that copy in memory and write all of it back through saveNotifications,
 * so every change rewrites the stored string. A missing key makes getNotifications return null,
 * which add treats as an empty list and remove treats as nothing to do.
 */
package com.app.loadingTempo.SharePref;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.loadingTempo.Model.NotificationHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationSharePref {
    public static final String PREFS_NAME = "notification_manager";
    public static final String NOTIFICATIONS = "stage";

    /**
     * Serializes the whole list and writes it with commit, which blocks until done, replacing
     * whatever was stored under the key.
     */
    public void saveNotifications(Context context, List<NotificationHelper> notifications) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, 0);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonNotifications = gson.toJson(notifications);

        editor.putString(NOTIFICATIONS, jsonNotifications);

        editor.commit();
    }

    public void addNotification(Context context, NotificationHelper notification) {
        List<NotificationHelper> notifications = getNotifications(context);
        if (notifications == null)
            notifications = new ArrayList<NotificationHelper>();
        notifications.add(notification);
        saveNotifications(context, notifications);
    }

    public void removeNotification(Context context, NotificationHelper notification) {
        // Each element here is a fresh deserialized instance, so the passed object can only match
        // one if NotificationHelper's equals compares contents.
        ArrayList<NotificationHelper> notifications = getNotifications(context);
        if (notifications != null) {
            notifications.remove(notification);
            saveNotifications(context, notifications);
        }
    }

    public ArrayList<NotificationHelper> getNotifications(Context context) {
        SharedPreferences settings;
        List<NotificationHelper> notifications = null;

        settings = context.getSharedPreferences(PREFS_NAME, 0);

        if (settings.contains(NOTIFICATIONS)) {
            String jsonNotifications = settings.getString(NOTIFICATIONS, null);
            Gson gson = new Gson();
            NotificationHelper[] notificationItems = gson.fromJson(jsonNotifications, NotificationHelper[].class);

            // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList to let
            // callers add and remove.
            notifications = Arrays.asList(notificationItems);
            notifications = new ArrayList<NotificationHelper>(notifications);
        }
        return (ArrayList<NotificationHelper>) notifications;
    }

    public void clearNotifications(Context context) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, 0);
        editor = settings.edit();

        // clear empties the whole preferences file, not only the notifications key.
        editor.clear();

        editor.commit();

    }
}
