/*
 * Receives per-item menu choices by position: call, SMS, pin and block.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener;

public interface ItemMenuListener {
    void onCallClicked(int position);

    void onSmsClicked(int position);

    void onPinClicked(int position);

    void onBlockClicked(int position);
}
