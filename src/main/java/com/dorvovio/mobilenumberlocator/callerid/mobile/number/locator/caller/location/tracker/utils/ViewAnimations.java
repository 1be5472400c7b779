package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import android.view.View;

/**
 * Fades a view in or out. A hidden view becomes INVISIBLE, so it keeps its place in the layout.
 */
public class ViewAnimations {

    private static final long DURATION = 200;

    public static void show(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(DURATION);
    }

    public static void hide(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        });
    }
}
