/*
 * Tests the player picker in three uses: onboarding, updating favourites from the following tab,
 * and the ranking tab's search. The list is paged from the server 20 at a time. Tests scroll until
 * all 58 players are loaded and check that no name repeats, including when a player from a later
 * page arrives preselected through the "selectedPlayers" extra. Onboarding needs at least five
 * picks and then starts the dashboard with a guest session stored in preferences. The
 * following-tab route saves the picks on the server and returns them as the activity result.
 */
package com.zentevik.ui.loginsignup

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.clickRow
import com.zentevik.inTab
import com.zentevik.network.model.guestlogin.ResponseGuestLogin
import com.zentevik.open
import com.zentevik.profileOnServer
import com.zentevik.signUpNewUser
import com.zentevik.startProviders
import com.zentevik.startedFrom
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.loginsignup.addplayer.AddPlayerActivity
import com.zentevik.utils.LanguagePrefs
import com.zentevik.utils.PrefsManager
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddPlayerActivityTest {
    @Before
    fun setUp() {
        TestServer.start()
        startProviders()
    }

    private fun AddPlayerActivity.list() = findViewById<RecyclerView>(R.id.rvAddPlayer)

    /**
     * Sets the query without submitting it and waits for the filtered row count, since search
     * results arrive asynchronously.
     */
    private fun AddPlayerActivity.search(text: String, rows: Int) {
        findViewById<SearchView>(R.id.searchView).setQuery(text, false)
        waitFor { list().adapter!!.itemCount == rows }
    }

    /**
     * Scrolls the row into view and idles the main looper so its view holder is bound before the
     * name is read.
     */
    private fun AddPlayerActivity.name(row: Int): String {
        list().scrollToPosition(row)
        shadowOf(Looper.getMainLooper()).idle()
        return list().findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(R.id.tvName).text.toString()
    }

    private fun favouritePlayerIds() =
        profileOnServer().favPlayers!!.map { it.id }

    @Test
    fun onboardingPicksFivePlayersAndStartsAGuestSession() {
        // country_id is the extra the country picker passes on during onboarding.
        val intent = Intent(RuntimeEnvironment.getApplication(), AddPlayerActivity::class.java)
            .putExtra("country_id", "country-id").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val screen = Robolectric.buildActivity(AddPlayerActivity::class.java, intent).setup().get()
        waitFor { screen.list().adapter!!.itemCount == 20 }
        (0..3).forEach { screen.list().clickRow(it) }
        val picked = (0..3).map { screen.name(it) }

        screen.findViewById<View>(R.id.continueBtn).performClick()
        assertEquals(screen.getString(R.string.please_select_atleast_five_players), ShadowToast.getTextOfLatestToast())

        // The fifth pick is made from search results, so the earlier four must survive the
        // filtering.
        screen.search("lestari", 1)
        screen.list().clickRow(0)
        screen.findViewById<View>(R.id.continueBtn).performClick()

        assertEquals(DashboardActivity::class.java.name, startedFrom(screen).component?.className)
        assertTrue(screen.isFinishing)
        val prefs = PrefsManager.getInstance()
        // The guest flag and stored guest data appear, and the guest's token becomes the current
        // access token.
        assertTrue(prefs.getBoolean("is_guest_login", false))
        val guest = prefs.getObject("guestData", ResponseGuestLogin::class.java)!!
        assertEquals(guest.acessToken, prefs.getString("access_token", ""))
        // Both sides are sorted, so the comparison ignores order.
        assertEquals((picked + "Siti Lestari").sorted(), guest.favPlayers!!.map { it.name!! }.sorted())
        // The guest's favourite countries hold only the id passed in the intent.
        assertEquals(listOf("country-id"), guest.favCountries!!.map { it._id })
    }

    @Test
    fun scrollingPagesThroughEveryPlayerOnce() {
        val screen = Robolectric.buildActivity(AddPlayerActivity::class.java).setup().get()
        waitFor { screen.list().adapter!!.itemCount == 20 }

        // Each attempt scrolls far past the end to trigger the next page, allowing up to 20
        // seconds for all pages to arrive.
        waitFor(20_000) {
            screen.list().scrollBy(0, 10_000)
            screen.list().adapter!!.itemCount >= 58
        }
        // One more second of idling lets any further page request finish, so a surplus load would
        // show up as more than 58 rows.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

        val names = (0 until screen.list().adapter!!.itemCount).map { screen.name(it) }
        assertEquals(58, names.size)
        // Fifty-eight rows and 58 distinct names: every player appears exactly once.
        assertEquals(58, names.toSet().size)
    }

    @Test
    fun aChosenPlayerOfALaterPageIsListedOnceAndDoneStartsTheListAgain() {
        // the first player of the second list ("screen" 2), already chosen
        val chosen = ApiClient.getApiService().getPlayers(2, LanguagePrefs.getLanguage(), 0, 20).execute().body()!!.data!!.players!!.players!![0]
        // The preselected player is passed in already ticked, and the first page then shows 21
        // rows: the 20 fetched plus that player.
        val intent = Intent(RuntimeEnvironment.getApplication(), AddPlayerActivity::class.java)
            .putParcelableArrayListExtra("selectedPlayers", arrayListOf(chosen.copy(isChecked = true)))
        val screen = Robolectric.buildActivity(AddPlayerActivity::class.java, intent).setup().get()
        waitFor { screen.list().adapter!!.itemCount == 21 }
        val firstListed = screen.name(1)

        waitFor(20_000) {
            screen.list().scrollBy(0, 10_000)
            screen.list().adapter!!.itemCount >= 58
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // When that player's own page arrives later, he is not added again: the list stays at 58
        // rows, all distinct.
        assertEquals(58, (0 until screen.list().adapter!!.itemCount).map { screen.name(it) }.toSet().size)
        assertEquals(58, screen.list().adapter!!.itemCount)

        // tvDone starts the list over: 21 rows again, with the same name at position 1 as before.
        screen.findViewById<View>(R.id.tvDone).performClick()
        waitFor { screen.list().adapter!!.itemCount == 21 }
        assertEquals(firstListed, screen.name(1))
    }

    @Test
    fun followingTabUpdatesTheFavouritePlayers() {
        signUpNewUser()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val favourites = dashboard.inTab<RecyclerView>(R.id.following, R.id.rvPlayers)
        waitFor { favourites.adapter != null }
        // The first row of the favourite players list opens the picker.
        favourites.clickRow(0)
        val screen = open<AddPlayerActivity>(startedFrom(dashboard))
        waitFor { screen.list().adapter!!.itemCount == 20 }

        (0..4).forEach { screen.list().clickRow(it) }
        screen.findViewById<View>(R.id.continueBtn).performClick()

        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(5, favouritePlayerIds().size)
        // The result is handed to the dashboard explicitly, after which its favourite players list
        // grows to 6 rows.
        shadowOf(dashboard).receiveResult(screen.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        waitFor { favourites.adapter!!.itemCount == 6 }
    }

    @Test
    fun rankingSearchFindsAPlayerAndOpensHisPage() {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // From the ranking tab, the search icon opens the picker empty and without the continue
        // button.
        dashboard.inTab<View>(R.id.ranking, R.id.ivSearch).performClick()
        val screen = open<AddPlayerActivity>(startedFrom(dashboard))
        // A second of idling would let any initial load arrive, yet the list stays empty until a
        // query is typed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(0, screen.list().adapter!!.itemCount)
        assertFalse(screen.findViewById<View>(R.id.cvContinue).isShown)

        screen.search("halden", 1)
        screen.list().clickRow(0)

        // In this mode a click opens the player page as a fragment inside the picker, with the
        // player's id as the "player_id" argument.
        val page = screen.supportFragmentManager.findFragmentByTag("PlayerInfoFragment")!!
        assertEquals("50107", page.requireArguments().getString("player_id"))
        waitFor { page.view?.findViewById<TextView>(R.id.tvPlayer)?.text?.toString() == "Viktor Halden" }
    }
}
