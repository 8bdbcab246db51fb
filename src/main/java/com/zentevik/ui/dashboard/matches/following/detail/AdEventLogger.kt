package com.zentevik.ui.dashboard.matches.following.detail

import com.google.android.gms.ads.AdListener
import o.a.a

/**
 * Each ad callback passes only its event name to a.b.
 */
internal class AdEventLogger : AdListener() {
    override fun onAdClosed() {
        a.b("onAdClosed")
    }

    /**
     * errorCode is not passed on.
     */
    override fun onAdFailedToLoad(errorCode: Int) {
        a.b("onAdFailedToLoad")
    }

    override fun onAdLeftApplication() {
        a.b("onAdLeftApplication")
    }

    override fun onAdLoaded() {
        a.b("onAdLoaded")
    }

    override fun onAdOpened() {
        a.b("onAdOpened")
    }

}
