/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no served version holds every
 * class the app calls, and the ad service is not rebuilt. Every ad request fails as it does offline.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;

/** A rewarded video that never loads: no video, so no reward. */
public final class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final RewardedVideoAdListener target = listener;
        if (target != null) {
            // after a moment, as a request that can't reach the network fails (an app that loads
            // again on each failure would otherwise never let its main thread rest)
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> target.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR), 1000);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void pause(android.content.Context context) {
    }

    public void resume(android.content.Context context) {
    }

    /** No more callbacks after this. */
    public void destroy(android.content.Context context) {
        listener = null;
    }
}
