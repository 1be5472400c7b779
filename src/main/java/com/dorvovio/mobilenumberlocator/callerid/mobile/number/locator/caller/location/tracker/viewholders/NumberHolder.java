/*
 * Holds one phone number string, readable only through getNumber.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders;

public class NumberHolder {

    private String number;

    public String getNumber() {
        return number;
    }
}
