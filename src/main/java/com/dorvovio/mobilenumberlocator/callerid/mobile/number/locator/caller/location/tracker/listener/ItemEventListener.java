/*
 * Receives per-item events by position: selection changes, taps, long presses, primary and
 * secondary action clicks, and tag clicks.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener;

public interface ItemEventListener {
    void onSelectionChanged(boolean checked, int position);

    void onPrimaryActionClick(int position);

    void onItemClick(int position);

    void onSecondaryActionClick(int position);

    void onItemLongClick(int position);

    void onTagClick(int position);
}
