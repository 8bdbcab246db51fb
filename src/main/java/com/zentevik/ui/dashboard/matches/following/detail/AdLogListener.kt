/*
 * Each ad lifecycle callback is forwarded to Timber as a debug message holding only the callback's
 * name, and nothing else reacts to these events.
 */
package com.zentevik.ui.dashboard.matches.following.detail

import com.google.android.gms.ads.AdListener
import timber.log.Timber

/**
 * A listener implementation that logs ad events.
 */
class AdLogListener internal constructor() : AdListener() {
    override fun onAdClosed() {
        Timber.d("onAdClosed")
    }

    /**
     * The error code is ignored, so every failed load logs the same text.
     */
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
