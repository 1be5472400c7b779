package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Telephony;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.ContactEntry;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.KeyValue;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ContactAppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.PhoneNumberResolver;

public class SmsSendEntryService extends Service {

    public String lastAddress = "";
    /**
     * Address of the newest provider row read by checkSmsEntry; saveSentSmsDetail also uses it as
     * the where-argument of its update.
     */
    public String senderNumber;
    public CallerDatabase dbHelper;
    public Context context;
    /**
     * A single observer instance, so onDestroy unregisters the same object that onStartCommand
     * registered.
     */
    SmsObserver smsObserver = new SmsObserver();
    public final Uri smsUri = Uri.parse("content://sms");

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = getApplicationContext();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPref != null) {
            if (!sharedPref.getBoolean("sms_loging_preference", true)) {
                // With logging switched off the service stops before any observer is registered.
                stopSelf();
                return START_STICKY;
            }
        }

        context.getContentResolver().registerContentObserver(smsUri, true, smsObserver);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // After this, provider changes no longer call checkSmsEntry.
        context.getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroy();
    }


    public void checkSmsEntry(String uri) {

        try {
            String time = "";
            // Change URIs that contain "status" are ignored, so those notifications add no history
            // rows.
            if ((uri != null) && uri.contains("status")) {
                return;
            }

            if (AppUtils.debugEnabled) {
                Log.i(AppUtils.logTag, " checkSMSEntry Funtion: " + uri);
            }

            try {
                // Blocks the calling thread for one second before the provider is queried; an
                // interruption is ignored.
                Thread.sleep(1000);
            } catch (Exception e) {
            }

            int type = 1;
            // Reads every column, newest first by date; only the first row is examined.
            Cursor smsSentCursor = getContentResolver().query(
                    smsUri, null,
                    null, null,
                    "date DESC");
            if (smsSentCursor != null) {
                if (smsSentCursor.moveToFirst()) {
                    String smsDate = "";
                    senderNumber = smsSentCursor.getString(smsSentCursor.getColumnIndexOrThrow("address"));
                    // Addresses of six characters or fewer, or containing any letter, end the
                    // check; for example "123456" is skipped and "1234567" continues.
                    if( (senderNumber == null)|| (senderNumber.length() <= 6)) {
                        smsSentCursor.close();
                        return;
                    }
                    if (senderNumber.matches(".*[a-zA-Z]+.*")) {
                        smsSentCursor.close();
                        return;
                    }
                    // The type column is parsed as an int, and any type other than
                    // MESSAGE_TYPE_SENT ends the check.
                    type = Integer.parseInt(smsSentCursor.getString(smsSentCursor.getColumnIndexOrThrow("type")));
                    smsDate = smsSentCursor.getString(smsSentCursor.getColumnIndexOrThrow("date"));
                    if (type != Telephony.Sms.MESSAGE_TYPE_SENT) {
                        smsSentCursor.close();
                        return;
                    }

                    // For sent messages, PLACENAME gets the provider's own date value, unlike the
                    // incoming path, which stores the handling time.
                    time = smsDate;
                }
                if (AppUtils.debugEnabled) {
                    Log.i(AppUtils.logTag, "Phone Number to be worked on is : " + senderNumber);
                }
                smsSentCursor.close();

            // Each call builds its own helper and stores it in the field that saveSentSmsDetail
            // reads.
            dbHelper = new CallerDatabase(context);
            ContentValues Values = null;
            if (AppUtils.debugEnabled) {
                Log.i(AppUtils.logTag, "Data Is inserted");
            }
            if (!dbHelper.isOpened()) {
                dbHelper.getWritableDb();
            }
            String name = null;
            String photoPath = null;
            // Fetches the stored sent-SMS rows for this number, ordered by PLACENAME descending,
            // so the newest one can be checked for duplicates.
            Cursor sentCursor = dbHelper.queryWithSingleArgOrder("callinfotable",
                     "NUMBER = ?  AND CALLTYPE = 200",

                    senderNumber ,"PLACENAME DESC");

            KeyValue keyval = ContactAppUtils.getContactInfo(this, senderNumber);
            if (keyval != null) {
                name = keyval.getKey();
                photoPath = keyval.getValue();
            }

            ContactEntry contactInfoEntry = PhoneNumberResolver.resolve(senderNumber, context);

            // An identical row is inserted in three cases: no earlier row exists, the newest row
            // has a different TIME, or the query returned null.
            if (sentCursor != null) {
                if (sentCursor.getCount() == 0) {
                    Values = new ContentValues();

                    // TIME holds the change URI text, and the duplicate check below compares
                    // against it.
                    Values.put("TIME", uri);
                    Values.put("CALLTYPE", "200");
                    Values.put("PLACENAME", time);

                    Values.put("NUMBER", senderNumber);
                    Values.put("NAME", name);
                    Values.put("log_photo", photoPath);
                    Values.put("log_loc", contactInfoEntry.getName());
                    Values.put("log_operator", contactInfoEntry.getNumber());
                    Values.put("log_association", "" + System.currentTimeMillis());
                    dbHelper.insertRow("callinfotable", Values);
                    saveSentSmsDetail(senderNumber, name);
                } else if (sentCursor.moveToFirst()) {

                    if (AppUtils.debugEnabled) {
                        Log.i(AppUtils.logTag, "Phone Number to be worked on is : " + sentCursor.getString(sentCursor.getColumnIndexOrThrow("NUMBER")));
                    }
                    String tempDate = sentCursor.getString(sentCursor.getColumnIndexOrThrow("TIME"));
                    // If the newest stored row has the same URI, this notification was already
                    // logged; two onChange calls for the same message URI therefore add one row.
                    if ((tempDate != null) && tempDate.equals(uri)) {
                        sentCursor.close();
                        return;
                    } else {
                        Values = new ContentValues();
                        Values.put("TIME", uri);
                        Values.put("CALLTYPE", "200");
                        Values.put("PLACENAME", time);

                        Values.put("NUMBER", senderNumber);
                        Values.put("NAME", name);
                        Values.put("log_photo", photoPath);
                        Values.put("log_loc", contactInfoEntry.getName());
                        Values.put("log_operator", contactInfoEntry.getNumber());

                        Values.put("log_association", "" + System.currentTimeMillis());
                        dbHelper.insertRow("callinfotable", Values);
                        saveSentSmsDetail(senderNumber, name);
                    }
                }
            } else {
                Values = new ContentValues();
                Values.put("TIME", uri);
                Values.put("CALLTYPE", "200");
                Values.put("PLACENAME", time);

                Values.put("NUMBER", senderNumber);
                Values.put("NAME", name);

                Values.put("log_photo", photoPath);
                Values.put("log_loc", contactInfoEntry.getName());
                Values.put("log_operator", contactInfoEntry.getNumber());

                Values.put("log_association", "" + System.currentTimeMillis());
                dbHelper.insertRow("callinfotable", Values);
                saveSentSmsDetail(senderNumber, name);
            }
            if (sentCursor != null) {
                sentCursor.close();
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts the calldetail summary for a sent message, counting SMSSEN instead of SMSREC.
     */
    public void saveSentSmsDetail(String number, String name) {
        try {
            if (dbHelper != null) {
                Cursor recentsCursor = null;
                if (!dbHelper.isOpened()) {
                    dbHelper.getWritableDb();
                }
                ContentValues itemValues = new ContentValues();
                itemValues.put("NUMBER", number);
                int smsSent = 0;
                // check selects the insert path and is set when no row matched or when the query
                // returned null.
                boolean check = false;
                recentsCursor = dbHelper.queryWithArg("calldetail", "NUMBER = ? ", number);
                itemValues.put("NAME", name);

                if (recentsCursor != null) {
                    if ((recentsCursor.getCount() != 0)) {
                        check = false;
                        if (recentsCursor.moveToFirst()) {

                            // For an existing row, SMSSEN, recents_frqcount and recents_count each
                            // rise by one; for example SMSSEN 0 becomes 1.
                            smsSent = recentsCursor.getInt(recentsCursor.getColumnIndexOrThrow("SMSSEN"));
                            smsSent += 1;
                            itemValues.put("SMSSEN", smsSent);
                            itemValues.put("recents_frqcount", recentsCursor.getInt(recentsCursor.getColumnIndexOrThrow("recents_frqcount")) + 1);
                            itemValues.put("recents_count", recentsCursor.getInt(recentsCursor.getColumnIndexOrThrow("recents_count")) + 1);
                            dbHelper.updateRows("calldetail", "NUMBER = ? ", itemValues, senderNumber);
                        }

                    } else {
                        check = true;
                    }
                } else {
                    check = true;
                }

                if (check) {
                    // A new row starts with SMSSEN 1, SMSREC 0, zeroed call counters and empty
                    // call text fields.
                    itemValues.put("SMSREC", 0);
                    itemValues.put("SMSSEN", 1);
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
                itemValues.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Built with no Handler, so the framework calls onChange directly on its delivery thread
     * instead of posting it to the main thread.
     */
    class SmsObserver extends ContentObserver {

        public SmsObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The callback without a URI only logs; recording happens in the two-argument
            // overload.
            super.onChange(selfChange);
            if (AppUtils.debugEnabled) {
                Log.i(AppUtils.logTag, "Change in  checkSMSEntry: ");
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            if (AppUtils.debugEnabled) {
                Log.i(AppUtils.logTag, "Change in URI: " + uri);
            }
            // Concatenating with "" turns a null uri into the text "null", so checkSmsEntry always
            // receives a non-null string.
            checkSmsEntry("" + uri);
        }
    }
}
