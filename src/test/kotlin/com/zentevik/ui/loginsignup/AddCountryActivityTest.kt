/*
 * Tests the country picker in its two uses. During onboarding it is reached from the language
 * screen, and picking a country starts the player picker with that country's id. From the
 * following tab, the ticked favourites are saved to the server and handed back as the activity
 * result. names() reads every row by scrolling each position into view and idling the main looper,
 * because a RecyclerView binds only the rows it lays out. openFavouritesUpdate is the shared path
 * for the favourites tests and waits for all 14 countries before returning.
 */
package com.zentevik.ui.loginsignup

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.clickRow
import com.zentevik.inTab
import com.zentevik.open
import com.zentevik.profileOnServer
import com.zentevik.signIn
import com.zentevik.signUpNewUser
import com.zentevik.startProviders
import com.zentevik.startedFrom
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.loginsignup.addcountry.AddCountryActivity
import com.zentevik.ui.loginsignup.addplayer.AddPlayerActivity
import com.zentevik.ui.loginsignup.changeLang.LanguageActivity
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddCountryActivityTest {
    @Before
    fun setUp() {
        TestServer.start()
        startProviders()
    }

    private fun AddCountryActivity.list() = findViewById<RecyclerView>(R.id.rvAddCountry)

    private fun AddCountryActivity.names(): List<String> {
        val list = list()
        // For n items it reads positions 0 to n-1. A row still not laid out would give a null
        // holder, which !! turns into a failure.
        return (0 until list.adapter!!.itemCount).map {
            list.scrollToPosition(it)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvName).text.toString()
        }
    }

    /** The following tab's "add country" row, which opens the favourites update. */
    private fun openFavouritesUpdate(): Pair<DashboardActivity, AddCountryActivity> {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val favourites = dashboard.inTab<RecyclerView>(R.id.following, R.id.rvCountries)
        waitFor { favourites.adapter != null }
        favourites.clickRow(0)
        val screen = open<AddCountryActivity>(startedFrom(dashboard))
        // Fourteen is the full country list.
        waitFor { screen.list().adapter!!.itemCount == 14 }
        return dashboard to screen
    }

    @Test
    fun onboardingFindsACountryAndOpensThePlayersOfIt() {
        val language = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        language.findViewById<View>(R.id.ivNext).performClick()
        val screen = open<AddCountryActivity>(startedFrom(language))
        waitFor { screen.list().adapter!!.itemCount == 14 }
        assertTrue(screen.findViewById<View>(R.id.tvTitle).isShown)

        // false sets the query without submitting it, and the list filters as the text changes.
        screen.findViewById<SearchView>(R.id.searchView1).setQuery("indo", false)
        assertEquals(listOf("Indonesia"), screen.names())
        screen.list().clickRow(0)

        val next = startedFrom(screen)
        assertEquals(AddPlayerActivity::class.java.name, next.component?.className)
        // The player picker receives the chosen country's id under "country_id".
        assertEquals("country-id", next.getStringExtra("country_id"))
    }

    @Test
    fun followingTabUpdatesTheFavouriteCountries() {
        signUpNewUser()
        val (dashboard, screen) = openFavouritesUpdate()
        assertTrue(screen.findViewById<View>(R.id.continueBtn).isShown)

        screen.findViewById<View>(R.id.continueBtn).performClick()
        // A new user starts with nothing ticked, so continue is refused with the prompt and the
        // screen stays open.
        assertEquals(screen.getString(R.string.please_select_atleast_one_country), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        val names = screen.names()
        // Indices come from the names just read, so the clicks follow the list's current order.
        screen.list().clickRow(names.indexOf("Japan"))
        screen.list().clickRow(names.indexOf("Spain"))
        screen.findViewById<View>(R.id.continueBtn).performClick()

        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The server is expected to hold the ids in the order they were ticked.
        assertEquals(listOf("country-jp", "country-es"),
            profileOnServer().favCountries!!.map { it.id })
        // The picker's result is handed to the dashboard explicitly, with the same intent and
        // result data, after which the favourites list grows to 3 rows.
        shadowOf(dashboard).receiveResult(screen.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        waitFor { dashboard.findViewById<RecyclerView>(R.id.rvCountries).adapter!!.itemCount == 3 }

        // a favourite unticked inside a search is dropped
        val (_, again) = openFavouritesUpdate()
        // Both favourites start ticked. The search narrows the list to one country, whose tick is
        // removed, and tvDone ends the search before continuing, leaving only the other favourite.
        again.findViewById<SearchView>(R.id.searchView1).setQuery("jap", false)
        assertEquals(listOf("Japan"), again.names())
        again.list().clickRow(0)
        again.findViewById<View>(R.id.tvDone).performClick()
        again.findViewById<View>(R.id.continueBtn).performClick()
        waitFor { again.isFinishing }
        assertEquals(listOf("country-es"), profileOnServer().favCountries!!.map { it.id })
    }

    @Test
    fun favouritesStartTickedAndCannotAllBeDropped() {
        signIn()
        val (_, screen) = openFavouritesUpdate()
        // The signed-in user's existing favourites are listed first, already ticked.
        assertEquals(listOf("Denmark", "Indonesia"), screen.names().take(2))

        // Unticking both favourites leaves nothing selected, so continue is refused just as with
        // an empty start.
        screen.list().clickRow(0)
        screen.list().clickRow(1)
        screen.findViewById<View>(R.id.continueBtn).performClick()

        assertEquals(screen.getString(R.string.please_select_atleast_one_country), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }
}
