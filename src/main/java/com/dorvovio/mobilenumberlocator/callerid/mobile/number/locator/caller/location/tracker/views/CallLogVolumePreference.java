/*
 * Hosts a WhatToSpeakFragment on a dialog-themed screen. The theme is set before super.onCreate so
 * the window is built with it. The fragment is added only on a fresh start, because after
 * recreation the fragment manager restores the one tagged "volume_fragment". A fragment already
 * under that tag is reused rather than duplicated.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.WhatToSpeakFragment;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

public class CallLogVolumePreference extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setTheme(AppUtils.dialogTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_main_frame);
        if (savedInstanceState == null) {
            String fragName = "volume_fragment";
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragName);
            if (null == fragment) {
                fragment = new WhatToSpeakFragment();
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // replace removes whatever is already in fragment_container before adding this one.
            fragmentTransaction.replace(R.id.fragment_container, fragment, fragName);
            fragmentTransaction.commit();
        }
    }

}
