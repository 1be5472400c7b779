/*
 * Shows the block-calls preference screen, loading it from its XML resource in onCreate rather
 * than in onCreatePreferences, and paints the root view in the light material background color
 * once it is created.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;

public class BlockCallsFragment extends PreferenceFragmentCompat {
    public BlockCallsFragment() {}

    public BlockCallsFragment(Context appContext) {
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreatePreferences is left empty, so this call is where the screen's preferences come
        // from.
        addPreferencesFromResource(R.xml.blockcalls_prefs);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.background_material_light));
    }
}
