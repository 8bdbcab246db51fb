/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no served version holds every
 * class the app calls, and the ad service is not rebuilt. Every ad request fails as it does offline.
 */
package com.google.android.gms.ads.reward;

/** What a watched video earns; no video plays here, so none is ever given. */
public interface RewardItem {
    String getType();

    int getAmount();
}
