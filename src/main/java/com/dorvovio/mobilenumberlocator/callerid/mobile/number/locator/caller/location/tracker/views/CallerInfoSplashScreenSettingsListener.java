/*
 * Dialog button handler that opens the system's app-details settings page for this package in a
 * new task, then marks the splash screen for a retry.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class CallerInfoSplashScreenSettingsListener implements DialogInterface.OnClickListener {
    final CallerInfoSplashScreen screen;

    CallerInfoSplashScreenSettingsListener(CallerInfoSplashScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", this.screen.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.screen.startActivity(intent);
        // The flag is only set here; what a retry does is left to the splash screen that reads it.
        this.screen.pendingRetry = true;
    }
}
