/*
 * Keeps a queue of OfflineServiceHelper records as a single Gson JSON array in the
 * "service_manager" preferences file. Every mutator reads the full list with getServices, edits
 * that copy and writes it back with saveServices. getServices returns null until something has
 * been saved. ConnectivityChangeReceiver reads this list to decide whether the upload service
 * should run or stop.
 */
package com.app.loadingTempo.SharePref;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.loadingTempo.Model.OfflineServiceHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OfflineServiceManager {
    public static final String OFFLINE_PREFS_NAME = "service_manager";
    public static final String OFFLINE_SERVICE = "service";

    /**
     * commit blocks until the JSON string is written, replacing the previous list.
     */
    public void saveServices(Context context, List<OfflineServiceHelper> services) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(OFFLINE_PREFS_NAME, 0);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonServices = gson.toJson(services);

        editor.putString(OFFLINE_SERVICE, jsonServices);

        editor.commit();
    }

    public void addServices(Context context, OfflineServiceHelper service) {
        List<OfflineServiceHelper> services = getServices(context);
        // A null result means nothing was saved yet, so an empty list is started and the first add
        // creates the key.
        if (services == null)
            services = new ArrayList<OfflineServiceHelper>();
        services.add(service);
        saveServices(context, services);
    }

    public void removeService(Context context, OfflineServiceHelper service) {
        ArrayList<OfflineServiceHelper> services = getServices(context);
        if (services != null) {
            services.remove(service);
            saveServices(context, services);
        }
    }

    /**
     * position indexes the stored order; set throws IndexOutOfBoundsException unless 0 <= position
     * < size, and a null list, meaning nothing has been saved, leaves storage untouched.
     */
    public void updateServices(Context context, OfflineServiceHelper service,int position) {
        ArrayList<OfflineServiceHelper> services = getServices(context);
        if (services != null) {
            services.set(position,service);
            saveServices(context, services);
        }
    }

    public ArrayList<OfflineServiceHelper> getServices(Context context) {
        SharedPreferences settings;
        List<OfflineServiceHelper> services = null;

        settings = context.getSharedPreferences(OFFLINE_PREFS_NAME, 0);

        if (settings.contains(OFFLINE_SERVICE)) {
            String jsonServices = settings.getString(OFFLINE_SERVICE, null);
            Gson gson = new Gson();
            OfflineServiceHelper[] serviceItems = gson.fromJson(jsonServices, OfflineServiceHelper[].class);

            // The fixed-size Arrays.asList view is copied into an ArrayList so add, remove and set
            // work on the result.
            services = Arrays.asList(serviceItems);
            services = new ArrayList<OfflineServiceHelper>(services);
        }
        return (ArrayList<OfflineServiceHelper>) services;
    }

    public void clearServices(Context context) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(OFFLINE_PREFS_NAME, 0);
        editor = settings.edit();
        // clear wipes every key in this preferences file, not only the service list.
        editor.clear();
        editor.commit();

    }
}
