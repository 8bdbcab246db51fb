/*
 * Receives the banner ad's lifecycle callbacks, set as the listener in PlayerInfoFragment.loadAd,
 * and writes one debug log line per event; it changes no ad or screen state.
 */
package com.zentevik.ui.dashboard.matches.following.detail

import com.google.android.gms.ads.AdListener
import timber.log.Timber

/**
 * Each ad callback passes only its event name to Timber.
 */
internal class AdEventLogger : AdListener() {
    override fun onAdClosed() {
        Timber.d("onAdClosed")
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        Timber.d("onAdFailedToLoad")
    }

    override fun onAdLeftApplication() {
        Timber.d("onAdLeftApplication")
    }

    override fun onAdLoaded() {
        Timber.d("onAdLoaded")
    }

    override fun onAdOpened() {
        Timber.d("onAdOpened")
    }

}
