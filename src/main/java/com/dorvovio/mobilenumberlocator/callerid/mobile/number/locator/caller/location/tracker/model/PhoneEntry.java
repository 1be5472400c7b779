/*
 * Stores a call's date, duration and call type as ready-made strings, so callers format them
 * before setting; nothing here parses or checks them.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model;

/**
 * One call of a number's history.
 */
public class PhoneEntry {
    /**
     * Kept as text rather than a timestamp, so comparing two dates compares their strings.
     */
    private String date;
    private String duration;
    private String callType;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }
}
