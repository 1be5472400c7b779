package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import android.graphics.Color;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;

import java.util.Random;

public class ColorUtils {

    private static final Random random = new Random();

    // Round avatar backgrounds shown behind a contact's initial, one per theme colour.
    private static final int[] shortMatDrawables = {
            R.drawable.splash_bg_blue, R.drawable.splash_bg_red, R.drawable.splash_bg_green,
            R.drawable.splash_bg_pink, R.drawable.splash_bg_yellow
    };

    private static final int[] fullMatColors = {
            R.color.bluePrimaryColor, R.color.redPrimaryColor, R.color.greenPrimaryColor,
            R.color.pinkPrimaryColor, R.color.yellowPrimaryColor, R.color.blueAccentColor,
            R.color.redAccentColor, R.color.greenAccentColor, R.color.pinkAccentColor,
            R.color.yellowAccentColor
    };

    /** A drawable resource id, for setImageResource. */
    public static int randomShortMatColor() {
        return shortMatDrawables[random.nextInt(shortMatDrawables.length)];
    }

    /** A colour resource id, for getResources().getColor. */
    public static int randomFullMatColor() {
        return fullMatColors[random.nextInt(fullMatColors.length)];
    }

    /** Moves each channel of argb the given fraction (0..1) of the way to white; alpha is kept. */
    public static int lightenColor(int argb, float factor) {
        int red = (int) (Color.red(argb) + (255 - Color.red(argb)) * factor);
        int green = (int) (Color.green(argb) + (255 - Color.green(argb)) * factor);
        int blue = (int) (Color.blue(argb) + (255 - Color.blue(argb)) * factor);
        return Color.argb(Color.alpha(argb), red, green, blue);
    }

    /**
     * The "toast_text_color" index that reads best on argb: 0 (black text) on a light colour,
     * 1 (white text) on a dark one.
     */
    public static int contrastIndex(int argb) {
        double luminance = (0.299 * Color.red(argb) + 0.587 * Color.green(argb) + 0.114 * Color.blue(argb)) / 255;
        return luminance > 0.5 ? 0 : 1;
    }
}
