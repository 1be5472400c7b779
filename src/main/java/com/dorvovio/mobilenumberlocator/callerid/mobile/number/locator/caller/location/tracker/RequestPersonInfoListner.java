package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

/** Receives the online lookup's reply on the main thread. */
public interface RequestPersonInfoListner {
    /** The whole JSON reply of the lookup server. */
    void requestCallback(String results);

    /** The first match's name and photo address (either may be null). */
    void requestCallback(String name, String photoUrl);
}
