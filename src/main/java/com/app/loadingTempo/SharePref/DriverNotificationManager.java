/*
 * Keeps a rolling list of up to ten notification strings in private SharedPreferences, stored as
 * one Gson-encoded JSON array under a single key. Reads decode the whole array into a mutable
 * ArrayList, and every write re-encodes and commits the whole list. addNotification loads the
 * list, drops the oldest entry when full, appends and saves; removeNotification and
 * clearNotifications work on the same file.
 */
package com.app.loadingTempo.SharePref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriverNotificationManager {
    public static final String PREFS_NAME = "driver_notification_manager";
    public static final String NOTIFICATIONS = "notification";

    public DriverNotificationManager() {
        super();
    }

    public void saveDriverNotification(Context context, List<String> notifications) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonNotifications = gson.toJson(notifications);

        editor.putString(NOTIFICATIONS, jsonNotifications);

        editor.commit();
    }

    public void addNotification(Context context, String notification) {
        List<String> notifications = getNotifications(context);
        // A null result means nothing has been saved yet or the file was cleared.
        if (notifications == null)
            notifications = new ArrayList<>();
        // Only exactly ten triggers trimming: with 10 stored, the first entry is removed (9 left),
        // then appending brings it back to 10.
        if(notifications.size() == 10) {
            removeNotification(context,notifications.get(0));
            // Reload because removeNotification saved its own copy; the local list still holds the
            // removed entry.
            notifications = getNotifications(context);
        }
        notifications.add(notification);
        saveDriverNotification(context, notifications);
    }

    public void removeNotification(Context context, String notification) {
        ArrayList<String> notifications = getNotifications(context);
        if (notifications != null) {
            // Removes only the first equal string, so later duplicates stay.
            notifications.remove(notification);
            saveDriverNotification(context, notifications);
        }
    }

    public ArrayList<String> getNotifications(Context context) {
        SharedPreferences settings;
        List<String> notifications;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        // Returns null rather than an empty list when the key is absent.
        if (settings.contains(NOTIFICATIONS)) {
            String jsonNotifications = settings.getString(NOTIFICATIONS, null);
            Gson gson = new Gson();
            String[] notificationItems = gson.fromJson(jsonNotifications,
                    String[].class);

            notifications = Arrays.asList(notificationItems);
            // Copied because Arrays.asList is fixed-size, and callers add to and remove from the
            // result.
            notifications = new ArrayList<>(notifications);
        } else
            return null;

        return (ArrayList<String>) notifications;
    }
    public void clearNotifications(Context context){
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // Wipes every key in this preferences file, not just the notification list.
        editor.clear();
        editor.commit();
    }
}
