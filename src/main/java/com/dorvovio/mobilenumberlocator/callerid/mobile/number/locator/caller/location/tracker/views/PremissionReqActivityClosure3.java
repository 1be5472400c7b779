package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class PremissionReqActivityClosure3 implements DialogInterface.OnClickListener {
    final PremissionReqActivity activity;

    PremissionReqActivityClosure3(PremissionReqActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface which, int d) {
        Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        i.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
        i.addFlags(268435456);
        this.activity.startActivity(i);
        this.activity.returnedFromSettings = true;
    }
}
