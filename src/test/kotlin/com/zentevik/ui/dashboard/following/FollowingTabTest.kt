/*
 * Robolectric tests cover the dashboard's following tab: the favourite players, countries and
 * language it shows from the profile, the screens its rows open, the guest's sign-in offer and an
 * expired session. Each test starts the test server and providers, signs in as a user or a guest,
 * and opens a dashboard. It reaches the tab through openFollowing, which only returns once the
 * players list has an adapter. Views are looked up under R.id.container. Taps are then judged by
 * the activity they start or by the fragment tag that appears in the support fragment manager.
 */
package com.zentevik.ui.dashboard.following

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.clickRow
import com.zentevik.inTab
import com.zentevik.network.model.country.DataItem
import com.zentevik.network.model.player.Player
import com.zentevik.signIn
import com.zentevik.signInAsGuest
import com.zentevik.startProviders
import com.zentevik.startedFrom
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.g.notifications.NotificationSettingsFragment
import com.zentevik.ui.dashboard.matches.following.detail.PlayerInfoFragment
import com.zentevik.ui.dashboard.openDashboard
import com.zentevik.ui.dashboard.row
import com.zentevik.ui.dashboard.settingsmenu.SettingsFragment
import com.zentevik.ui.loginsignup.addcountry.AddCountryActivity
import com.zentevik.ui.loginsignup.addplayer.AddPlayerActivity
import com.zentevik.ui.loginsignup.changeLang.LanguageActivity
import com.zentevik.ui.loginsignup.landing.LandingActivity
import com.zentevik.utils.PrefsManager
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FollowingTabTest {
    @Before
    fun setUp() {
        // The test server and providers are started before any sign-in, since every test signs in
        // after this.
        TestServer.start()
        startProviders()
    }

    /** Opens the following tab and returns its favourite players list once the profile has come. */
    private fun DashboardActivity.openFollowing(): RecyclerView {
        val players = inTab<RecyclerView>(R.id.following, R.id.rvPlayers)
        waitFor { players.adapter != null }
        return players
    }

    private fun DashboardActivity.shown(id: Int): View = findViewById<View>(R.id.container).findViewById(id)

    /**
     * Reads tvName from position 1 onward, skipping position 0. A list of n rows therefore gives
     * n−1 names, and the countries list is read the same way.
     */
    private fun RecyclerView.names() = (1 until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.tvName).text.toString() }

    /** Taps a favourite player and returns the player page the app opens. */
    private fun DashboardActivity.openPlayer(players: RecyclerView, row: Int): PlayerInfoFragment {
        players.clickRow(row)
        // The player page is added under the tag MatchDetailFragment. The wait lasts until that
        // fragment is a resumed PlayerInfoFragment, so its arguments and view can be read.
        waitFor { (supportFragmentManager.findFragmentByTag("MatchDetailFragment") as? PlayerInfoFragment)?.isResumed == true }
        return supportFragmentManager.findFragmentByTag("MatchDetailFragment") as PlayerInfoFragment
    }

    @Test
    fun favouritesShowAndAFavouritePlayerOpens() {
        signIn()
        val dashboard = openDashboard()

        val players = dashboard.openFollowing()
        assertEquals(listOf("Viktor Halden", "Han Seo-yeon", "Anders Brandt", "Fajar Pratama", "Freja Holm"), players.names())
        // Two names match the two countries this profile follows.
        assertEquals(listOf("Denmark", "Indonesia"), (dashboard.shown(R.id.rvCountries) as RecyclerView).names())
        assertEquals("EN", (dashboard.shown(R.id.tvLanguage) as TextView).text)

        // Row 1 is the first name in the list, so its page must carry that player's id and later
        // show his name once loaded.
        val page = dashboard.openPlayer(players, 1)
        assertEquals("50107", page.requireArguments().getString("player_id"))
        waitFor { page.view?.findViewById<TextView>(R.id.tvPlayer)?.text?.toString() == "Viktor Halden" }
    }

    @Test
    fun aFavouritePlayerOpensInTheDashboardStartedLast() {
        signIn()
        val first = openDashboard()
        first.openPlayer(first.openFollowing(), 1)
        // The first dashboard is finished, leaving only the second one able to show a player page.
        first.finish()

        // signing in again, changing the language, ... start a new dashboard
        val second = openDashboard()
        val page = second.openPlayer(second.openFollowing(), 2)
        // Row 2 is the second favourite, and its page must open in the new dashboard with that
        // player's id.
        assertEquals("50275", page.requireArguments().getString("player_id"))
    }

    @Test
    fun rowsOpenTheirScreens() {
        signIn()
        val dashboard = openDashboard()
        dashboard.openFollowing()

        // Each row is checked by the activity it starts and by the flag extra that activity
        // receives.
        dashboard.shown(R.id.tvSearch).performClick()
        startedFrom(dashboard).let {
            assertEquals(AddPlayerActivity::class.java.name, it.component?.className)
            assertTrue(it.getBooleanExtra("isFromRanking", false))
        }
        dashboard.shown(R.id.rvLanguage).performClick()
        startedFrom(dashboard).let {
            assertEquals(LanguageActivity::class.java.name, it.component?.className)
            assertTrue(it.getBooleanExtra("isUpdateProfile", false))
        }
        (dashboard.shown(R.id.rvCountries) as RecyclerView).clickRow(0)
        startedFrom(dashboard).let {
            assertEquals(AddCountryActivity::class.java.name, it.component?.className)
            assertTrue(it.getBooleanExtra("isUpdateProfile", false))
            // Both followed countries are passed on as parcelable DataItems so they show as
            // already chosen.
            assertEquals(2, it.getParcelableArrayListExtra<DataItem>("selectedCountries")!!.size)
        }
        dashboard.shown(R.id.tvSettings).performClick()
        waitFor { dashboard.supportFragmentManager.findFragmentByTag("SETTINGS_FRAGMENT") is SettingsFragment }
        // Back must pop the settings fragment, and the wait confirms its tag is gone before the
        // next row is tapped.
        dashboard.onBackPressed()
        waitFor { dashboard.supportFragmentManager.findFragmentByTag("SETTINGS_FRAGMENT") == null }
        dashboard.shown(R.id.rvNotification).performClick()
        waitFor { dashboard.supportFragmentManager.findFragmentByTag("NOTIFICATION_FRAGMENT") is NotificationSettingsFragment }
    }

    @Test
    fun guestIsOfferedToSignInWithHisFavourites() {
        // The guest follows one country and two players, so the tab shows exactly those two names.
        // LandingActivity must then receive 2 players and 1 country.
        signInAsGuest(countries = listOf("country-dk"), players = listOf("player-01", "player-04"))
        val dashboard = openDashboard()
        val players = dashboard.openFollowing()
        assertEquals(listOf("Viktor Halden", "Anders Brandt"), players.names())

        dashboard.shown(R.id.tvLogin).performClick()
        val landing = startedFrom(dashboard)
        assertEquals(LandingActivity::class.java.name, landing.component?.className)
        assertEquals(2, landing.getParcelableArrayListExtra<Player>("players")!!.size)
        assertEquals(1, landing.getParcelableArrayListExtra<DataItem>("countries")!!.size)

        // back from signing in there, the tab loads the profile again and the button offers to log out
        signIn()
        // The current adapter is kept so the wait can tell when the reload has replaced it with a
        // new one.
        val shownBefore = players.adapter
        // The result comes back as cancelled. Because signIn already ran, the tab still reloads
        // and picks up the signed-in profile.
        shadowOf(dashboard).receiveResult(landing, Activity.RESULT_CANCELED, null)
        waitFor { players.adapter !== shownBefore }
        // Signed in, the same button now asks for logout confirmation in an alert dialog instead
        // of starting LandingActivity.
        dashboard.shown(R.id.tvLogin).performClick()
        assertEquals(dashboard.getString(R.string.following_label_are_you_sure_logout),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun anExpiredSessionIsReported() {
        signIn()
        val dashboard = openDashboard()
        // The stored access token is replaced with one the server does not know, so the next
        // request made with it is rejected.
        PrefsManager.getInstance().putString("access_token", "a-session-the-server-forgot")

        // Tapping the tab makes it request the profile with the replaced token.
        dashboard.findViewById<View>(R.id.following).performClick()

        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Your session has expired, please sign in again", ShadowToast.getTextOfLatestToast())
        // Besides the toast, a dialog must be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
