/*
 * Receives the new position each time the position changes.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener;

public interface PositionListener {
    void onPositionChanged(int position);
}
