/*
 * Records a blocked incoming call in the app's own database once the system call log changes.
 * onStartCommand reads the number from the "incoming_number" extra, opens CallerDatabase and
 * registers CallObserver on the call log. Each change the observer reports runs recordBlockedCall.
 * It takes the newest log row for that number, stores it with the contact's name and photo if
 * "call_history" is on, and deletes the number's log rows if "no_phn_history" is on. It then
 * unregisters the observer and stops the service.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.KeyValue;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AnalyticsLogger;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ContactAppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

public class CallerBlockedInfoEntrySer extends Service {
    private CallerDatabase callLogWriter;
    public static final Uri callLogUri = Uri.parse("content://call_log/calls");
    private ContentValues contentValues;
    public String incomingNumber;
    private SharedPreferences preferences;
    /**
     * One shared observer instance, so every register and unregister call refers to the same
     * object.
     */
    CallObserver callObserver = new CallObserver();
    public static Context appContext;

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        try {
            Bundle extras = intent.getExtras();
            appContext = this;
            // The observer is registered before the number is read. It is unregistered again below
            // when the extras carry no number.
            getContentResolver().registerContentObserver(callLogUri, true, callObserver);
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            callLogWriter = new CallerDatabase(appContext);
            if (extras != null) {
                incomingNumber = extras.getString("incoming_number");
                if (incomingNumber == null) {
                    getContentResolver().unregisterContentObserver(callObserver);
                }
            }
            AnalyticsLogger.logContentSelection(appContext,"CallerInfo","CallerInfo","CallBlocked","InfoShown");
        } catch (Exception exception) {
            if (AppUtils.debugEnabled) {
                exception.printStackTrace();
            }
        }
        // The service is not recreated after the system kills it, since it only makes sense for
        // the call that started it.
        return Service.START_NOT_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(callObserver);
        if (callLogWriter != null && callLogWriter.isOpened()) {
            callLogWriter.close();
        }
    }

    class CallObserver extends ContentObserver {
        public CallObserver() {
            // With a null Handler, onChange is delivered on a binder thread, so recordBlockedCall
            // runs off the main thread.
            super(null);
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            recordBlockedCall();
        }

    }

    public void recordBlockedCall() {
        try {
            if (!callLogWriter.isOpened()) {
                callLogWriter.getWritableDb();
            }
            // Sorting by date descending makes the first row the most recent call from this
            // number.
            Cursor cursor = getContentResolver().query(callLogUri, null, "number = ?", new String[]{incomingNumber},"date DESC");
            if (cursor != null) {
                // No row yet means the log entry is not written. The method returns without
                // stopping, so the observer keeps waiting for a later change.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return;
                }
                cursor.moveToFirst();
                String dateValue = cursor.getString(cursor.getColumnIndex("date"));
                // Both flags stay false when preferences is null, so nothing is stored or deleted.
                // Otherwise "call_history" defaults to true.
                boolean callHistoryEnabled=false;
                boolean noPhoneHistoryEnabled=false;
                if(preferences!=null){
                    callHistoryEnabled = preferences.getBoolean("call_history", true);
                    noPhoneHistoryEnabled = preferences.getBoolean("no_phn_history", false);
                }
                if(callHistoryEnabled) {
                    contentValues = new ContentValues();
                    contentValues.put("BTIME", dateValue);
                    contentValues.put("BCALLTYPE", "1");
                    // When no contact matches, keyValue is null and BNAME and BPHOTO are stored as
                    // null.
                    KeyValue keyValue = ContactAppUtils.getContactInfo(this, incomingNumber);
                    String name = null;
                    String photo = null;
                    if (keyValue != null) {
                        name = keyValue.getKey();
                        photo = keyValue.getValue();
                    }
                    contentValues.put("BNAME", name);
                    contentValues.put("BPHOTO", photo);
                    contentValues.put("BNUMBER", incomingNumber);
                    callLogWriter.insertBlockCall(contentValues);
                }
                // The cursor is closed before the delete below, which removes every log row for
                // the number, not only the newest.
                cursor.close();
                if(noPhoneHistoryEnabled){
                    getContentResolver().delete(callLogUri, "number = ?", new String[]{incomingNumber});
                }
                // One recorded call ends the service's work.
                getContentResolver().unregisterContentObserver(callObserver);
                stopSelf();
            }
        } catch (Exception exception) {
            // Any failure, such as a missing "date" column or a database error, also stops the
            // service.
            getContentResolver().unregisterContentObserver(callObserver);
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service only works when started.
        return null;
    }

}
