/*
 * Told of a tap on a list item, with its position and view.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(int position, View v);
}
