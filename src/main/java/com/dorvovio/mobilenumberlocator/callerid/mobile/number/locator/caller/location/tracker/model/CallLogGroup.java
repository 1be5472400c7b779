/*
 * Holds a group of call records with a count, title, subtitle and timestamp, set through plain
 * accessors with no checks. The count is stored on its own and is not worked out from the items,
 * so nothing here keeps the two in step.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model;

import java.util.List;

public class CallLogGroup {
    private int count;
    private String subtitle;
    /**
     * Keeps the list it is given, without copying it; null until setItems is called.
     */
    private List<CallRecord> items;
    private long timestamp;
    private String title;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public List<CallRecord> getItems() {
        return items;
    }

    public void setItems(List<CallRecord> items) {
        this.items = items;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
