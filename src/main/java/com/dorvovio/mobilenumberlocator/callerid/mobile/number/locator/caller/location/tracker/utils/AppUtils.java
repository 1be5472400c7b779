/*
 * Holds app-wide static state and helpers shared across screens. applyTheme fills the theme
 * resource ids and colors from the saved theme name, computeScreenSizes fills the size fields from
 * display metrics, and detectApiLevel sets the API-level flags. Until those methods run, the theme
 * fields keep their Blue presets and the color and size fields stay 0. Several formatters turn a
 * call-time string (ten digits of epoch seconds followed by milliseconds) into display text, and
 * each returns a fixed fallback string instead of throwing. Contact lookups go through the
 * phone-lookup provider after isInvalidPhoneNumber screens the number.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.util.Log;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerInfoSplashScreen;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {


    public static String conInfoDataName = "ConinfoData";
    public static String logInfoDataName = "loginfoData";
    public static String conRestorePath = "ConData/Restore/";
    public static String conBackUpPath = "ConData/BackUp/";
    public static String logBackUpPath = "LogData/BackUp/";
    public static String conBackUpKey = "Coninfodatazen";
    public static String conInfoAltKey = "Coninfodataz";
    public static String logInfoKey = "loginfodatazen";
    public static String logInfoAltKey = "loginfodataz";
    public static Locale currentLocale = null;
    public static int pendingCount = 0;
    public static String pendingText = null;
    /**
     * When detectApiLevel runs, exactly one of these three flags becomes true; before that, all
     * three are false.
     */
    public static boolean lollipopMode = false;
    public static boolean honeycombMode = false;
    public static boolean preHoneycombMode = false;
    public static String logTag = "IndianCallerInfo";
    /**
     * Gates the debug logging and stack traces in this class; it is off unless set elsewhere.
     */
    public static boolean debugEnabled = false;
    public static String callerInfoPath = "/CallerInfo/";
    /**
     * Resolved once, when the class loads, not on each use.
     */
    public static String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Filled by computeScreenSizes, together with the next two fields; all three are 0 until it
     * has run.
     */
    public static int screenHeightPx = 0;
    public static int maxImageHeight = 0;
    public static int dialogWidthPx = 0;

    public static int adsCounter = 0;

    /**
     * Theme resource ids, preset to the Blue theme; applyTheme overwrites the whole set with the
     * chosen theme's resources.
     */
    public static int splashBgDrawable = R.drawable.splash_bg_blue;
    public static int buttonSelectorDrawable = R.drawable.buttonselector;
    public static int playTestDrawable = R.drawable.playtest;
    public static int defaultTheme = R.style.AppTheme_Default;
    public static int fitSystemTheme = R.style.AppTheme_Default_FitSystem;
    public static int collapseBarTheme = R.style.AppTheme_Default_CollapseBar;
    public static int dialogTheme = R.style.AppTheme_Dialog_blue;
    public static int latsBeginDrawable = R.drawable.lats_begin_blue;

    /**
     * These hold resolved color values, not resource ids, and they stay 0 until applyTheme runs.
     */
    public static int primaryColor = 0;
    public static int primaryDarkColor = 0;
    public static int accentColor = 0;

    /**
     * Read once at class load; applyTheme uses it to pick the getColor overload that suits the
     * device.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public static final String[] requiredPermissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};

    /**
     * Order matters: applyTheme compares the saved name against each index in turn. Index 0 (Blue)
     * is both the default when nothing is saved and the preset of the theme fields.
     */
    public static String[] themeNames = {"Blue", "Red", "Green", "Pink", "Yellow"};

    private static boolean themeSet = true;

    public static boolean adShown = false;

    /**
     * Lowers the shared counter by one with no lower bound, and logs the new value only when
     * debugEnabled is set.
     */
    public static void decrementAdsCounter() {
        AppUtils.adsCounter--;
        if (AppUtils.debugEnabled) {
            Log.e(logTag + "Log", "Ads Counter Decremented : " + AppUtils.adsCounter);
        }
    }

    /**
     * Sets the flag for the highest band the device reaches: API 21+ sets lollipopMode, API 11 to
     * 20 sets honeycombMode, and anything older sets preHoneycombMode. The flags are never reset,
     * so a repeat call sets the same one again.
     */
    public static void detectApiLevel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lollipopMode = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            honeycombMode = true;
        } else {
            preHoneycombMode = true;
        }
    }


    /**
     * Reads the default SharedPreferences and returns false until "p_tos_accepted" has been stored
     * as true.
     */
    public static boolean isTermsAccepted(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("p_tos_accepted", false);
    }

    /**
     * Posts a notification whose tap, or whose action button, opens CallerInfoSplashScreen. Any
     * exception is swallowed, and its stack trace is printed only when debugEnabled is set, so
     * callers get no signal that posting failed.
     */
    public static void showPrivacyNotification(Context context) {
        try {
            NotificationManager mNotificationManager =
                    (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            // Both bitmaps are decoded up front; the API branch below decides which one becomes
            // the large icon.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.privacy_policy);
            Bitmap mainIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon128);
            NotificationCompat.Builder mBuilder =
                    null;
            Notification notification = null;
            // Only the API 21+ branch uses contentTitle; older versions keep contentSubject as the
            // title.
            String contentTitle = "msg";
            CharSequence contentSubject = context.getResources().getString(R.string.accept_pri);
            CharSequence contentText = context.getResources().getString(R.string.noti_msg);
            notification = new Notification();

            mBuilder = new NotificationCompat.Builder(context);


            // The request code is the current time truncated to int, and FLAG_CANCEL_CURRENT
            // cancels any matching PendingIntent first, so each call hands out a fresh intent.
            PendingIntent pi = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                    new Intent(context, CallerInfoSplashScreen.class), PendingIntent.FLAG_CANCEL_CURRENT);

            // Content shared by all versions: a ticker, big-text style so the full message shows
            // when expanded, auto-cancel on tap, and an action button that fires the same intent
            // as a tap.
            mBuilder
                    .setTicker(context.getResources().getString(R.string.app_not_work))
                    .setContentTitle(contentSubject)
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.icon128)
                    .addAction(R.drawable.transparent_win, context.getResources().getString(R.string.launch), pi)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(contentText))
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .setWhen(System.currentTimeMillis());

            // On API 21 and later, the title set above is replaced with contentTitle, priority is
            // raised to high, the privacy image becomes the large icon and the notification is
            // visible on the lock screen.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mBuilder
                        .setContentTitle(contentTitle)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentText(contentText)
                        .setLargeIcon(bitmap)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                mBuilder.setFullScreenIntent(null, true);
            } else {
                // Older versions show the app icon bitmap as the large icon instead.
                mBuilder.setLargeIcon(mainIconBitmap);
            }

            notification = mBuilder.build();

            // The id is fixed, so a repeat call replaces the notification already shown rather
            // than adding a second one.
            mNotificationManager.notify(10101, notification);
        } catch (Exception e) {
            if (AppUtils.debugEnabled) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Copies the resource set of the saved theme ("theme_select", Blue by default) into the static
     * theme fields and resolves the three colors. A stored name that matches none of themeNames
     * leaves every field as it was, and so does a null value.
     */
    public static void applyTheme(Context mContext) {
        String theme_name = AppPreferences.getInstance(mContext).getString("theme_select", themeNames[0]);
        if (theme_name == null) {
            return;
        }
        // Each branch assigns the same eight resource fields plus three colors. A new theme needs
        // a new themeNames entry and a branch that sets every one of them, or values from the
        // previously applied theme stay in place.
        if (theme_name.equals(themeNames[0])) {
            themeSet = true;
            buttonSelectorDrawable = R.drawable.buttonselector;
            playTestDrawable = R.drawable.playtest;
            defaultTheme = R.style.AppTheme_Default;
            fitSystemTheme = R.style.AppTheme_Default_FitSystem;
            dialogTheme = R.style.AppTheme_Dialog_blue;
            splashBgDrawable = R.drawable.splash_bg_blue;
            collapseBarTheme = R.style.AppTheme_Default_CollapseBar;
            latsBeginDrawable = R.drawable.lats_begin_blue;

            // getColor(int, Theme) exists only from API 23, so older devices need the
            // single-argument form. Passing a null theme reads the colors without theme
            // attributes.
            if (sdkVersion < Build.VERSION_CODES.M) {
                primaryDarkColor = mContext.getResources().getColor(R.color.blueDarkPrimaryColor);
                primaryColor = mContext.getResources().getColor(R.color.bluePrimaryColor);
                accentColor = mContext.getResources().getColor(R.color.blueAccentColor);
            } else {
                primaryDarkColor = mContext.getResources().getColor(R.color.blueDarkPrimaryColor, null);
                primaryColor = mContext.getResources().getColor(R.color.bluePrimaryColor, null);
                accentColor = mContext.getResources().getColor(R.color.blueAccentColor, null);
            }

        } else if (theme_name.equals(themeNames[1])) {
            themeSet = true;

            playTestDrawable = R.drawable.playtestred;
            buttonSelectorDrawable = R.drawable.buttonselectorred;
            splashBgDrawable = R.drawable.splash_bg_red;
            defaultTheme = R.style.AppTheme_Red;
            fitSystemTheme = R.style.AppTheme_Red_FitSystem;
            dialogTheme = R.style.AppTheme_Dialog_red;
            collapseBarTheme = R.style.AppTheme_Red_CollapseBar;
            latsBeginDrawable = R.drawable.lats_begin_red;
            if (sdkVersion < Build.VERSION_CODES.M) {
                primaryDarkColor = mContext.getResources().getColor(R.color.redDarkPrimaryColor);
                primaryColor = mContext.getResources().getColor(R.color.redPrimaryColor);
                accentColor = mContext.getResources().getColor(R.color.redAccentColor);
            } else {
                primaryDarkColor = mContext.getResources().getColor(R.color.redDarkPrimaryColor, null);
                primaryColor = mContext.getResources().getColor(R.color.redPrimaryColor, null);
                accentColor = mContext.getResources().getColor(R.color.redAccentColor, null);
            }

        } else if (theme_name.equals(themeNames[2])) {
            themeSet = true;

            playTestDrawable = R.drawable.playtestgreen;
            splashBgDrawable = R.drawable.splash_bg_green;
            defaultTheme = R.style.AppTheme_Green;
            fitSystemTheme = R.style.AppTheme_Green_FitSystem;
            dialogTheme = R.style.AppTheme_Dialog_green;
            buttonSelectorDrawable = R.drawable.buttonselectorgreen;
            latsBeginDrawable = R.drawable.lats_begin_green;
            collapseBarTheme = R.style.AppTheme_Green_CollapseBar;

            if (sdkVersion < Build.VERSION_CODES.M) {
                primaryDarkColor = mContext.getResources().getColor(R.color.greenDarkPrimaryColor);
                primaryColor = mContext.getResources().getColor(R.color.greenPrimaryColor);
                accentColor = mContext.getResources().getColor(R.color.greenAccentColor);
            } else {
                primaryDarkColor = mContext.getResources().getColor(R.color.greenDarkPrimaryColor, null);
                primaryColor = mContext.getResources().getColor(R.color.greenPrimaryColor, null);
                accentColor = mContext.getResources().getColor(R.color.greenAccentColor, null);
            }

        } else if (theme_name.equals(themeNames[3])) {
            themeSet = true;
            playTestDrawable = R.drawable.playtestpink;
            buttonSelectorDrawable = R.drawable.buttonselectorpink;
            splashBgDrawable = R.drawable.splash_bg_pink;
            defaultTheme = R.style.AppTheme_Pink;
            fitSystemTheme = R.style.AppTheme_Pink_FitSystem;
            dialogTheme = R.style.AppTheme_Dialog_pink;
            collapseBarTheme = R.style.AppTheme_Pink_CollapseBar;
            latsBeginDrawable = R.drawable.lats_begin_pink;


            if (sdkVersion < Build.VERSION_CODES.M) {
                primaryDarkColor = mContext.getResources().getColor(R.color.pinkDarkPrimaryColor);
                primaryColor = mContext.getResources().getColor(R.color.pinkPrimaryColor);
                accentColor = mContext.getResources().getColor(R.color.pinkAccentColor);
            } else {
                primaryDarkColor = mContext.getResources().getColor(R.color.pinkDarkPrimaryColor, null);
                primaryColor = mContext.getResources().getColor(R.color.pinkPrimaryColor, null);
                accentColor = mContext.getResources().getColor(R.color.pinkAccentColor, null);
            }


        } else if (theme_name.equals(themeNames[4])) {
            themeSet = true;
            playTestDrawable = R.drawable.playtestyellow;
            splashBgDrawable = R.drawable.splash_bg_yellow;
            defaultTheme = R.style.AppTheme_Yellow;
            fitSystemTheme = R.style.AppTheme_Yellow_FitSystem;
            dialogTheme = R.style.AppTheme_Dialog_yellow;
            collapseBarTheme = R.style.AppTheme_Yellow_CollapseBar;
            latsBeginDrawable = R.drawable.lats_begin_yellow;
            buttonSelectorDrawable = R.drawable.buttonselectoryellow;

            if (sdkVersion < Build.VERSION_CODES.M) {
                primaryDarkColor = mContext.getResources().getColor(R.color.yellowDarkPrimaryColor);
                primaryColor = mContext.getResources().getColor(R.color.yellowPrimaryColor);
                accentColor = mContext.getResources().getColor(R.color.yellowAccentColor);
            } else {
                primaryDarkColor = mContext.getResources().getColor(R.color.yellowDarkPrimaryColor, null);
                primaryColor = mContext.getResources().getColor(R.color.yellowPrimaryColor, null);
                accentColor = mContext.getResources().getColor(R.color.yellowAccentColor, null);
            }
        }
    }

    /**
     * Returns null if text contains any character from the set below; otherwise it returns text
     * unchanged. For example, "Home" comes back as is, while "a&b" yields null. text must not be
     * null.
     */
    public static String sanitizeText(String text) {
        boolean contains = false;
        String str = "!@#$%\"'^&*()~,'<>/?;:|[]{}=`*";
        for (int i = 0; i < str.length(); i++) {
            contains = text.indexOf(str.charAt(i)) >= 0 ? true : false;
            if (contains) {
                text = null;
                break;
            }
        }
        return text;
    }


    /**
     * Gives a short call-list label: the time alone for a call today, "Yesterday" for the previous
     * calendar day, and otherwise the date as d/M/yyyy. The time follows the device's 12/24-hour
     * setting. Any parse failure returns a single space, and that includes a string of ten
     * characters or fewer, because the millisecond part must hold at least one digit.
     */
    public static String formatCallTime(String timeStr, Context context) {
        String formattedTime = null;
        String textTime = null;
        try {
            // The first ten digits are epoch seconds, the rest are milliseconds
            String secondsText = timeStr.substring(0, 10);
            String millisText = timeStr.substring(10);
            // For "1700000000250" this gives 1700000000 seconds and 250 ms, so the Date below is
            // 1700000000250 ms. The suffix is added as a plain number, so "17000000005" adds 5 ms,
            // not 500.
            long epochSeconds = Long.parseLong(secondsText);
            long millis = Long.parseLong(millisText);
            SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            SimpleDateFormat formatterDate = new SimpleDateFormat("M/d", Locale.ENGLISH);
            SimpleDateFormat formatterDateFull = new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH);
            Date callDate = new Date(epochSeconds * 1000 + millis);
            Date now = new Date(System.currentTimeMillis());
            String formattedTime24 = formatterTime.format(callDate);
            String formattedDate = formatterDate.format(callDate);
            String formattedDateFull = formatterDateFull.format(callDate);
            boolean isDateToday = false;
            // Today means the same year and day-of-year in the default time zone, not within the
            // last 24 hours: a call at 23:59 stops counting as today right after midnight.
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(now);
            Calendar callCal = Calendar.getInstance();
            callCal.setTime(callDate);
            if (nowCal.get(Calendar.YEAR) == callCal.get(Calendar.YEAR) && nowCal.get(Calendar.DAY_OF_YEAR) == callCal.get(Calendar.DAY_OF_YEAR)) {
                isDateToday = true;
            }
            // a day back from now, for the Yesterday check below
            nowCal.add(Calendar.DAY_OF_YEAR, -1);
            // The one-day shift has to come after the today test, which needs the unshifted date;
            // from here on, nowCal holds yesterday.
            if (DateFormat.is24HourFormat(context)) {
                formattedTime = formattedTime24;
                if (isDateToday) {
                    textTime = formattedTime;
                } else {
                    if (nowCal.get(Calendar.YEAR) == callCal.get(Calendar.YEAR) && nowCal.get(Calendar.DAY_OF_YEAR) == callCal.get(Calendar.DAY_OF_YEAR)) {
                        textTime = "Yesterday";
                    } else {
                        textTime = formattedDateFull;
                    }
                }
            } else {
                // Converts the HH:mm text to 12-hour form: hour 0 becomes 12 AM, 12 stays 12 PM
                // and 13 becomes 1 PM. So "00:05" gives "12:05AM" and "13:30" gives "1:30PM", with
                // no space before the period.
                int time = Integer.parseInt(formattedTime24.substring(0, 2));
                String period;
                if (time >= 12) {
                    time = time % 12;
                    period = "PM";
                } else {
                    time = time % 12;
                    period = "AM";
                }
                if (time == 0) {
                    time = 12;
                }
                formattedTime = time + formattedTime24.substring(2, 5) + period;
                if (isDateToday) {
                    textTime = formattedTime;
                } else {
                    if (nowCal.get(Calendar.YEAR) == callCal.get(Calendar.YEAR) && nowCal.get(Calendar.DAY_OF_YEAR) == callCal.get(Calendar.DAY_OF_YEAR)) {
                        textTime = "Yesterday";
                    } else {
                        textTime = formattedDateFull;
                    }
                }
            }
            return textTime;
        } catch (Exception e) {
            textTime = " ";
            return textTime;
        }
    }

    /**
     * Formats the call time as dd/MMM/yyyy with English month abbreviations. It returns a single
     * space if timeStr cannot be split and parsed the way formatCallTime does.
     */
    public static String formatDate(String timeStr, Context context) {
        String textTime = null;
        try {
            String secondsText = timeStr.substring(0, 10);
            String millisText = timeStr.substring(10);
            long epochSeconds = Long.parseLong(secondsText);
            long millis = Long.parseLong(millisText);
            SimpleDateFormat formatterDate = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
            Date callDate = new Date(epochSeconds * 1000 + millis);
            textTime = formatterDate.format(callDate);
        } catch (Exception e) {
            textTime = " ";
        }
        return textTime;
    }

    /**
     * Returns only the clock time, in 24-hour or 12-hour form to match the device setting, and
     * drops the date. It returns "NA" if timeStr cannot be parsed.
     */
    public static String formatTime(String timeStr, Context context) {
        String formattedTime = null;
        String textTime = null;
        try {
            String secondsText = timeStr.substring(0, 10);
            String millisText = timeStr.substring(10);
            long epochSeconds = Long.parseLong(secondsText);
            long millis = Long.parseLong(millisText);
            SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            Date callDate = new Date(epochSeconds * 1000 + millis);
            Date now = new Date(System.currentTimeMillis());
            String formattedTime24 = formatterTime.format(callDate);
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(now);
            Calendar callCal = Calendar.getInstance();
            callCal.setTime(callDate);

            if (DateFormat.is24HourFormat(context)) {
                formattedTime = formattedTime24;
                textTime = formattedTime;
            } else {
                int time = Integer.parseInt(formattedTime24.substring(0, 2));
                String period;
                if (time >= 12) {
                    time = time % 12;
                    period = "PM";
                } else {
                    time = time % 12;
                    period = "AM";
                }
                if (time == 0) {
                    time = 12;
                }
                formattedTime = time + formattedTime24.substring(2, 5) + period;
                textTime = formattedTime;
            }
        } catch (Exception e) {
            textTime = "NA";
        }
        return textTime;
    }

    /**
     * Builds the time plus a date suffix. For a call today the time stands alone; another day this
     * year appends " MMM dd", and another year appends " dd MM yyyy". It falls back to a single
     * space on failure.
     */
    public static String formatDateTime(String timeStr, Context context) {
        String textTime = null;
        try {
            String secondsText = timeStr.substring(0, 10);
            String millisText = timeStr.substring(10);
            long epochSeconds = Long.parseLong(secondsText);
            long millis = Long.parseLong(millisText);
            SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            SimpleDateFormat formatterDate = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
            SimpleDateFormat formatterDateFull = new SimpleDateFormat("dd MM yyyy", Locale.ENGLISH);
            Date callDate = new Date(epochSeconds * 1000 + millis);
            Date now = new Date(System.currentTimeMillis());
            String formattedTime = formatterTime.format(callDate);
            String formattedDate = formatterDate.format(callDate);
            String formattedDateFull = formatterDateFull.format(callDate);
            boolean isDateToday = false;
            boolean isDateSameYear = false;
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(now);
            Calendar callCal = Calendar.getInstance();
            callCal.setTime(callDate);
            if (nowCal.get(Calendar.YEAR) == callCal.get(Calendar.YEAR) && nowCal.get(Calendar.DAY_OF_YEAR) == callCal.get(Calendar.DAY_OF_YEAR)) {
                isDateToday = true;
            }

            if (nowCal.get(Calendar.YEAR) == callCal.get(Calendar.YEAR)) {
                isDateSameYear = true;
            }

            if (DateFormat.is24HourFormat(context)) {
                textTime = formattedTime;
            } else {
                // Same 12-hour conversion as in formatCallTime; the converted text is written back
                // into formattedTime.
                int time = Integer.parseInt(formattedTime.substring(0, 2));
                String period;
                if (time >= 12) {
                    time = time % 12;
                    period = "PM";
                } else {
                    time = time % 12;
                    period = "AM";
                }
                if (time == 0) {
                    time = 12;
                }
                formattedTime = time + formattedTime.substring(2, 5) + period;
                textTime = formattedTime;
            }

            if (!isDateSameYear) {
                textTime = textTime + " " + formattedDateFull;
            } else {
                // Within the current year, only a call made today omits the date, so a call from
                // yesterday still gets the " MMM dd" suffix.
                if (!isDateToday) {
                    textTime = textTime + " " + formattedDate;
                }
            }
        } catch (Exception e) {
            textTime = " ";
        }
        return textTime;
    }

    /**
     * Converts dp to whole pixels. Because 0.5 is added before Math.round, results are pushed up:
     * 10 dp at density 2.0 is 20.5, which rounds to 21, and 10 dp at density 1.5 is 15.5, which
     * rounds to 16.
     */
    public static int dpToPx(Context mContext, float dp) {
        return Math.round(dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * Gives a detail-view label of the form "time, Today", "time, Yesterday" or "time, Weekday,
     * Month dd". The names and formats use the default locale, which is why the SimpleDateFormat
     * lint warning is suppressed. It returns "-" on any failure.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDetailedDate(String timeStr, Context context) {
        String formattedTime;
        String textTime = null;
        try {
            String secondsText = timeStr.substring(0, 10);
            String millisText = timeStr.substring(10);
            long epochSeconds = Long.parseLong(secondsText);
            long millis = Long.parseLong(millisText);
            SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm");
            SimpleDateFormat formatterDate = new SimpleDateFormat("dd");
            SimpleDateFormat formatterDateYear = new SimpleDateFormat("yyyy");
            Date callDate = new Date(epochSeconds * 1000 + millis);
            Date now = new Date(System.currentTimeMillis());
            String formattedTime24 = formatterTime.format(callDate);
            String formattedDate = formatterDate.format(callDate);
            String formattedDateYear = formatterDateYear.format(callDate);
            boolean isDateToday = false;
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(now);
            Calendar callCal = Calendar.getInstance();
            callCal.setTime(callDate);
            if (nowCal.get(Calendar.YEAR) == callCal.get(Calendar.YEAR) && nowCal.get(Calendar.DAY_OF_YEAR) == callCal.get(Calendar.DAY_OF_YEAR)) {
                isDateToday = true;
            }
            // a day back from now, for the Yesterday check below
            nowCal.add(Calendar.DAY_OF_YEAR, -1);
            String period;
            if (DateFormat.is24HourFormat(context)) {
                formattedTime = formattedTime24;
            } else {
                int time = Integer.parseInt(formattedTime24.substring(0, 2));
                if (time >= 12) {
                    time = time % 12;
                    period = "PM";
                } else {
                    time = time % 12;
                    period = "AM";
                }
                if (time == 0) {
                    time = 12;
                }
                formattedTime = time + formattedTime24.substring(2, 5) + period;
            }
            // getWeekdays is indexed by Calendar.DAY_OF_WEEK (1 = Sunday through 7) and getMonths
            // by Calendar.MONTH (0 = January), so the calendar fields can index them directly.
            DateFormatSymbols symbols = new DateFormatSymbols();
            String weekdays[] = symbols.getWeekdays();
            String months[] = symbols.getMonths();
            // For example, in 12-hour mode a call today at 21:05 reads "9:05PM, Today".
            if (isDateToday) {
                textTime = formattedTime + ", " + "Today";
            } else {
                if (nowCal.get(Calendar.YEAR) == callCal.get(Calendar.YEAR) && nowCal.get(Calendar.DAY_OF_YEAR) == callCal.get(Calendar.DAY_OF_YEAR)) {
                    textTime = formattedTime + ", " + "Yesterday";
                } else {

                    textTime = formattedTime + ", "
                            + weekdays[callCal.get(Calendar.DAY_OF_WEEK)]
                            + ", "
                            + months[callCal.get(Calendar.MONTH)]
                            + " "
                            + formattedDate;
                }
            }
        } catch (Exception e) {
            textTime = "-";
        }
        return textTime;
    }


    /**
     * Looks up the display name of the first contact whose number matches, through PhoneLookup. It
     * returns null for a number that isInvalidPhoneNumber rejects, when nothing matches, or on any
     * exception.
     */
    public static String getContactName(Context context, String number) {
        try {
            if (AppUtils.isInvalidPhoneNumber(number)) {
                return null;
            }
            String name = null;
            String[] projection = new String[]{
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME};

            // Uri.encode escapes characters such as '#' and spaces, so the whole number stays a
            // single path segment of the filter URI.
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
            if (cursor != null) {
                // Only the first row is read, so when several contacts share the number, whichever
                // one the provider returns first wins.
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
            }
            // The name string is read before the cursor is closed, so it is still usable after
            // closing.
            if (cursor != null)
                cursor.close();
            return name;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs the same lookup as getContactName but returns the first match's _ID. -11 marks an
     * invalid number, no match or an exception, so callers must test for that value rather than
     * for 0 or -1.
     */
    public static long getContactId(Context context, String number) {
        try {
            if (AppUtils.isInvalidPhoneNumber(number)) {
                return -11;
            }
            long contactId = -11;


            String[] projection = new String[]{
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME};

            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

            Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                }
            }

            if (cursor != null)
                cursor.close();


            return contactId;
        } catch (Exception e) {
        }
        return -11;
    }

    /**
     * Sets screenHeightPx, dialogWidthPx and maxImageHeight by density tier. Dialog width is
     * always width / 1.2. The height divisor is 1.7, except 1.9 for densities from 1.5 up to 2 and
     * 1.5 for densities below 1. For example, at density 3.0 and 1080x1920 this gives 1920 / 1.7 =
     * 1129, 1080 / 1.2 = 900, and an image height of 130 * 3 = 390.
     */
    public static void computeScreenSizes(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        float height = context.getResources().getDisplayMetrics().heightPixels;
        float width = context.getResources().getDisplayMetrics().widthPixels;
        double densityVal = density;
        if (densityVal >= 4.0) {
            screenHeightPx = (int) (height / 1.7);
            dialogWidthPx = (int) (width / 1.2);
            maxImageHeight = (int) (150 * density);
        } else if (densityVal >= 3.0) {
            screenHeightPx = (int) (height / 1.7);
            dialogWidthPx = (int) (width / 1.2);
            maxImageHeight = (int) (130 * density);
        } else if (densityVal >= 2.0) {
            screenHeightPx = (int) (height / 1.7);
            dialogWidthPx = (int) (width / 1.2);
            maxImageHeight = (int) (130 * density);
        } else if (densityVal >= 1.5) {
            screenHeightPx = (int) (height / 1.9);
            dialogWidthPx = (int) (width / 1.2);
            maxImageHeight = (int) (100 * density);
        } else if (densityVal >= 1) {
            screenHeightPx = (int) (height / 1.7);
            dialogWidthPx = (int) (width / 1.2);
            maxImageHeight = (int) (80 * density);
        } else {
            screenHeightPx = (int) (height / 1.5);
            dialogWidthPx = (int) (width / 1.2);
            maxImageHeight = (int) (80 * density);
        }
    }

    /**
     * Returns true if a network is present. On API 23+, any active network counts, without its
     * capabilities being checked; on older versions, any NetworkInfo that reports connected
     * counts. Any exception gives false.
     */
    public static boolean isInternetAvailable(Context context) {
        boolean isConnected = false;
        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // getAllNetworkInfo is deprecated from API 23, which is why getActiveNetwork is used
            // there instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    isConnected = true;
                }
            } else {
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                for (NetworkInfo aInfo : info) {
                    if (aInfo.isConnected()) {
                        isConnected = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            if (AppUtils.debugEnabled) {
                Log.e(logTag, "Internet is not Available");
            }
        }
        return isConnected;
    }


    /**
     * Accepts 6 to 13 characters with no ASCII letters; digits, '+', '*', '#' and spaces all pass.
     * For example, "12345" is too short and "555ABC1" contains letters, so both are invalid.
     */
    public static boolean isInvalidPhoneNumber(String phone) {
        return phone == null || phone.length() < 6 || phone.length() > 13 || phone.matches(".*[a-zA-Z].*");
    }

    /**
     * Replaces every '#' with its percent-encoded form so the text can go into a URI, and leaves
     * other characters as they are: "*123#" becomes "*123%23". phoneRaw must not be null.
     */
    public static String encodeHash(String phoneRaw) {
        String phoneFinal = "";
        char[] array = phoneRaw.toCharArray();
        for (char item : array) {
            if (item == '#') {
                phoneFinal += Uri.encode("#");
            } else {
                phoneFinal += item;
            }
        }
        return phoneFinal;
    }


}
