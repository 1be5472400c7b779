/*
 * Lets the user earn coins toward turning off ads by sharing the app, tapping a video-ad card,
 * rating the app once, or installing listed apps on the screen opened from the more-apps card.
 * Every reward is written to the shared preferences file named by PrefKeys.prefsName and added to
 * the total under coinCounterKey, while per-source counters and flags cap how much each source can
 * pay. Each credit adds its reward to the total stored at that tap. After a credit,
 * invalidateOptionsMenu makes onPrepareOptionsMenu reread the total into coinCount and show it in
 * the menu. Each time the screen resumes, a total of 100 or more sets adsDisabledKey.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.commongift;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;

public class AdRemovalActivity extends AppCompatActivity
        implements RewardedVideoAdListener {
    private LinearLayout shareLayout,watchAdLayout,moreAppLayout;
    LinearLayout rateLayout;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private RewardedVideoAd rewardedAd;
    /**
     * Each flag is set once its source has hit its limit, and is reloaded from preferences at
     * start; while true, a tap only shows the limit toast.
     */
    private boolean shareUnlocked,watchAdUnlocked;
    /**
     * Cached coin total, loaded in loadPreferences and refreshed by onPrepareOptionsMenu and
     * onResume; the click handlers read the stored total instead, as this may not be refreshed yet.
     */
    int coinCount=0;
    private String logTag = "AdRemovalActivity";

    /**
     * Share pays 5 coins per tap while the share counter is below 20, so counters 0, 5, 10 and 15
     * each pay, giving four shares and 20 coins in all.
     */
    int shareCoins = 5;
    int shareLimit = 20;
    /**
     * Watch-ad taps pay 5 coins while the watch counter is below 25, so counters 0 through 20 pay,
     * giving five taps and 25 coins in all.
     */
    int watchAdCoins = 5;
    int watchAdLimit = 25;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_removal);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Must run before any click listener fires, since they all read prefs and the cached flags
        // set here.
        loadPreferences();
        // Load a reward based video ad
        rewardedAd = MobileAds.getRewardedVideoAdInstance(AdRemovalActivity.this);
        // The listener is registered before the first load is requested, so callbacks from that
        // load reach this activity.
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();
        shareLayout = (LinearLayout) findViewById(R.id.llShareApp);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter grows by shareCoins per credited tap, so it holds coins earned by
                // sharing rather than a count of taps.
                int prevShareCounter = prefs.getInt(PrefKeys.shareCounterKey, 0);
                if (!shareUnlocked) {
                    prefsEditor = prefs.edit();
                    if (prevShareCounter < shareLimit) {
                        // The credit is saved before the share sheet opens, so cancelling the
                        // chooser still keeps the coins.
                        prefsEditor.putInt(PrefKeys.shareCounterKey, prevShareCounter + shareCoins);
                        // The new total is the stored total plus 5, read now, since two quick taps
                        // can both come before onPrepareOptionsMenu refreshes coinCount.
                        prefsEditor.putInt(PrefKeys.coinCounterKey, prefs.getInt(PrefKeys.coinCounterKey, 0) + shareCoins);
                        prefsEditor.apply();
                        // A failure to open the chooser is swallowed, and the coins written above
                        // stay.
                        try {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                            startActivity(Intent.createChooser(shareIntent, "choose"));
                        } catch (Exception e) {
                        }
                        // Forces onPrepareOptionsMenu to run again, so the menu shows the new
                        // total and coinCount is refreshed.
                        invalidateOptionsMenu();
                    } else {
                        // Reached on the first tap with the counter at 20 or more; the stored flag
                        // keeps the source locked on later launches.
                        prefsEditor.putBoolean(PrefKeys.shareKey, true);
                        prefsEditor.apply();
                        shareUnlocked = true;
                        Toast.makeText(AdRemovalActivity.this, "limit exceed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AdRemovalActivity.this, "limit exceed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        watchAdLayout = (LinearLayout) findViewById(R.id.llWatchAd);
        watchAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int prevWatchCounter = prefs.getInt(PrefKeys.watchCounterKey, 0);
                if (!watchAdUnlocked) {
                    prefsEditor = prefs.edit();
                    // The same counter pattern as sharing: the counter rises by 5 per credited tap
                    // and locks on the first tap at 25.
                    if (prevWatchCounter < watchAdLimit) {
                        prefsEditor.putInt(PrefKeys.watchCounterKey, prevWatchCounter + watchAdCoins);
                        prefsEditor.putInt(PrefKeys.coinCounterKey, prefs.getInt(PrefKeys.coinCounterKey, 0) + watchAdCoins);
                        prefsEditor.apply();
                        invalidateOptionsMenu();
                    } else {
                        prefsEditor.putBoolean(PrefKeys.watchAdKey, true);
                        prefsEditor.apply();
                        watchAdUnlocked = true;
                        Toast.makeText(AdRemovalActivity.this, "limit exceed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AdRemovalActivity.this, "limit exceed", Toast.LENGTH_SHORT).show();
                }
                // Runs after the coin step on every tap, whether or not coins were paid, and calls
                // show() only while isLoaded reports an ad is ready.
                if (rewardedAd.isLoaded()) {
                    rewardedAd.show();
                }
            }
        });

        moreAppLayout = (LinearLayout) findViewById(R.id.llMoreApp);
        moreAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdRemovalActivity.this, MoreInstallActivity.class);
                startActivity(intent);
            }
        });


        rateLayout = (LinearLayout) findViewById(R.id.rlRate);
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onlyOneKey defaults to true, so the first rating tap ever pays 10 coins and
                // stores false; later taps only show the toast.
                boolean firstTime = prefs.getBoolean(PrefKeys.onlyOneKey, true);
                if (firstTime) {
                    prefsEditor = prefs.edit();
                    int getRatingCoins = 10;
                    prefsEditor.putInt(PrefKeys.coinCounterKey, prefs.getInt(PrefKeys.coinCounterKey, 0) + getRatingCoins);
                    prefsEditor.putBoolean(PrefKeys.onlyOneKey, false);
                    prefsEditor.apply();
                    invalidateOptionsMenu();
                } else {
                    Toast.makeText(AdRemovalActivity.this, "limit exceed", Toast.LENGTH_SHORT).show();
                }
                // The store page opens on every tap, paid or not; if nothing handles the market
                // scheme, the store's web page for the same package opens instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                }
            }
        });

        // Opens the app's store page the same way as the rate card, but pays no coins.
        findViewById(R.id.fl_adplaceholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (Exception ex) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                }
            }
        });
    }

    // get initial data
    void loadPreferences() {
        // This is the same file MoreInstallActivity writes to, so install coins earned there
        // appear in this total.
        prefs = getSharedPreferences(PrefKeys.prefsName, Context.MODE_PRIVATE);
        this.coinCount = prefs.getInt(PrefKeys.coinCounterKey, 0);
        this.shareUnlocked = prefs.getBoolean(PrefKeys.shareKey, false);
        this.watchAdUnlocked = prefs.getBoolean(PrefKeys.watchAdKey, false);
    }
    /**
     * Requests a rewarded ad using the unit ID from resources; onRewardedVideoAdClosed() calls this again so that
     * another ad is requested.
     */
    private void loadRewardedAd() {
        rewardedAd.loadAd(getString(R.string.admob_rewaded), new AdRequest.Builder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.coin_count, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The counter and icon items take the tap and do nothing; home closes the screen.
            case R.id.miCoinCounter:
                return true;
            case R.id.miCoinIcon:
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    // show the current coin count in the menu
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rereading here picks up coins written by this screen or by MoreInstallActivity, and
        // keeps coinCount current for the menu.
        coinCount = prefs.getInt(PrefKeys.coinCounterKey, 0);
        MenuItem item = menu.findItem(R.id.miCoinCounter);
        item.setTitle(coinCount + "");
        return super.onPrepareOptionsMenu(menu);
    }
    // callbacks
    @Override
    public void onRewardedVideoAdLoaded() {
    }
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }
    @Override
    public void onRewardedVideoAdOpened() {
    }
    @Override
    public void onRewardedVideoStarted() {
    }
    @Override
    public void onRewardedVideoAdClosed() {
        // Requests another ad each time this callback fires.
        loadRewardedAd();
    }
    @Override
    public void onRewardedVideoAdLeftApplication() {
    }
    @Override
    public void onRewardedVideoCompleted() {
    }
    @Override
    public void onRewarded(RewardItem rewardItem) {
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including back from MoreInstallActivity, so install
        // coins count toward the 100 threshold.
        prefs = getSharedPreferences(PrefKeys.prefsName, Context.MODE_PRIVATE);
        coinCount = prefs.getInt(PrefKeys.coinCounterKey, 0);
        // The flag is only ever set here and never cleared; a total that reaches 100 mid-visit,
        // for example 95 plus a 5-coin share, is only acted on at the next onResume.
        if (coinCount >= 100) {
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean(PrefKeys.adsDisabledKey, true);
            prefsEditor.apply();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "Destroying helper.");
    }
}
