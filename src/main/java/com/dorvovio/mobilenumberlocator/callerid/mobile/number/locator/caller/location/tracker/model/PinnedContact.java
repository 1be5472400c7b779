/*
 * Describes one pinned contact: phone, name, label, photo and two flags. The hidden and pinned
 * flags have setters but no getters, so this class only writes them. PinStorage stores lists of
 * this class with Gson, which reads fields directly, so both flags still go into the saved JSON
 * and come back on load.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model;

public class PinnedContact {
    private String phone;
    private String name;
    private String label;
    private String photo;
    private boolean hidden;
    private boolean pinned;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
}
