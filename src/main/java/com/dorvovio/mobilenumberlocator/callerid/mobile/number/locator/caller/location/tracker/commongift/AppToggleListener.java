/*
 * The callback AppAdapter invokes with each bound row's display name and package name.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.commongift;

interface AppToggleListener {
    void onAppToggled(String name, String pkgName);
}
