package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.app.Application;
import android.util.Log;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud.CloudManager;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

/**
 * The application: keeps itself for getInstance() and sets up the cloud layer before any screen
 * runs. There is no analytics service, so trackEvent records the event in the log.
 */
public class CallerIdApplication extends Application {

    private static CallerIdApplication instance;

    public static CallerIdApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CloudManager.getInstance(this).init();
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(AppUtils.logTag, "event " + category + " / " + action + " / " + label);
    }
}
