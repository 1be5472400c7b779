/*
 * Shows a fixed list of six apps and pays 15 coins for each one that is installed, or takes the
 * coins back when it is uninstalled. AppAdapter calls onAppToggled for every row it binds, so the
 * check runs whenever a row is shown and again on each onResume, which rebinds all rows. A string
 * stored under the app's display name marks that app as paid, and moreCounterKey holds the running
 * sum checked against maxCoins. The total under coinCounterKey is shared with AdRemovalActivity.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.commongift;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;

import java.util.ArrayList;

public class MoreInstallActivity extends AppCompatActivity
        implements AppToggleListener {
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    ArrayList<AppItem> appList = new ArrayList<>();
    /**
     * The one variable is reassigned to a new AppItem before each block, so the list holds six
     * separate objects.
     */
    AppItem currentApp; // single instance for multiple gifts
    String message = "Get 15 Coins by install this app";
    private SharedPreferences prefs;
    int coinCounter;
    int coinsPerInstall = 15;
    /**
     * The cap is checked against the stored sum before adding; see onAppToggled for how many
     * installs this allows.
     */
    int maxCoins = 45;
    String storedValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_install);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // gift 1
        currentApp = new AppItem();
        currentApp.setIcon(R.drawable.ic_gallery);
        currentApp.setName("Gallery");
        currentApp.setDescription(message);
        currentApp.setPackageName("gallery.gallerylock.galleryvault");
        appList.add(currentApp);

// gift 2
        currentApp = new AppItem();
        currentApp.setIcon(R.drawable.ic_screenrecorder);
        currentApp.setName("Screen Recorder");
        currentApp.setDescription(message);
        currentApp.setPackageName("lipsi.videoeditor.followers.screenrecorder");
        appList.add(currentApp);

// gift 3
        currentApp = new AppItem();
        currentApp.setIcon(R.drawable.ic_videomaker);
        currentApp.setName("Photo Video Maker");
        currentApp.setDescription(message);
        currentApp.setPackageName("photo.maker.photoeditor.videoeditor");
        appList.add(currentApp);

// gift 4
        currentApp = new AppItem();
        currentApp.setIcon(R.drawable.ic_callrecorder);
        currentApp.setName("Call Recorder");
        currentApp.setDescription(message);
        currentApp.setPackageName("com.automatic.truecall.recorder");
        appList.add(currentApp);

// gift 5
        currentApp = new AppItem();
        currentApp.setIcon(R.drawable.ic_frame);
        currentApp.setName("Photo Frame");
        currentApp.setDescription(message);
        currentApp.setPackageName("frame.poster.hordingframe");
        appList.add(currentApp);

// gift 6
        currentApp = new AppItem();
        currentApp.setIcon(R.drawable.ic_flashlight);
        currentApp.setName("Flash Light");
        currentApp.setDescription(message);
        currentApp.setPackageName("emoji.flashlight.brightestflashlight");
        appList.add(currentApp);


        prefs = getSharedPreferences(PrefKeys.prefsName, Context.MODE_PRIVATE);
        coinCounter = prefs.getInt(PrefKeys.coinCounterKey, 0);
        // A one-column grid, so the rows stack as a single list.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        // Passes this activity as the listener, so binding a row calls back into onAppToggled.
        adapter = new AppAdapter(this, appList, this);
        recyclerView.setAdapter(adapter);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding every row rechecks each app, so installs or removals made while away are paid
        // or reversed on return.
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onAppToggled(String apkName, String apkPackageName) {
        // if the app was already rewarded there is no need to reward it again
        storedValue = prefs.getString(apkName, "");
        // With no stored sum the default is 15, not 0; the sums 15, 30 and 45 all pass the check
        // and 60 fails, so at most three installs pay, 45 coins in all.
        int currentSum = prefs.getInt(PrefKeys.moreCounterKey, coinsPerInstall);

        if(isPackageInstalled(apkPackageName)) {
            // An empty value means the app has not been paid; because the key is the display name,
            // two apps with the same name would share one marker.
            if(storedValue.equals("")) {
                coinCounter = prefs.getInt(PrefKeys.coinCounterKey, 0);
                if (currentSum <= maxCoins) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // Storing the package name under the display name marks the app as paid.
                    editor.putString(apkName, apkPackageName );
                    editor.putInt(PrefKeys.coinCounterKey, coinCounter + coinsPerInstall);
                    editor.putInt(PrefKeys.moreCounterKey, currentSum + coinsPerInstall);
                    editor.apply();
                } else {
                    // Shown on every rebind of an installed, unpaid app once the cap has been
                    // passed.
                    Toast.makeText(this, "limit exceed", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // app was uninstalled: take the reward back so reinstalling does not pay twice
        else{
        // Only apps marked as paid are reversed. Both the coins and the sum drop by 15, and the
        // marker is removed, so a later install is treated as unpaid again if the sum allows.
        if(prefs.contains(apkName)) {
            coinCounter = prefs.getInt(PrefKeys.coinCounterKey, 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(apkName);
            editor.putInt(PrefKeys.coinCounterKey, coinCounter - coinsPerInstall);
            editor.putInt(PrefKeys.moreCounterKey, currentSum - coinsPerInstall);
            editor.apply();
            }
        }
    }
    /**
     * An app counts as installed when the package manager returns its info; a missing package
     * throws NameNotFoundException and gives false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    @Override
    public void onBackPressed() {
        // Back starts AdRemovalActivity with CLEAR_TOP instead of finishing, so an existing
        // instance below is brought forward with this screen cleared off above it, and its
        // onResume rechecks the total.
        Intent intent = new Intent(MoreInstallActivity.this, AdRemovalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
