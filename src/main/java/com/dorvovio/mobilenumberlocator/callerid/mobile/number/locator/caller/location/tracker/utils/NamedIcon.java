/*
 * Holds a display name and a drawable resource id, both set only by the constructor.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

public class NamedIcon {

	private String name;
	private int iconRes;

    public NamedIcon(String n, int icon){
        name = n;
		iconRes = icon;
    }

	 public String getName() {
		 return name;
	 }

	 public int getIconRes() {
		 return iconRes;
	 }
}
