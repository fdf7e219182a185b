/*
 * Stores a list of FavouriteHelper objects in the private SharedPreferences file favorite_manager
 * as a single Gson JSON array. Each add or remove loads the whole list, changes it and rewrites it
 * with a synchronous commit; reads decode the array into a fresh mutable ArrayList. No size cap or
 * duplicate check applies, and an absent key yields null rather than an empty list.
 */
package com.app.loadingTempo.SharePref;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.loadingTempo.Model.FavouriteHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoriteSharePref {
    public static final String PREFS_NAME = "favorite_manager";
    public static final String FAVORITES = "favourite";

    public FavoriteSharePref() {
        super();
    }

    public void saveFavorites(Context context, List<FavouriteHelper> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(FAVORITES, jsonFavorites);

        // commit blocks the calling thread until the JSON is written.
        editor.commit();
    }

    public void addFavorite(Context context, FavouriteHelper product) {
        List<FavouriteHelper> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<>();
        // Appends without checking for an equal entry, so duplicates can accumulate.
        favorites.add(product);
        saveFavorites(context, favorites);
    }

    public void removeFavorite(Context context, FavouriteHelper product) {
        ArrayList<FavouriteHelper> favorites = getFavorites(context);
        if (favorites != null) {
            // Removes the first element that FavouriteHelper's equals matches; the list is saved
            // again even when nothing matched.
            favorites.remove(product);
            saveFavorites(context, favorites);
        }
    }

    public ArrayList<FavouriteHelper> getFavorites(Context context) {
        SharedPreferences settings;
        List<FavouriteHelper> favorites;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Null, not an empty list, signals that nothing was saved or the file was cleared.
        if (settings.contains(FAVORITES)) {
            String jsonFavorites = settings.getString(FAVORITES, null);
            Gson gson = new Gson();
            FavouriteHelper[] favoriteItems = gson.fromJson(jsonFavorites,
                    FavouriteHelper[].class);

            favorites = Arrays.asList(favoriteItems);
            // Copied because Arrays.asList returns a fixed-size list that add and remove would
            // reject.
            favorites = new ArrayList<FavouriteHelper>(favorites);
        } else
            return null;

        return (ArrayList<FavouriteHelper>) favorites;
    }

    public void clearFavorites(Context context) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // Clears every key in the favorite_manager file, so a later getFavorites returns null.
        editor.clear();
        editor.commit();
    }
}
