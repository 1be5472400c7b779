/*
 * Hosts BlockCallsFragment in fragment_container under the tag "BlockSettingsFragment". The
 * toolbar up button and the back key both call AppUtils.decrementAdsCounter as they leave the
 * screen.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.BlockCallsFragment;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

public class CallLogBlockSettings extends AppCompatActivity {

    private Toolbar toolbar;

    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppUtils.defaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_frame_layout);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            // Reuses a fragment already registered under the tag before creating a new one.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("BlockSettingsFragment");
            if (fragment == null) {
                fragment = new BlockCallsFragment(this);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The same tag is used here so that the lookup above can find this fragment.
            transaction.replace(R.id.fragment_container, fragment, "BlockSettingsFragment");
            transaction.commit();
        }
    }

    protected void onResume() {
        super.onResume();
    }

    public void onBackPressed() {
        // Back decrements the counter after the default back handling, and up does it before
        // finish.
        super.onBackPressed();
        AppUtils.decrementAdsCounter();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                AppUtils.decrementAdsCounter();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
