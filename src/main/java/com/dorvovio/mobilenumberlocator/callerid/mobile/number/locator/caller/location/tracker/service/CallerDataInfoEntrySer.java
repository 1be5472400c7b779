package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

/**
 * The incoming-call popup. IncomingCallReceiver starts it with the PHONE_STATE bundle when the phone
 * rings and with "android.ardent.shut"="shut" when the call is answered or ends. It is its outgoing
 * twin with the incoming popup position. "shut" on answering only takes the popup down (onDestroy
 * removes it): the number stays in the shared pending list, and the twin's "shuting" logs the call
 * once the phone goes idle after offhook. A call that rang and ended unanswered (this instance rang,
 * the phone is idle) is logged here through the same "shuting" path, which posts the missed or
 * rejected call notification.
 */
public class CallerDataInfoEntrySer extends CallerDataInfoEntrySerOutGoing {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "shut".equals(intent.getStringExtra("android.ardent.shut"))) {
            if (phoneNumber != null && ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getCallState()
                    == TelephonyManager.CALL_STATE_IDLE)
                return super.onStartCommand(intent.putExtra("android.ardent.shuting", "shuting"), flags, startId);
            activeServiceCount--;
            stopSelf();
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected String positionKey() {
        return "toastPosition";
    }

    /** "outgoing_call_preference" is the outgoing popup's switch; the incoming one has none. */
    @Override
    protected boolean popupEnabled(SharedPreferences preferences) {
        return true;
    }
}
