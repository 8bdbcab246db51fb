package com.zentevik.ui.dashboard.settingsmenu

import android.content.Intent
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.inTab
import com.zentevik.signIn
import com.zentevik.signInAsGuest
import com.zentevik.startProviders
import com.zentevik.startedFrom
import com.zentevik.ui.dashboard.contests.dashboard
import com.zentevik.ui.dashboard.contests.screen
import com.zentevik.ui.dashboard.goOffline
import com.zentevik.ui.dashboard.openDashboard
import com.zentevik.ui.dashboard.settings.editProfile.EditProfileActivity
import com.zentevik.ui.dashboard.settle
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.start()
        startProviders()
    }

    /** Opens the settings from the following tab. */
    private fun openSettings(): View {
        val dashboard = openDashboard()
        dashboard.inTab<View>(R.id.following, R.id.tvSettings).performClick()
        return dashboard.screen("SETTINGS_FRAGMENT")
    }

    /**
     * Clicks the row and returns the intent last started from the dashboard that this view's
     * dashboard extension resolves to.
     */
    private fun View.tap(id: Int): Intent {
        findViewById<View>(id).performClick()
        return startedFrom(dashboard)
    }

    @Test
    fun settingsOpenTheProfileTheLinksAndTheCopyrightPage() {
        signIn()
        val settings = openSettings()
        val dashboard = settings.dashboard

        assertEquals(EditProfileActivity::class.java.name, settings.tap(R.id.tvEditProfile).component?.className)
        // Each link row must start an ACTION_VIEW intent whose data is exactly its page address,
        // read in turn through tap.
        mapOf(
            R.id.tvPrivacyPolicy to "https://courtapp.example/privacy-policy/",
            R.id.tvTermsAndCon to "https://courtapp.example/terms-conditions/",
            R.id.tvSupport to "https://courtapp.example/contact-us/",
            R.id.tvAboutUs to "https://courtapp.example/about-us/"
        ).forEach { (row, url) ->
            val link = settings.tap(row)
            assertEquals(Intent.ACTION_VIEW, link.action)
            assertEquals(url, link.dataString)
        }

        settings.findViewById<View>(R.id.tvCopyright).performClick()
        val copyright = dashboard.screen("COPYRIGHT_FRAGMENT")
        assertEquals(context.getString(R.string.dmca_copy), copyright.findViewById<TextView>(R.id.tv_main_title).text)
        val page = copyright.findViewById<WebView>(R.id.tvText)
        // The page text arrives asynchronously, so the test waits until the WebView has been given
        // data.
        waitFor { shadowOf(page).lastLoadData != null }
        assertTrue(page.isShown)
        // in base64, as the page's own '#' or '%' would otherwise be read as URL escapes
        assertEquals("base64", shadowOf(page).lastLoadData.encoding)
        // Flag 0 is Base64.DEFAULT; the decoded markup must begin with the notice heading.
        assertTrue(String(Base64.decode(shadowOf(page).lastLoadData.data, 0)).startsWith("<h3>Copyright notice</h3>"))

        // back leaves the copyright page, then the settings, for the following tab
        dashboard.onBackPressed()
        waitFor { dashboard.supportFragmentManager.findFragmentByTag("COPYRIGHT_FRAGMENT") == null }
        assertNotNull(dashboard.supportFragmentManager.findFragmentByTag("SETTINGS_FRAGMENT"))
        // The settings' own back arrow then removes it, and the following tab's settings row is
        // shown again.
        settings.findViewById<View>(R.id.ivBack).performClick()
        waitFor { dashboard.supportFragmentManager.findFragmentByTag("SETTINGS_FRAGMENT") == null }
        assertTrue(dashboard.findViewById<View>(R.id.tvSettings).isShown)
    }

    @Test
    fun guestHasNoProfileToEdit() {
        signInAsGuest()
        val settings = openSettings()

        // For a guest the edit-profile row is not shown, while the rows below it are.
        assertFalse(settings.findViewById<View>(R.id.tvEditProfile).isShown)
        assertTrue(settings.findViewById<View>(R.id.tvCopyright).isShown)
    }

    @Test
    fun copyrightPageOfflineAsksForANetwork() {
        signIn()
        val settings = openSettings()
        goOffline()

        settings.findViewById<View>(R.id.tvCopyright).performClick()
        val copyright = settings.dashboard.screen("COPYRIGHT_FRAGMENT")

        assertEquals(context.getString(R.string.err_check_network), ShadowToast.getTextOfLatestToast())
        // Pending work is allowed to run, and the WebView must still have received no data.
        settle()
        assertNull(shadowOf(copyright.findViewById<WebView>(R.id.tvText)).lastLoadData)
    }
}
