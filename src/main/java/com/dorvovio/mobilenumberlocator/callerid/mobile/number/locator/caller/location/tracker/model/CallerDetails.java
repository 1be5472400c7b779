package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model;

import java.util.List;

/**
 * One call log row. The list screen stores the log columns under these names (see
 * CallLogFragment.queryCallLogs): region = number, country = name, address = photo,
 * displayName = association, number = call type, location = date, note = SIM slot,
 * carrier = log_loc and imagePath = log_operator. getName() and getOperatorLogo() both give the
 * operator. hidden and selected are the same selection flag.
 */
public class CallerDetails {
    private String displayName;
    private String number;
    private String country;
    private String region;
    private String address;
    private String location;
    private String carrier;
    private String note;
    private int rank;
    private String imagePath;
    private List<String> tags;
    private boolean selected;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getOperatorLogo() {
        return imagePath;
    }

    public String getName() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public boolean isHidden() {
        return selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHidden(boolean selected) {
        this.selected = selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
