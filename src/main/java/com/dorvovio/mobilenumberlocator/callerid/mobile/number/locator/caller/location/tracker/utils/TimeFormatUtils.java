package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {

    /** A call duration in seconds as HH:mm:ss, for example 3725 gives 01:02:05. */
    public static String formatDuration(int seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /** Epoch milliseconds as text (the last backup time) as a full date and time, or "" if unreadable. */
    public static String formatFullDate(String millisText) {
        try {
            Date date = new Date(Long.parseLong(millisText.trim()));
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Epoch milliseconds as text (a call log date) for a list row: the time for today's calls,
     * "Yesterday", or the date. Unreadable text gives " ".
     */
    public static String formatTimestamp(String millisText) {
        try {
            Date date = new Date(Long.parseLong(millisText.trim()));
            Calendar then = Calendar.getInstance();
            then.setTime(date);
            Calendar today = Calendar.getInstance();
            if (today.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                    && today.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
                return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(date);
            }
            today.add(Calendar.DAY_OF_YEAR, -1);
            if (today.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                    && today.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
                return "Yesterday";
            }
            return new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH).format(date);
        } catch (Exception e) {
            return " ";
        }
    }
}
