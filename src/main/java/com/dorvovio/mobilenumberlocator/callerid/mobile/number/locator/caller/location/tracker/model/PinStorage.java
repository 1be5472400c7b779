package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pinned numbers as a JSON list in their own SharedPreferences file.
 */
public class PinStorage {

    private static final String PREFS_NAME = "pinned_contacts";
    private static final String KEY_PINNED = "pinned";

    private Context context;
    private SharedPreferences prefs;

    public PinStorage(Context context) {
        this.context = context;
    }

    public void openPrefs() {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored list (mutable), or null when nothing was saved yet. */
    public List<PinnedContact> loadPinned() {
        String json = prefs.getString(KEY_PINNED, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<PinnedContact>>() {
        }.getType());
    }

    public void savePinned(List<PinnedContact> pinned) {
        prefs.edit().putString(KEY_PINNED, new Gson().toJson(pinned)).apply();
    }
}
