package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service;

import android.content.Intent;

/**
 * The incoming-call popup. IncomingCallReceiver starts it with the PHONE_STATE bundle when the phone
 * rings and with "android.ardent.shut"="shut" when the call is answered or ends. It is its outgoing
 * twin with the incoming popup position; the twin's shut-down path answers the "shut" extra.
 */
public class CallerDataInfoEntrySer extends CallerDataInfoEntrySerOutGoing {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "shut".equals(intent.getStringExtra("android.ardent.shut")))
            intent.putExtra("android.ardent.shuting", "shuting");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected String positionKey() {
        return "toastPosition";
    }
}
