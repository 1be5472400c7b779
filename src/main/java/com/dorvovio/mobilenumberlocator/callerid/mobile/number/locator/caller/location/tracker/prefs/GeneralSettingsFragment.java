/*
 * Shows the general settings screen by inflating its preference XML when the support preference
 * framework asks for preferences; the fragment keeps no state of its own.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;

public class GeneralSettingsFragment extends PreferenceFragmentCompat {


    public GeneralSettingsFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        addPreferencesFromResource(R.xml.gen_settings_pref);
    }


    @Override
    public void onStart() {
        super.onStart();
    }
}
