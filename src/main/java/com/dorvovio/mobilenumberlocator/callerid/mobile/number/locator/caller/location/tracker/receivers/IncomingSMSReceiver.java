/*
 * Passes the sender of each received SMS to SmsDataInfoEntrySer once the terms are accepted, and
 * otherwise posts the privacy notification. Broadcasts with any other action return before the
 * terms check, so only SMS_RECEIVED can trigger the notification.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service.SmsDataInfoEntrySer;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

public class IncomingSMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null)
            return;
        if (intent.getAction() == null)
            return;
        if (!intent.getAction().equals(
                "android.provider.Telephony.SMS_RECEIVED"))
            return;

        Bundle bundle = intent.getExtras();

        boolean isTermsAccept = AppUtils.isTermsAccepted(context);
        if (isTermsAccept) {
            if (AppUtils.debugEnabled)
                Log.i(AppUtils.logTag, "Sms Reciver Started");

            Intent smsDataIntent = new Intent(context, SmsDataInfoEntrySer.class);
            // With no extras the service is not started at all.
            if (bundle != null) {
                // On KitKat and later, only the display originating address of the first message
                // part is sent, as "phoneNumber". Older versions forward the raw extras instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    SmsMessage[] smsMessages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                    String phoneNumber = smsMessages[0].getDisplayOriginatingAddress();
                    smsDataIntent.putExtra("phoneNumber",phoneNumber);
                } else {
                    smsDataIntent.putExtras(bundle);
                }
                context.startService(smsDataIntent);
            }
        } else {
            if (AppUtils.debugEnabled)
                Log.i(AppUtils.logTag, "Privacy Policy Not Acceopted");
            AppUtils.showPrivacyNotification(context);
        }
    }

}
