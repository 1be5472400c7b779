/*
 * Reacts to call broadcasts. For outgoing calls and incoming call states it starts the app's
 * caller-information services, and for some ringing numbers it silences the ringer and tries to
 * end the call. Until the terms are accepted, each broadcast only posts the privacy notification.
 * The static lastState carries the previous call state across broadcasts, which lets repeats of
 * the same state be dropped and lets an OFFHOOK-to-IDLE change trigger the outgoing-service
 * shutdown. A ringing number is checked against the prefix rule first, then against the block
 * table in CallerDatabase, and only otherwise passed on to the info services.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service.CallerBlockedInfoEntrySer;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service.CallerDataInfoEntrySer;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service.CallerDataInfoEntrySerOutGoing;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service.SmsSendEntryService;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.lang.reflect.Method;

public class IncomingCallReceiver extends BroadcastReceiver {

    private boolean blockCareEnabled;
    /**
     * Assigned only in the RINGING branch. isNumberBlocked reads it, so it must be called after
     * that assignment.
     */
    private SharedPreferences prefs;
    /**
     * Static so that it survives between broadcasts, each of which may be handled by a new
     * receiver instance.
     */
    private static String lastState = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The terms check runs before the null checks, so even an empty broadcast can post the
        // notification.
        if (!AppUtils.isTermsAccepted(context)) {
            if (AppUtils.debugEnabled)
                Log.i(AppUtils.logTag, "Privacy Policy Not Acceopted");
            AppUtils.showPrivacyNotification(context);
            return;
        }
        if (intent == null)
            return;


        Bundle bundle = intent.getExtras();

        if (bundle == null)
            return;

        String action = intent.getAction();

        // Outgoing calls forward the whole bundle to the outgoing service and also start the SMS
        // service. lastState changes only if this bundle carries a state.
        if (action != null && action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            Intent outgoingIntent = new Intent(context, CallerDataInfoEntrySerOutGoing.class);
            outgoingIntent.putExtras(bundle);
            context.startService(outgoingIntent);
            Intent smsDataIntent = new Intent(context, SmsSendEntryService.class);
            context.startService(smsDataIntent);

            if (AppUtils.debugEnabled)
                Log.e(AppUtils.logTag, "OutGoing Service is Started To Show the Number ");

            String state = bundle.getString(TelephonyManager.EXTRA_STATE);

            if (AppUtils.debugEnabled)
                Log.e(AppUtils.logTag, "OutGoing STATE : " + state);

            if (state != null) {

                lastState = state;
            }

        } else {

            String state = bundle.getString(TelephonyManager.EXTRA_STATE);

            // Broadcasts without a call state are ignored entirely and leave lastState unchanged.
            if (state == null)
                return;


            // From API 21 on, a state equal to the previous one is dropped. For example, a second
            // RINGING broadcast returns here, while older versions process every broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Simply Return if Same Call State Initiated
                if (state.equals(lastState)) {
                    if (AppUtils.debugEnabled)
                        Log.e(AppUtils.logTag, "Returns From Same State");
                    return;
                }
            }
            String phoneNumber = bundle
                    .getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (AppUtils.debugEnabled) {
                Log.e(AppUtils.logTag, "STATE : " + state + " Number " + phoneNumber);
            }

            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                prefs = PreferenceManager
                        .getDefaultSharedPreferences(context);
                // Both the customer-care rule and block_numbers default to enabled when the
                // preference is missing.
                this.blockCareEnabled = prefs.getBoolean(
                        "block_customer_care", true);
                if (blockCareEnabled
                        && (phoneNumber != null)) {
                    // A number such as "+911401234567" or "01401234" matches one of these
                    // prefixes, so the ringer is muted and no info service is started.
                    if (phoneNumber.startsWith("+91140")
                            || phoneNumber.startsWith("140")
                            || phoneNumber.startsWith("0140")) {
                        muteRinger(context);

                        if (AppUtils.debugEnabled) {
                            Log.e(AppUtils.logTag, "Call Disconnected Customer Care");
                        }
                        return;
                    }
                }
                // A null number reaches isNumberBlocked, which returns false, so the info services
                // still start.
                if (isNumberBlocked(phoneNumber, context)) {
                    muteRinger(context);
                    Intent blockedIntent = new Intent(context, CallerBlockedInfoEntrySer.class);
                    blockedIntent.putExtras(bundle);
                    context.startService(blockedIntent);

                    if (AppUtils.debugEnabled)
                        Log.e(AppUtils.logTag, "Call Disconnected As Blocked Number");
                    return;
                }
                // Reached only for numbers that are not blocked. The bundle is forwarded so the
                // service receives the incoming number.
                Intent schedulerIntent = new Intent(context, CallerDataInfoEntrySer.class);
                schedulerIntent.putExtras(bundle);
                context.startService(schedulerIntent);
                Intent smsDataIntent = new Intent(context, SmsSendEntryService.class);
                context.startService(smsDataIntent);

                if (AppUtils.debugEnabled)
                    Log.e(AppUtils.logTag, "Service is Started To Show the Number ");
            }

            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)
                    || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                if (AppUtils.debugEnabled)
                    Log.e(AppUtils.logTag, "STATE : " + state + " To Shut ");

                // Both IDLE and OFFHOOK send the "shut" extra to the incoming service, so
                // answering a call and ending a call both reach the service the same way.
                Intent schedulerIntent = new Intent(context, CallerDataInfoEntrySer.class);
                schedulerIntent.putExtra("android.ardent.shut", "shut");
                context.startService(schedulerIntent);

                // Shut the outgoing call service when an outgoing call ends
                if (lastState != null && lastState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)
                        && state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    if (AppUtils.debugEnabled)
                        Log.e(AppUtils.logTag, "Outgoing STATE : " + state + " To Shut ");

                    Intent shutDownIntent = new Intent(context, CallerDataInfoEntrySerOutGoing.class);
                    shutDownIntent.putExtra("android.ardent.shuting", "shuting");
                    context.startService(shutDownIntent);
                }
            }

            // Updated after all the checks above, so they compare against the previous state. The
            // early returns in the RINGING branch skip this line, and lastState then keeps the
            // earlier state.
            lastState = state;
        }
    }

    /**
     * Opens the block table if needed, honours the block_numbers preference, then does a substring
     * LIKE match of the normalized number against BNUMBER. For example, "+919876543210" becomes
     * "876543210" and matches any stored number that contains it. Single quotes are doubled before
     * the number goes into the clause.
     */
    private boolean isNumberBlocked(String inputNumber, Context context) {
        CallerDatabase db = new CallerDatabase(context);

        if (db != null && !db.isOpened()) {
            db.getWritableDb();
        }

        boolean blockNumbersEnabled = prefs.getBoolean(
                "block_numbers", true);
        if (!blockNumbersEnabled)
            return false;

        boolean isNumFound = false;
        if (inputNumber == null)
            return false;
        inputNumber = normalizeNumber(inputNumber);
        if (inputNumber == null)
            return false;

        Cursor blockedCursor = db.queryBlockCallsWhere("BNUMBER LIKE '%"
                + inputNumber.replace("'", "''") + "%'", null);
        if (blockedCursor != null && blockedCursor.getCount() > 0)
            isNumFound = true;
        else
            isNumFound = false;

        // The cursor is closed on both outcomes. The database object is not closed here.
        if (blockedCursor != null)
            blockedCursor.close();
        return isNumFound;
    }

    /**
     * Numbers longer than 9 characters keep their last 9 digits. A "+" number of 6–9 characters
     * drops its first two characters, and anything else is returned unchanged. For example, "123"
     * stays as it is, "+91234" becomes "1234", and "98765" stays as it is.
     */
    public String normalizeNumber(String number) {
        if (number == null || number.length() <= 3)
            return number;
        String numEndterm = "";
        if (number.length() > 9)
            numEndterm = number.substring(number.length() - 9);
        else if (number.startsWith("+") && number.length() > 5)
            numEndterm = number.substring(2);
        else
            numEndterm = number;
        return numEndterm;
    }

    /**
     * A NORMAL ringer is switched to SILENT, and a ringer that is VIBRATE at the second check is
     * also switched to SILENT. endCall then runs, and afterwards the flag set puts back the mode it
     * replaced (NORMAL or VIBRATE). If any audio call throws, endCall is still attempted from the catch
     * block.
     */
    private void muteRinger(Context context) {

        try {
            AudioManager am = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            int currentRingerMode = am.getRingerMode();
            boolean toggledRingerMode = false;
            boolean toggledVibrateMode = false;
            if (currentRingerMode == AudioManager.RINGER_MODE_NORMAL) {
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                toggledRingerMode = true;
            }

            if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                toggledVibrateMode = true;
            }
            // Disconnect phone
            this.endCall(context);

            // Revert to normal mode after toggling it.
            if (toggledRingerMode) {
                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
            if (toggledVibrateMode) {
                am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
        } catch (Exception e) {
            // Disconnect phone
            this.endCall(context);
        }
    }

    /**
     * Uses reflection on the TelephonyManager's runtime class to call its non-public getITelephony
     * method, casts the result to com.android.a.a.a and calls a() on it. Any failure is caught and
     * printed only when debugging is enabled.
     */
    private void endCall(Context context) {

        TelephonyManager telephonyService = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        Class telephonyClass;
        try {

            telephonyClass = Class.forName(telephonyService.getClass().getName());
            Method getITelephonyMethod = telephonyClass.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            com.android.a.a.a telephonyObject = (com.android.a.a.a) getITelephonyMethod
                    .invoke(telephonyService);
            telephonyObject.a();

        } catch (Exception e) {
            if (AppUtils.debugEnabled)
                e.printStackTrace();
        }

    }
}
