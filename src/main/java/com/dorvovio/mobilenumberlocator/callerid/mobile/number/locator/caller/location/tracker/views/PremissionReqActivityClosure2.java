package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.content.DialogInterface;

class PremissionReqActivityClosure2 implements DialogInterface.OnClickListener {
    final PremissionReqActivity activity;

    PremissionReqActivityClosure2(PremissionReqActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
