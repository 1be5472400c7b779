/*
 * Describes a region by code, city, district, state and zone, plus an active flag. All strings
 * start null and the setters store values unchecked, so a RegionInfo may be only partly filled.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model;

public class RegionInfo {
    private String code;
    private String city;
    private String district;
    private String state;
    private String zone;
    /**
     * Stays false until setActive(true) is called; nothing here ties it to the other fields.
     */
    private boolean active;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
