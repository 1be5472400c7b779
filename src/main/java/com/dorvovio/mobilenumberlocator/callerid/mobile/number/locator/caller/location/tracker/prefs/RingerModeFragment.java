/*
 * Shows the ringer mode preference screen, inflating its XML at the rootKey the framework passes,
 * so a nested screen can be opened directly.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;

public class RingerModeFragment extends PreferenceFragmentCompat {

    public RingerModeFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.ringermode, rootKey);
    }

}
