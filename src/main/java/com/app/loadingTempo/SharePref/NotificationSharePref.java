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
    public static final String FAVORITES = "stage";

    public void saveFavorites(Context context, List<NotificationHelper> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, 0);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(FAVORITES, jsonFavorites);

        editor.commit();
    }

    public void addFavorite(Context context, NotificationHelper product) {
        List<NotificationHelper> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<NotificationHelper>();
        favorites.add(product);
        saveFavorites(context, favorites);
    }

    public void removeFavorite(Context context, NotificationHelper product) {
        ArrayList<NotificationHelper> favorites = getFavorites(context);
        if (favorites != null) {
            favorites.remove(product);
            saveFavorites(context, favorites);
        }
    }

    public ArrayList<NotificationHelper> getFavorites(Context context) {
        SharedPreferences settings;
        List<NotificationHelper> favorites = null;

        settings = context.getSharedPreferences(PREFS_NAME, 0);

        if (settings.contains(FAVORITES)) {
            String jsonFavorites = settings.getString(FAVORITES, null);
            Gson gson = new Gson();
            NotificationHelper[] favoriteItems = gson.fromJson(jsonFavorites, NotificationHelper[].class);

            favorites = Arrays.asList(favoriteItems);
            favorites = new ArrayList<NotificationHelper>(favorites);
        }
        return (ArrayList<NotificationHelper>) favorites;
    }

    public void clearFavorites(Context context) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, 0);
        editor = settings.edit();

        editor.clear();

        editor.commit();

    }
}
