package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

public class AboutUs {

    /** Told when the user accepts a confirmation dialog. */
    public interface ConfirmAction {
        void onConfirm();
    }
}
