/*
 * A plain holder for one listed app: a drawable resource id for the icon, the display name, the
 * row text, and the package name used for install checks and store links.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.commongift;

public class AppItem {
    int icon;
    String name;
    String description;
    String packageName;

    public int getIcon() {
        return icon;
    }
    public void setIcon(int icon) {
        this.icon = icon;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String value) {
        this.description = value;
    }
    public String getPackageName() {
        return packageName;
    }
    public void setPackageName(String value) {
        this.packageName = value;
    }
}
