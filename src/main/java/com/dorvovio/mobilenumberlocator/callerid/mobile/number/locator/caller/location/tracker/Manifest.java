/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant, formed from the package
 * name plus a fixed suffix.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker" + ".permission.C2D_MESSAGE";
    }
}
