/*
 * Receives a position when pages scroll and when a page is selected.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener;

public interface PageListener {
    void onPageScrolled(int position);

    void onPageSelected(int position);
}
