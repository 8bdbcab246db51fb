/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no served version holds every
 * class the app calls, and the ad service is not rebuilt. Every ad request fails as it does offline.
 */
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Each call gives a new instance in this stub; the SDK hands back one shared instance.
        return new RewardedVideoAd();
    }
}
