/*
 * Robolectric tests of the coin rewards and the account entries of the settings hub. Each test
 * opens a screen, taps its cards with the looper run between taps, then reads the result. Results
 * come from three places: the coin counter and ad flag in the giftpackage preferences, the toast,
 * or the intent the app started. All helpers go through the phone owned by one SettingsTest
 * instance, so launches, preference reads and started-activity queues share one application.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.commongift.AdRemovalActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.commongift.MoreInstallActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.Settings;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogListActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerInfoVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    /**
     * Built only to borrow its phone and its tap and ok helpers for driving preference screens and
     * dialogs.
     */
    private final SettingsTest ui = new SettingsTest();
    private final PhoneHost phone = ui.phone;
    /**
     * The exact link that sharing and rating must produce, built from the app's own package name
     * so it follows whatever id the build uses.
     */
    private final String store = "https://play.google.com/store/apps/details?id=" + phone.app.getPackageName();

    /**
     * The counter and the ad-removal flag live in this preferences file; fetching it on each call
     * reads whatever the app has written since.
     */
    private SharedPreferences gift() {
        return phone.app.getSharedPreferences("giftpackage", 0);
    }

    /** Settings, "Account and app", then the given entry. */
    private Activity account(String key) throws Exception {
        // The account extra opens the hub on its account section; tapping the preference with this
        // key returns the activity it starts.
        return ui.tap(phone.launch(Settings.class, new Intent().putExtra("account", true)), key);
    }

    /**
     * Clicks the view several times, running the looper for 300 ms after each click so every tap
     * is handled as a separate press before the next one.
     */
    private void tap(Activity screen, int id, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(id).performClick();
            phone.settle(300);
        }
    }

    private Intent started() {
        Intent next = shadowOf(phone.app).getNextStartedActivity();
        // Sharing may be wrapped in a chooser; unwrapping it lets the same helper read the inner
        // send or view intent either way.
        return Intent.ACTION_CHOOSER.equals(next.getAction()) ? (Intent) next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
    }

    @Test
    public void sharingPaysFiveCoinsFourTimesAndSendsTheStoreLink() throws Exception {
        Activity screen = account("remove_ads");
        // Five presses against a limit of four payouts: 4 × 5 = 20 coins, and the fifth press only
        // raises the limit toast.
        tap(screen, R.id.llShareApp, 5);
        assertEquals(20, gift().getInt("coincounter", 0));
        assertEquals("limit exceed", ShadowToast.getTextOfLatestToast());
        assertTrue(PhoneHost.screenText(screen).contains("20"));
        // The share intent left in the queue must carry the store link as its text.
        assertEquals(store, started().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void twoQuickTapsOnTheVideoCardPayForBoth() throws Exception {
        Activity screen = account("remove_ads");
        // No looper run between the two clicks, so both land before any posted work; each still
        // pays, giving 10.
        screen.findViewById(R.id.llWatchAd).performClick();
        screen.findViewById(R.id.llWatchAd).performClick();
        assertEquals(10, gift().getInt("coincounter", 0));
    }

    @Test
    public void hundredCoinsFromEverySourceHideTheMainScreenBanner() throws Exception {
        assertEquals(View.VISIBLE, phone.launch(CallLogListActivity.class, new Intent()).findViewById(R.id.adView).getVisibility());
        // These four packages are installed before the More apps screen opens; in the sequence
        // below that screen takes the counter from 55 to 100.
        for (String pkg : new String[]{"gallery.gallerylock.galleryvault", "lipsi.videoeditor.followers.screenrecorder",
                "photo.maker.photoeditor.videoeditor", "com.automatic.truecall.recorder"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(phone.app.getPackageManager()).installPackage(info);
        }
        Activity screen = account("remove_ads");
        tap(screen, R.id.llShareApp, 4);
        tap(screen, R.id.llWatchAd, 6);
        tap(screen, R.id.rlRate, 2);
        assertEquals(55, gift().getInt("coincounter", 0));
        tap(screen, R.id.llMoreApp, 1);
        MoreInstallActivity more = (MoreInstallActivity) phone.followStarted();
        assertEquals(100, gift().getInt("coincounter", 0));
        // Leaving the More apps screen at 100 coins sets adsdisable; the screen started on the way
        // back is followed so the started queue is emptied.
        more.onBackPressed();
        phone.followStarted();
        assertTrue(gift().getBoolean("adsdisable", false));
        // A fresh launch is needed because the banner's visibility is read from the flag when the
        // main screen is created.
        assertEquals(View.GONE, phone.launch(CallLogListActivity.class, new Intent()).findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void shareAndRateGoToTheAppsStorePage() throws Exception {
        CallLogListActivity main = phone.launch(CallLogListActivity.class, new Intent());
        // Drawer item 4 shares and item 5 rates; the 500 ms run lets a delayed start reach the
        // queue before it is read.
        SettingsTest.drawer(main, 4);
        phone.settle(500);
        // Checked with endsWith because the shared text may carry words before the link.
        assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        SettingsTest.drawer(main, 5);
        phone.settle(500);
        assertEquals(store, started().getDataString());
        main.onBackPressed();
        // Backing out of the main screen raises a dialog whose yes button also opens the store
        // page.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertEquals(store, started().getDataString());

        Settings settings = phone.launch(Settings.class, new Intent().putExtra("account", true));
        SettingsTest.pref(settings, "share_app_key").performClick();
        assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        ui.tap(settings, "rate_us");
        ((AppCompatRatingBar) SettingsTest.dialog().findViewById(R.id.ratingBar)).setRating(5);
        ui.ok();
        assertEquals(store, started().getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebsite() throws Exception {
        CallerInfoVersion about = (CallerInfoVersion) account("about_app");
        assertTrue(PhoneHost.screenText(about).contains("Ver3.1.0"));
        about.findViewById(R.id.website_fo).performClick();
        // Each link on the about screen must start a view intent with exactly this address.
        assertEquals("http://www.sampleapps.example", started().getDataString());
        about.findViewById(R.id.face_fo).performClick();
        assertEquals("http://www.facebook.com/Sample-Apps-100000000000000", started().getDataString());
    }
}
