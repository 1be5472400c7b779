/*
 * Holds app-wide colour state and small locale helpers, all read through the CallerIdApplication
 * singleton's context. applyTheme picks one of five palettes by matching the name against
 * AppUtils.themeNames indexes 0 to 4. It writes the resolved colours into static fields that other
 * code reads afterwards; until it runs with a known name, those fields stay 0. tintDecorView
 * recolours a dialog's window background depending on isInitialized, and isRtl and getLocale
 * report the current resource configuration.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.app.Dialog;
import android.view.View;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerIdApplication;

import java.util.Locale;

public class ThemeUtils {

    /**
     * These three fields hold colour resource ids, unlike the fields set by applyTheme, which hold
     * resolved ARGB values.
     */
    public static int whiteCircleColor = R.color.white_circle;
    public static int backgroundCardColor = R.color.background_card;
    public static int navColor = R.color.nav_white_color;
    /**
     * These are the resolved colours written by applyTheme. Each is 0 until a matching theme has
     * been applied, and a later call with another name overwrites them; defaultColor is not
     * written by applyTheme.
     */
    public static int darkPrimaryColor, primaryColor, accentColor, greyBackgroundColor, circleColor, defaultColor;
    /**
     * Read by tintDecorView, which recolours only while this is false.
     */
    private static boolean initialized = true;

    /**
     * Each theme has its own primary, dark primary and accent colours, while the grey background
     * and circle colour are the same for every theme. A null or unrecognised name returns without
     * touching any field, leaving the previous palette in place.
     */
    public static void applyTheme(String theme_name) {

        // Requires the application singleton to exist; it is fetched even before the null check on
        // the name.
        Context ctx = CallerIdApplication.getInstance().getApplicationContext();
        if (theme_name == null) return;

        // Index 0 reads the blue colour resources, 1 red, 2 green, 3 pink and 4 yellow. Names are
        // compared with equals, so case and spelling must match exactly.
        if (theme_name.equals(AppUtils.themeNames[0])) {
            initialized = true;

            // Below API 23 the single-argument getColor is used. From API 23 the overload that
            // takes a Theme is called with null, so both paths resolve the plain resource colour.
            if (AppUtils.sdkVersion < Build.VERSION_CODES.M) {
                darkPrimaryColor = ctx.getResources().getColor(R.color.blueDarkPrimaryColor);
                primaryColor = ctx.getResources().getColor(R.color.bluePrimaryColor);
                accentColor = ctx.getResources().getColor(R.color.blueAccentColor);

                greyBackgroundColor = ctx.getResources().getColor(R.color.blac_greyish_view_background);
                circleColor = ctx.getResources().getColor(R.color.white_circle);
            } else {
                darkPrimaryColor = ctx.getResources().getColor(R.color.blueDarkPrimaryColor, null);
                primaryColor = ctx.getResources().getColor(R.color.bluePrimaryColor, null);
                accentColor = ctx.getResources().getColor(R.color.blueAccentColor, null);

                greyBackgroundColor = ctx.getResources().getColor(R.color.blac_greyish_view_background, null);
                circleColor = ctx.getResources().getColor(R.color.white_circle, null);
            }
        } else if (theme_name.equals(AppUtils.themeNames[1])) {
            initialized = true;

            if (AppUtils.sdkVersion < Build.VERSION_CODES.M) {
                darkPrimaryColor = ctx.getResources().getColor(R.color.redDarkPrimaryColor);
                primaryColor = ctx.getResources().getColor(R.color.redPrimaryColor);
                accentColor = ctx.getResources().getColor(R.color.redAccentColor);

                greyBackgroundColor = ctx.getResources().getColor(R.color.blac_greyish_view_background);
                circleColor = ctx.getResources().getColor(R.color.white_circle);
            } else {
                darkPrimaryColor = ctx.getResources().getColor(R.color.redDarkPrimaryColor, null);
                primaryColor = ctx.getResources().getColor(R.color.redPrimaryColor, null);
                accentColor = ctx.getResources().getColor(R.color.redAccentColor, null);

                greyBackgroundColor = ctx.getResources().getColor(R.color.blac_greyish_view_background, null);
                circleColor = ctx.getResources().getColor(R.color.white_circle, null);
            }
        } else if (theme_name.equals(AppUtils.themeNames[2])) {
            initialized = true;

            if (AppUtils.sdkVersion < Build.VERSION_CODES.M) {
                darkPrimaryColor = ctx.getResources().getColor(R.color.greenDarkPrimaryColor);
                primaryColor = ctx.getResources().getColor(R.color.greenPrimaryColor);
                accentColor = ctx.getResources().getColor(R.color.greenAccentColor);

                greyBackgroundColor = ctx.getResources().getColor(R.color.blac_greyish_view_background);
                circleColor = ctx.getResources().getColor(R.color.white_circle);
            } else {
                darkPrimaryColor = ctx.getResources().getColor(R.color.greenDarkPrimaryColor, null);
                primaryColor = ctx.getResources().getColor(R.color.greenPrimaryColor, null);
                accentColor = ctx.getResources().getColor(R.color.greenAccentColor, null);

                greyBackgroundColor = ctx.getResources().getColor(R.color.blac_greyish_view_background, null);
                circleColor = ctx.getResources().getColor(R.color.white_circle, null);
            }
        } else if (theme_name.equals(AppUtils.themeNames[3])) {
            initialized = true;

            if (AppUtils.sdkVersion < Build.VERSION_CODES.M) {
                darkPrimaryColor = ctx.getResources().getColor(R.color.pinkDarkPrimaryColor);
                primaryColor = ctx.getResources().getColor(R.color.pinkPrimaryColor);
                accentColor = ctx.getResources().getColor(R.color.pinkAccentColor);

                greyBackgroundColor = ctx.getResources().getColor(R.color.blac_greyish_view_background);
                circleColor = ctx.getResources().getColor(R.color.white_circle);
            } else {
                darkPrimaryColor = ctx.getResources().getColor(R.color.pinkDarkPrimaryColor, null);
                primaryColor = ctx.getResources().getColor(R.color.pinkPrimaryColor, null);
                accentColor = ctx.getResources().getColor(R.color.pinkAccentColor, null);

                greyBackgroundColor = ctx.getResources().getColor(R.color.blac_greyish_view_background, null);
                circleColor = ctx.getResources().getColor(R.color.white_circle, null);
            }
        } else if (theme_name.equals(AppUtils.themeNames[4])) {
            initialized = true;

            if (AppUtils.sdkVersion < Build.VERSION_CODES.M) {
                darkPrimaryColor = ctx.getResources().getColor(R.color.yellowDarkPrimaryColor);
                primaryColor = ctx.getResources().getColor(R.color.yellowPrimaryColor);
                accentColor = ctx.getResources().getColor(R.color.yellowAccentColor);

                greyBackgroundColor = ctx.getResources().getColor(R.color.blac_greyish_view_background);
                circleColor = ctx.getResources().getColor(R.color.white_circle);
            } else {
                darkPrimaryColor = ctx.getResources().getColor(R.color.yellowDarkPrimaryColor, null);
                primaryColor = ctx.getResources().getColor(R.color.yellowPrimaryColor, null);
                accentColor = ctx.getResources().getColor(R.color.yellowAccentColor, null);

                greyBackgroundColor = ctx.getResources().getColor(R.color.blac_greyish_view_background, null);
                circleColor = ctx.getResources().getColor(R.color.white_circle, null);
            }
        }

    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * LightingColorFilter multiplies each colour channel by the first colour and then adds the
     * second. With black as the multiplier, every channel becomes 0 plus the added colour, so the
     * decor background is painted entirely in the resolved colour of the given resource.
     */
    public static void tintDecorView(Dialog dialog, int color) {

        Context ctx = CallerIdApplication.getInstance().getApplicationContext();
        if (!isInitialized()) {
            View decorView = dialog.getWindow().getDecorView();
            if (decorView != null) decorView.getBackground().setColorFilter(new LightingColorFilter(Color.BLACK, ctx.getResources().getColor(color)));
        }
    }

    /**
     * Reads the layout direction from the app's current configuration. Before API 17, which has no
     * layout-direction API, it always reports left-to-right.
     */
    public static boolean isRtl() {

        Context ctx = CallerIdApplication.getInstance().getApplicationContext();
        Configuration config = ctx.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } else {
            return false;
        }
    }

    public static Locale getLocale() {
        Context ctx = CallerIdApplication.getInstance().getApplicationContext();
        return ctx.getResources().getConfiguration().locale;
    }
}
