/*
 * Holds app-wide static ad state: a shared interstitial ad, a counter and a global switch that
 * turns ads off. isOnline also serves as the ad gate and reports false whenever the switch is set.
 * admobInterstitialAds builds the shared interstitial and, only when ads are on, starts loading it
 * and attaches its listener.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class GllobalItem {

    public static InterstitialAd mInterstitialAd;
    public static int CountValue;

    public static boolean disableAllAds = false;

    /**
     * Reports an active or connecting network through ConnectivityManager; when disableAllAds is
     * true it returns false without checking, so callers treat the device as offline.
     */
    public static boolean isOnline(Context cnt) {
        if (!disableAllAds) {
            ConnectivityManager cm = (ConnectivityManager) cnt
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        }
        return false;
    }

    public static void admobInterstitialAds(Context mContext) {
        // Each call replaces the static interstitial, so callers have to read
        // GllobalItem.mInterstitialAd after the call rather than keep a reference from before it.
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(mContext.getString(R.string.admob_interstial));
        // With ads disabled, the interstitial gets its unit id but is never loaded and gets no
        // listener.
        if (!disableAllAds) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    // Loads the next ad
                    GllobalItem.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }


            });
        }
    }
}
