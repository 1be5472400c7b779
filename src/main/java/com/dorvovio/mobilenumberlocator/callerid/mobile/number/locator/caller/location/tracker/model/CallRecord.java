/*
 * Holds one call's type, number, address, timestamp, summary and name as plain mutable fields with
 * no checks, filled in by whatever code builds the record.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model;

public class CallRecord {
    /**
     * A raw int with no range check; its meaning is set by the code that fills it.
     */
    private int type;
    private String number;
    private String address;
    /**
     * Stored as given; nothing here fixes its unit or time zone.
     */
    private long timestamp;
    private String summary;
    private String name;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setName(String name) {
        this.name = name;
    }
}
