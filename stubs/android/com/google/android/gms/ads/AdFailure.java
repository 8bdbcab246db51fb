/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no served version holds every
 * class the app calls, and the ad service is not rebuilt. Every ad request fails as it does offline.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Tells a listener, on the main thread, that its load failed. */
final class AdFailure {
    private AdFailure() {
    }

    static void post(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }

    static void post(final AdListener listener) {
        if (listener != null) {
            post(() -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR));
        }
    }
}
