/*
 * Dialog button handler that closes the splash screen it was built with; it ignores which button
 * was pressed.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.content.DialogInterface;

class CallerInfoSplashScreenFinishListener implements DialogInterface.OnClickListener {
    final CallerInfoSplashScreen screen;

    CallerInfoSplashScreenFinishListener(CallerInfoSplashScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.screen.finish();
    }
}
