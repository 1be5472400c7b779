/*
 * Records one incoming SMS in the app's caller database and then stops. onStartCommand takes the
 * sender from the raw "pdus" extra before KitKat, or from a "phoneNumber" string extra on later
 * releases, and filters out short or alphabetic addresses. logIncomingSms then writes a history
 * row to callinfotable with CALLTYPE "100" and calls saveSmsCallDetail, which raises or creates
 * the per-number summary row in calldetail. The phoneNumber, receivedTime and dbHelper fields
 * carry state between these methods, so onStartCommand must set them before logging runs.
 * onDestroy closes the helper if it is still open.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.ContactEntry;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.KeyValue;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ContactAppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.PhoneNumberResolver;

public class SmsDataInfoEntrySer extends Service {

    /**
     * Sender address of the message being handled; both logging methods read it.
     */
    public String phoneNumber;
    /**
     * Time the service handled the message, not the SMS timestamp; it is stored as text in
     * PLACENAME.
     */
    long receivedTime;
    private CallerDatabase dbHelper;
    public Context context = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Any exception while parsing or logging is swallowed, and the method still returns
        // START_NOT_STICKY.
        try {

            if (intent != null) {

                if (AppUtils.debugEnabled) {
                    Log.i(AppUtils.logTag, "Sms Service is Started");
                }

                context = getApplicationContext();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                if (sharedPref != null) {
                    // Logging is on when the preference was never set; switching it off stops the
                    // service before the database is touched.
                    if (!sharedPref.getBoolean("sms_loging_preference", true)) {
                        stopSelf();
                        // NOT_STICKY means the system does not restart the service with a null
                        // intent after killing it.
                        return START_NOT_STICKY;
                    }
                }

                // Each start command builds a new helper, and onDestroy closes the last one stored
                // here.
                dbHelper = new CallerDatabase(context);
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return START_NOT_STICKY;
                }

                // Before KitKat the raw PDUs arrive in the extras; on newer releases the sender
                // must already be in the "phoneNumber" extra.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                    Object[] pdus = (Object[]) bundle.get("pdus");
                    // A missing "pdus" extra throws here, and the outer catch absorbs it.
                    final SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }

                    if (messages.length > 0) {
                        // Only the first part's originating address is used.
                        SmsMessage currentMessage = messages[0];
                        if (currentMessage == null) {
                            stopSelf();
                        } else {
                            phoneNumber = currentMessage.getDisplayOriginatingAddress();
                            receivedTime = System.currentTimeMillis();
                        }
                    }
                } else {
                    phoneNumber = intent.getStringExtra("phoneNumber");
                    receivedTime = System.currentTimeMillis();
                }

                // Addresses shorter than six characters stop the service; for example "12345" is
                // skipped and "+155512" is checked further.
                if ((phoneNumber != null) && (phoneNumber.length() >= 6)) {
                    if (!phoneNumber.matches(".*[a-zA-Z]+.*")) {
                        logIncomingSms();
                    }
                } else {
                    stopSelf();
                }
            }
        }catch (Exception e){
        }
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        // The helper may be null if the service is destroyed before a start command reached its
        // creation.
        if((dbHelper !=null)&& dbHelper.isOpened()){
            dbHelper.close();
        }
        super.onDestroy();
    }

    public void logIncomingSms() {
        ContentValues Values = null;
        try {
            if (AppUtils.debugEnabled) {
                Log.i(AppUtils.logTag, "Data Is inserted");
            }

            if (!dbHelper.isOpened()) {
                dbHelper.getWritableDb();
            }
            String name = null;
            String photoPath = null;

            // The contact lookup returns the display name as key and the photo path as value; both
            // stay null for an unknown number.
            KeyValue keyval = ContactAppUtils.getContactInfo(this, phoneNumber);

            if (keyval != null) {
                name = keyval.getKey();
                photoPath = keyval.getValue();

            }

            Values = new ContentValues();
            // TIME "-1" with CALLTYPE "100" marks an incoming-SMS row, while SmsSendEntryService
            // writes sent rows with CALLTYPE "200".
            Values.put("TIME", "-1");
            Values.put("CALLTYPE", "100");
            Values.put("PLACENAME", "" + receivedTime);
            // The resolver's name goes into log_loc and its number into log_operator.
            ContactEntry contactInfoEntry = PhoneNumberResolver.resolve(phoneNumber, context);
            Values.put("NUMBER", phoneNumber);
            Values.put("NAME", name);
            Values.put("log_photo", photoPath);
            Values.put("log_loc", contactInfoEntry.getName());
            Values.put("log_operator", contactInfoEntry.getNumber());
            Values.put("log_association", "" + System.currentTimeMillis());
            dbHelper.insertRow("callinfotable", Values);
            // The summary update runs after the history insert, and stopSelf ends the service on
            // both the success and failure paths.
            saveSmsCallDetail("rec", phoneNumber, name);
            stopSelf();
        } catch (Exception e) {
            stopSelf();
        }
    }

    /**
     * Upserts the calldetail row for this number: it raises the received counters of an existing
     * row or inserts a fresh one.
     */
    private void saveSmsCallDetail(String smsType, String number, String name) {
        Cursor recentsCursor = null;
        try {
            if (dbHelper != null) {
                if (!dbHelper.isOpened()) {
                    dbHelper.getWritableDb();
                }
                ContentValues itemValues = new ContentValues();
                itemValues.put("NUMBER", number);
                recentsCursor = dbHelper.queryWithArg("calldetail", "NUMBER = ? ", number);
                itemValues.put("NAME", name);

                if (recentsCursor != null && recentsCursor.getCount() != 0) {
                    if (recentsCursor.moveToFirst()) {
                        // For an existing row, SMSREC, recents_frqcount and recents_count each
                        // rise by one (SMSREC 3 becomes 4), and NAME is replaced with the latest
                        // contact name.
                        int smsReceived = recentsCursor.getInt(recentsCursor.getColumnIndexOrThrow("SMSREC")) + 1;
                        itemValues.put("recents_frqcount",
                                recentsCursor.getInt(recentsCursor.getColumnIndexOrThrow("recents_frqcount")) + 1);
                        itemValues.put("recents_count", recentsCursor.getInt(recentsCursor.getColumnIndexOrThrow("recents_count")) + 1);
                        itemValues.put("SMSREC", smsReceived);
                        dbHelper.updateRows("calldetail", "NUMBER = ? ", itemValues, phoneNumber);
                    }
                } else {
                    // The first message from a number creates a row with SMSREC 1, zeroed call
                    // counters and empty call text fields.
                    itemValues.put("SMSREC", 1);
                    itemValues.put("CMISSNO", 0);
                    itemValues.put("CRECVNO", 0);
                    itemValues.put("CDAILNO", 0);
                    itemValues.put("CINMINS", "");
                    itemValues.put("COUTMINS", "");
                    itemValues.put("DISCALLS", 0);
                    itemValues.put("CLASTCALL", "");
                    itemValues.put("CMAXCALL", "");
                    itemValues.put("CISTCALL", "");
                    itemValues.put("recents_frqcount", 1);
                    itemValues.put("recents_count", 1);
                    dbHelper.insertRow("calldetail", itemValues);
                }
                if (recentsCursor != null) {
                    recentsCursor.close();
                }
            }
        } catch (Exception e) {

        }
    }
}
