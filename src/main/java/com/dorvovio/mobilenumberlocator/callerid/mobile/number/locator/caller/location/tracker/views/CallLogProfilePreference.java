/*
 * Shows the profile preferences in a dialog-themed activity by placing a RingerModeFragment in
 * fragment_container under the tag "profile_fragment". On a fresh start it reuses a fragment
 * already registered under that tag, or creates a new one. After a recreation it adds nothing, and
 * the fragment manager restores the fragment it saved.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.RingerModeFragment;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

/**
 * Hosts the profile preference fragment, adding it only when it isn't there yet.
 */
public class CallLogProfilePreference extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies when the window and views are
		// created.
		super.setTheme(AppUtils.dialogTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_main_frame);

		if(savedInstanceState == null) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("profile_fragment");
			if(fragment == null)
				fragment = new RingerModeFragment();

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container, fragment, "profile_fragment");
			fragmentTransaction.commit();
		}  
	}
 
}
