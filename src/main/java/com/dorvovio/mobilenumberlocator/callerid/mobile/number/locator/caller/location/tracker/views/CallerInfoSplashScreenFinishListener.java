package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.content.DialogInterface;

class CallerInfoSplashScreenClosure4 implements DialogInterface.OnClickListener {
    final CallerInfoSplashScreen screen;

    CallerInfoSplashScreenClosure4(CallerInfoSplashScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.screen.finish();
    }
}
