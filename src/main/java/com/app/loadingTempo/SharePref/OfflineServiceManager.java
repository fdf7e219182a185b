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

    public void saveServices(Context context, List<OfflineServiceHelper> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(OFFLINE_PREFS_NAME, 0);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(OFFLINE_SERVICE, jsonFavorites);

        editor.commit();
    }

    public void addServices(Context context, OfflineServiceHelper product) {
        List<OfflineServiceHelper> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<OfflineServiceHelper>();
        favorites.add(product);
        saveServices(context, favorites);
    }

    public void removeService(Context context, OfflineServiceHelper product) {
        ArrayList<OfflineServiceHelper> favorites = getFavorites(context);
        if (favorites != null) {
            favorites.remove(product);
            saveServices(context, favorites);
        }
    }

    public void updateServices(Context context, OfflineServiceHelper product,int position) {
        ArrayList<OfflineServiceHelper> favorites = getFavorites(context);
        if (favorites != null) {
            favorites.set(position,product);
            saveServices(context, favorites);
        }
    }

    public ArrayList<OfflineServiceHelper> getFavorites(Context context) {
        SharedPreferences settings;
        List<OfflineServiceHelper> favorites = null;

        settings = context.getSharedPreferences(OFFLINE_PREFS_NAME, 0);

        if (settings.contains(OFFLINE_SERVICE)) {
            String jsonFavorites = settings.getString(OFFLINE_SERVICE, null);
            Gson gson = new Gson();
            OfflineServiceHelper[] favoriteItems = gson.fromJson(jsonFavorites, OfflineServiceHelper[].class);

            favorites = Arrays.asList(favoriteItems);
            favorites = new ArrayList<OfflineServiceHelper>(favorites);
        }
        return (ArrayList<OfflineServiceHelper>) favorites;
    }

    public void clearFavorites(Context context) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(OFFLINE_PREFS_NAME, 0);
        editor = settings.edit();
        editor.clear();
        editor.commit();

    }
}
