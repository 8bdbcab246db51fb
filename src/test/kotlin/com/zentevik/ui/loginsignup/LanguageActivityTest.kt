/*
 * Checks the language picker in both of its roles: the first-run choice reached from the splash
 * screen, and a later change launched from the dashboard's following tab. A first-run choice is
 * read back from LanguagePrefs. A signed-in change is read back from the profile the server
 * returns. The ticked helper reads the selection from the row views themselves, which exist only
 * once the rows are scrolled into place.
 */
package com.zentevik.ui.loginsignup

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.clickRow
import com.zentevik.inTab
import com.zentevik.open
import com.zentevik.signUpNewUser
import com.zentevik.startProviders
import com.zentevik.startedFrom
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.loginsignup.addcountry.AddCountryActivity
import com.zentevik.ui.loginsignup.changeLang.LanguageActivity
import com.zentevik.ui.loginsignup.splash.SplashActivity
import com.zentevik.utils.LanguagePrefs
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageActivityTest {
    @Before
    fun setUp() {
        TestServer.start()
        startProviders()
    }

    /**
     * Returns the adapter positions whose row shows the ivSelected tick. Each row is scrolled to
     * and waited for, because a RecyclerView binds holders only for laid-out rows and
     * findViewHolderForAdapterPosition gives null for the rest. isShown also needs every parent
     * visible, so a tick in a hidden row is not counted.
     */
    private fun RecyclerView.ticked(): List<Int> {
        return (0 until adapter!!.itemCount).filter {
            scrollToPosition(it)
            waitFor { findViewHolderForAdapterPosition(it) != null }
            findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.ivSelected).isShown
        }
    }

    @Test
    fun firstRunChoiceIsStoredAndLeadsToTheCountries() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val screen = open<LanguageActivity>(startedFrom(splash))
        val languages = screen.findViewById<RecyclerView>(R.id.rvLanguages)
        assertEquals(emptyList<Int>(), languages.ticked())

        // Clicking row 3 and then row 2 leaves only row 2 ticked, so the list keeps a single
        // selection.
        languages.clickRow(3)
        languages.clickRow(2)
        assertEquals(listOf(2), languages.ticked())
        screen.findViewById<View>(R.id.ivNext).performClick()

        // Row 2 stores language "id" with locale "ID". The country screen opened next is then
        // waited on until its list holds 14 items.
        assertEquals("id", LanguagePrefs.getLanguage())
        assertEquals("ID", LanguagePrefs.getLocale())
        val countries = open<AddCountryActivity>(startedFrom(screen))
        waitFor { countries.findViewById<RecyclerView>(R.id.rvAddCountry).adapter!!.itemCount == 14 }
    }

    @Test
    fun nextWithoutAChoiceGoesOnInEnglish() {
        // Built directly, without the splash screen in front of it.
        val screen = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()

        screen.findViewById<View>(R.id.ivNext).performClick()

        // Pressing next with nothing picked still stores "en" and moves on to the country screen.
        assertEquals("en", LanguagePrefs.getLanguage())
        assertEquals(AddCountryActivity::class.java.name, startedFrom(screen).component?.className)
    }

    @Test
    fun changeFromTheFollowingTabUpdatesTheProfile() {
        signUpNewUser()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.inTab<View>(R.id.following, R.id.rvLanguage).performClick()

        val screen = open<LanguageActivity>(startedFrom(dashboard))
        // When opened from the dashboard, the screen hides the next card and shows the update card
        // instead.
        assertFalse(screen.findViewById<View>(R.id.cardNext).isShown)
        assertTrue(screen.findViewById<View>(R.id.cardUpdate).isShown)
        screen.findViewById<RecyclerView>(R.id.rvLanguages).clickRow(3)
        screen.findViewById<View>(R.id.tvUpdate).performClick()

        // Choosing row 3 and pressing update reopens the dashboard with FLAG_ACTIVITY_CLEAR_TOP
        // and finishes this screen. The flags are masked, so other flags on the intent don't
        // affect the check.
        val next = startedFrom(screen)
        assertEquals(DashboardActivity::class.java.name, next.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        assertTrue(screen.isFinishing)
        // The profile is fetched straight through the API client, so this checks what the server
        // saved rather than anything held locally.
        assertEquals("th", ApiClient.apiService.getProfile("th").execute().body()!!.data!!.languageCode)
    }
}
