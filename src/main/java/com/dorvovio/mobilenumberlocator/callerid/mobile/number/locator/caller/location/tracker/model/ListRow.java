/*
 * Carries the four text fields of one list row: title, subtitle, icon URL and description. Every
 * field starts null and the setters store values as given, so readers must handle null themselves.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model;

public class ListRow {
    private String title;
    private String subtitle;
    /**
     * Held as a plain string; nothing here checks that it is a well-formed URL.
     */
    private String iconUrl;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
