/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no served version holds every
 * class the app calls, and the ad service is not rebuilt. Every ad request fails as it does offline.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
