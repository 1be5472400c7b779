/*
 * Receives each change to the search query and the closing of the search.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener;

public interface SearchListener {
    void onQueryChanged(String query);

    void onSearchClosed();
}
