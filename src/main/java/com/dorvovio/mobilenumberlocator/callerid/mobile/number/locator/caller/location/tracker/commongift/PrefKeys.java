/*
 * Key names for the single shared preferences file, prefsName, that AdRemovalActivity and
 * MoreInstallActivity both use for the coin total, the per-source counters and the flags.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.commongift;

public class PrefKeys {
    public static String shareKey = "isshare";
    public static String shareCounterKey = "sharecounter";
    public static String watchAdKey = "iswatchads";
    public static String watchCounterKey = "watchcounter";
    public static String moreCounterKey = "morecounter";
    public static String adsDisabledKey = "adsdisable";
    public static String coinCounterKey = "coincounter";
    public static String onlyOneKey = "onlyone";
    public static String prefsName = "giftpackage";
}
