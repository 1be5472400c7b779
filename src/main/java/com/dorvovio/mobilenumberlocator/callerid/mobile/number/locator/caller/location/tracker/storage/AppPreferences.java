/*
 * Wraps the app's default shared preferences in a lazily created singleton with typed getters and
 * setters. Each setter writes and commits one key immediately, and each getter supplies its own
 * default when the key is absent. It also defines preference keys built by prefixing constants
 * from the two database classes.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.StateCodeDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

public class AppPreferences {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Created on the first getInstance call; later calls ignore their context argument and return
     * this same object.
     */
    private static AppPreferences instance = null;

    public static AppPreferences getInstance(Context context){
        if(instance == null){
            instance = new AppPreferences(context);
        }
        return instance;
    }

    private AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setString(String key, String value){
        // commit writes synchronously on the calling thread and returns only after the write is
        // done.
        editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setBoolean(String key, boolean value){
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * The boxed overload unboxes value, so passing null throws NullPointerException.
     */
    public void setBoolean(String key, Boolean value){
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setInt(String key, int value){
        editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key){
        int val = 0;
        if (prefs != null){
            val = prefs.getInt(key, 0);
        }
        return val;
    }

    public int getIntOrDefault(String key){
        // Returns -11 when the key is absent, so callers can tell an unset value from a stored
        // zero, which getInt cannot.
        int val = -11;
        if (prefs != null){
            val = prefs.getInt(key, -11);
        }
        return val;
    }

    public Boolean getBoolean(String key){
        Boolean val = false;
        if (prefs != null){
            val = prefs.getBoolean(key, false);
        }
        return val;
    }

    public Boolean getBoolean(String key, boolean defValue){
        Boolean val = defValue;
        if (prefs != null){
            val = prefs.getBoolean(key, defValue);
        }
        return val;
    }

    /**
     * The default depends on AppUtils.sdkVersion: "Material" on Lollipop or later, "ICS" below it.
     * It returns null only if prefs was never obtained.
     */
    public String getThemeStyle(String key){
        String val = "ICS";
        if (prefs != null){
        	if (AppUtils.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            val = prefs.getString(key, "Material");
        	} else {
            val = prefs.getString(key, "ICS");
        	}
        } else {
           return null;
        }
        return val;
    }

    public String getString(String key, String defVal){
        String val = null;
        if (prefs != null){
            val = prefs.getString(key, defVal);
        }
        return val;
    }

    public String getAlignment(String key){
        String val = null;
        if (prefs != null){
            val = prefs.getString(key, "Center");
        }
        return val;
    }

    public String getTimeFormat(String key){
        String val = null;
        if (prefs != null){
            val = prefs.getString(key, "12");
        }
        return val;
    }

    /**
     * Unset keys read as true here, unlike getBoolean, which defaults to false.
     */
    public boolean getBooleanOrTrue(String key){
        boolean val = false;
        if (prefs != null){
            val = prefs.getBoolean(key, true);
        }
        return val;
    }

    public void remove(String key){
        editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * These keys are derived from database class constants, so changing those constants changes
     * which stored value each key addresses.
     */
    public static final String newDbAnalysisKey = CallerDatabase.firstTimeKey + "IS_mNewDbAnalysis";

    public static final String launchSetKey = StateCodeDatabase.statecodeFirstTimeKey + "IS_ISTLAUNCH_SET_KEY_XTWO2";

    /**
     * Unlike the two keys above, this one is not final and can be reassigned at runtime.
     */
    public static String callAnalyzeKey = StateCodeDatabase.statecodeFirstTimeKey
            + "call_analyze";
}
