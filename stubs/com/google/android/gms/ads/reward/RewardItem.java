// Stand-in for AdMob (not served here): a reward, never granted since no video is ever shown.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
