/*
 * Wraps the private SharedPreferences file cloud_prefs and also stores string-keyed maps as Gson
 * JSON strings. init() must run before any read or write, since prefs stays null until then.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.ContactProfile;

import java.util.HashMap;
import java.util.Map;

class CloudPrefs {

    Context context;
    SharedPreferences prefs;

    public CloudPrefs(Context context) {
        this.context = context;
    }

    public void init() {
        prefs = context.getSharedPreferences("cloud_prefs", Context.MODE_PRIVATE);
    }

    public void saveInt(String key, int val) {
        prefs.edit().putInt(key, val).apply();
    }

    public void saveString(String key, String val) {
        prefs.edit().putString(key, val).apply();
    }

    /**
     * Writes asynchronously through apply(). When read back through getMap, numbers come back as
     * Double: an int 1 saved returns as 1.0.
     */
    public void saveMap(String key, Map<String,Object> val) {
        saveString(key, new Gson().toJson(val));
    }

    public int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    /**
     * A missing key yields the empty-string default, which Gson parses to null, so callers get a
     * modifiable empty map instead of null.
     */
    public Map<String,Object> getMap(String key) {
        Map<String,Object> map = new Gson().fromJson(getString(key, ""),
                new TypeToken<HashMap<String, Object>>(){}.getType());
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Unlike getMap, returns null when nothing is stored under the key.
     */
    public ContactProfile getProfile(String key) {
        Map<String,Object> map = new Gson().fromJson(prefs.getString(key, ""),
                new TypeToken<HashMap<String, Object>>(){}.getType());
        if(map != null) {
            return new ContactProfile(map);
        } else return null;
    }

}
