/*
 * Shows a settings screen by placing a VolumeSettingsFragment into the layout's fragment
 * container, below a toolbar with up navigation. The fragment is added only on first creation.
 * Both the back button and the up arrow decrement the shared ad counter before leaving.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.VolumeSettingsFragment;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

public class CallLogTtsSettings extends AppCompatActivity {
	
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setTheme(AppUtils.defaultTheme);
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_frame_layout);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar_view);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// After a recreation the fragment manager restores the fragment under its tag by itself,
		// so the transaction runs only when there is no saved state.
		if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("VoiceFragmentLoader");
            if (fragment == null) {
                fragment = new VolumeSettingsFragment(this);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The tag lets findFragmentByTag above find an existing instance instead of building a
            // new one.
            transaction.replace(R.id.fragment_container, fragment, "VoiceFragmentLoader");
            transaction.commit();
        }
	}
	@Override
	protected void onResume() {
		super.onResume();
		getApplication().getSharedPreferences("promotion", Context.MODE_PRIVATE).getLong("promo_count", 0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AppUtils.decrementAdsCounter();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			  AppUtils.decrementAdsCounter();
		      finish();
		      return true;
		}
		 return super.onOptionsItemSelected(item);
	}
}
