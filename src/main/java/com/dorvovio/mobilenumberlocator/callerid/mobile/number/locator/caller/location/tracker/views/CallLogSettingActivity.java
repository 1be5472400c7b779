/*
 * Shows the settings screen by placing a ToastSettingsFragment in fragment_container under the tag
 * "InfoSettingsFragment", below a toolbar that serves as the action bar. On a fresh start it
 * reuses a fragment already registered under that tag, or creates one. After a recreation the
 * fragment manager restores the fragment, so nothing is added. The home/up button finishes the
 * activity.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.ToastSettingsFragment;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

/**
 * Hosts the settings fragment, adding it only when it isn't there yet.
 */
public class CallLogSettingActivity extends AppCompatActivity {

	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies when the layout is inflated.
		super.setTheme(AppUtils.defaultTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_frame_layout);
		toolbar = (Toolbar) findViewById(R.id.toolbar_view);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true); 


		if(savedInstanceState == null) {
			// The lookup finds a fragment only if this tag matches the one passed to the
			// transaction below.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("InfoSettingsFragment");
			if(fragment == null)
				fragment = new ToastSettingsFragment();   

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container, fragment, "InfoSettingsFragment"); 
			fragmentTransaction.commit();
		}
	} 

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	} 

}
