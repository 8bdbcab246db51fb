package com.zentevik.ui.dashboard.matches.following.detail

import com.google.android.gms.ads.AdListener

/**
 * A listener implementation that logs ad events.
 */
class AdLogListener internal constructor() : AdListener() {
    override fun onAdClosed() {
        o.a.a.b("onAdClosed")
    }

    /**
     * The error code is dropped; only the event name is logged.
     */
    override fun onAdFailedToLoad(errorCode: Int) {
        o.a.a.b("onAdFailedToLoad")
    }

    override fun onAdLeftApplication() {
        o.a.a.b("onAdLeftApplication")
    }

    override fun onAdLoaded() {
        o.a.a.b("onAdLoaded")
    }

    override fun onAdOpened() {
        o.a.a.b("onAdOpened")
    }
}
