package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import android.content.Context;
import android.util.Log;

/**
 * Records "select content" events. The app has no analytics service, so every event goes to the
 * log under AppUtils.logTag.
 */
public class AnalyticsLogger {

    public static void logContentSelection(Context context, String itemId, String itemName, String contentType, String action) {
        Log.i(AppUtils.logTag, "select_content id=" + itemId + " name=" + itemName
                + " type=" + contentType + " action=" + action);
    }
}
