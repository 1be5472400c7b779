package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model;

/**
 * Header row of an indexed contact list: the section title, how many rows it holds and the
 * index of its first row. The three screens that build headers name the setters differently.
 */
public class SectionHeader {
    private String title;
    private int count;
    private int startPosition;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLetter(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setItemCount(int count) {
        this.count = count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setFirstIndex(int startPosition) {
        this.startPosition = startPosition;
    }
}
