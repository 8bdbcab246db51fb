/*
 * Sets up app-wide state when the process starts: PrefsManager first, then the MoPub SDK with the
 * ad unit id from resources and no completion listener.
 */
package com.zentevik.utils

import com.zentevik.R
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration

class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        PrefsManager.init(this)
        applicationContext

        // Create a configuration builder
        val sdkConfiguration = SdkConfiguration.Builder(getString(R.string.mopup_add_id)).build()

        //Initialize the MoPub SDK
        MoPub.initializeSdk(this, sdkConfiguration, null)
    }
}
