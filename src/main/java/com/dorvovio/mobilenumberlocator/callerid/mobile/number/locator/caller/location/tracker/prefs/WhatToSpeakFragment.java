/*
 * Shows the what_to_speak preference screen, inflating its XML at the rootKey given, so a nested
 * screen can be shown on its own.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;

public class WhatToSpeakFragment extends PreferenceFragmentCompat {

    public WhatToSpeakFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.what_to_speak, rootKey);
    }

}
