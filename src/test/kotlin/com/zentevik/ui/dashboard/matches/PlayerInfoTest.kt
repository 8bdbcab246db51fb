/*
 * Robolectric tests for the player screen reached from a match. Each test signs up a new user,
 * then goes dashboard, matches tab, all-matches page, match screen and a player picture, which
 * lands on the player screen. The tests cover the profile fields, follow and bell toggles, the
 * stats screen, the ranking fallback, and the equipment links. playerOnServer reads the player
 * back through a separate view model, so the follow and bell results are checked against the
 * server and not only against the icons.
 */
package com.zentevik.ui.dashboard.matches

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.zentevik.R
import com.zentevik.network.model.Resource
import com.zentevik.network.model.Status
import com.zentevik.network.model.player.PlayerDetail
import com.zentevik.network.model.player.WorldRanking
import com.zentevik.open
import com.zentevik.signUpNewUser
import com.zentevik.snackbarText
import com.zentevik.startedFrom
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.feed.news.detail.DetailActivity
import com.zentevik.ui.dashboard.livescore.DashboardViewModel
import com.zentevik.ui.dashboard.matches.following.detail.FollowingMatchDetailFragment
import com.zentevik.ui.dashboard.matches.following.detail.PlayerInfoFragment
import com.zentevik.ui.dashboard.matches.following.detail.PlayerStatsActivity
import com.zentevik.ui.dashboard.openDashboard
import com.zentevik.ui.dashboard.text
import com.zentevik.utils.PrefsManager
import com.zentevik.waitFor
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp")
class PlayerInfoTest {
    /**
     * The application context, used to build the expected strings and to reach the shadow package
     * manager.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // A fresh account, so the player starts unfollowed, as the grey follow icon at the start
        // of the first test confirms.
        signUpNewUser()
    }

    /** From a match screen, a tap on the picture of the player [picture] (R.id.ivPlayer1, ...); the player's screen once loaded. */
    private fun DashboardActivity.openPlayer(match: String, picture: Int): View {
        // picture picks the side whose first player opens, for example ivPlayer2 for the second
        // side.
        openMatches().openMatchDetail(match).requireView().findViewById<View>(picture).performClick()
        supportFragmentManager.executePendingTransactions()
        val player = supportFragmentManager.fragments.filterIsInstance<PlayerInfoFragment>().last()
        // The country text being filled is taken as the sign that the player's details have
        // arrived.
        waitFor { player.requireView().findViewById<TextView>(R.id.tvCountry).text.isNotEmpty() }
        return player.requireView()
    }

    private fun View.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * The newest dialog must be an AlertDialog with a message view. Otherwise the cast or the !!
     * throws.
     */
    private fun shownMessage() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** The player as the server now holds it for the signed-in user. */
    private fun playerOnServer(playerId: String): PlayerDetail {
        // This new view model is tied to no screen, so its fetch shows what the server now stores,
        // whatever the screen displays.
        val viewModel = DashboardViewModel()
        viewModel.loadPlayerDetail(playerId)
        waitFor { viewModel.playerDetail.value?.status == Status.SUCCESS }
        return viewModel.playerDetail.value!!.data!!
    }

    @Test
    fun playerScreenFromAMatchFollowsThePlayerAndTurnsOnHisNotifications() {
        val dashboard = openDashboard()
        val player = dashboard.openPlayer("Viktor Halden - Anders Brandt", R.id.ivPlayer2)

        assertEquals("Anders Brandt", player.text(R.id.tvPlayer))
        assertEquals("Denmark", player.text(R.id.tvCountry))
        assertEquals("1.73 m", player.text(R.id.tvHeight))
        // The singles line is the world rank, a comma and space, then the event label.
        assertEquals("4, " + context.getString(R.string.mens_singles), player.text(R.id.singles))
        // The doubles line is hidden for this player.
        assertEquals(View.GONE, player.findViewById<View>(R.id.doubles).visibility)
        assertEquals(R.drawable.ic_following_grey, player.icon(R.id.ivFollow))

        player.findViewById<View>(R.id.ivFollow).performClick()
        waitFor { player.icon(R.id.ivFollow) == R.drawable.ic_following_color }
        // Following the player shows a dialog whose message is follow_user_stop_notify.
        assertEquals(context.getString(R.string.follow_user_stop_notify), shownMessage())
        // isFav comes back true from the server, not just on the icon.
        assertEquals(true, playerOnServer("50128").isFav)

        player.findViewById<View>(R.id.ivNotification).performClick()
        waitFor { player.icon(R.id.ivNotification) == R.drawable.ic_notification_green }
        // The bell turns green only on a successful call, and the server then stores it as on.
        assertEquals(true, playerOnServer("50128").bell)

        // its back arrow returns to the match
        player.tapToolbarBack()
        // The back arrow pops a transaction, which is executed here so the fragment list is
        // current.
        dashboard.supportFragmentManager.executePendingTransactions()
        // Only the match screen remains among these two screen types, so the player screen was
        // removed and not stacked again.
        assertEquals(listOf(FollowingMatchDetailFragment::class.java), dashboard.supportFragmentManager.fragments
            .filter { it is PlayerInfoFragment || it is FollowingMatchDetailFragment }.map { it.javaClass })
    }

    @Test
    fun statsScreenShowsTheCareerFiguresAndFollowsFromThere() {
        val dashboard = openDashboard()
        dashboard.openPlayer("Viktor Halden - Anders Brandt", R.id.ivPlayer1).findViewById<View>(R.id.tvStats).performClick()
        // The tap starts PlayerStatsActivity, and open() builds that activity from the intent the
        // dashboard started.
        val stats = open<PlayerStatsActivity>(startedFrom(dashboard)).window.decorView

        assertEquals("Viktor Halden", stats.text(R.id.tvPlayer))
        // All-time figures, played then won then lost: 247 won plus 176 lost is 423 played.
        assertEquals(listOf("423", "247", "176"), listOf(R.id.allPlayed, R.id.allWon, R.id.allLost).map { stats.text(it) })
        // Current-season figures in the same order: 27 plus 6 is 33.
        assertEquals(listOf("33", "27", "6"), listOf(R.id.currentPlayed, R.id.currentWon, R.id.currentLost).map { stats.text(it) })
        assertEquals("-", stats.text(R.id.allPlayed2))
        // The current-season heading is this year as the device clock gives it.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR).toString(), stats.text(R.id.current1))

        stats.findViewById<View>(R.id.ivFollowing).performClick()
        waitFor { stats.icon(R.id.ivFollowing) == R.drawable.ic_following_color }
        assertEquals(context.getString(R.string.follow_user_stop_notify), shownMessage())
        stats.findViewById<View>(R.id.ivNotification).performClick()
        waitFor { stats.icon(R.id.ivNotification) == R.drawable.ic_notification_green }
        val onServer = playerOnServer("50107")
        // Follow and bell set from the stats screen are both stored on the server, compared as one
        // pair.
        assertEquals(true to true, onServer.isFav to onServer.bell)
    }

    @Test
    fun aRankingWithoutTheMensPlaceShowsTheWomensPlace() {
        val dashboard = openDashboard()
        val player = dashboard.openPlayer("Han Seo-yeon - Chen Yu", R.id.ivPlayer1)
        val screen = dashboard.supportFragmentManager.fragments.filterIsInstance<PlayerInfoFragment>().last()
        // The screen's view model gets a ranking holding only a women's singles place of "3". Its
        // observer redraws from that.
        ViewModelProviders.of(screen).get(DashboardViewModel::class.java).playerDetail.value =
            Resource.success(PlayerDetail(world_ranking = WorldRanking(women_single = "3")))
        // With no men's place, the singles line falls back to the women's place and label.
        // LiveData delivers a main-thread setValue to active observers at once, so no wait is
        // needed.
        assertEquals("3, " + context.getString(R.string.womens_singles), player.text(R.id.singles))
    }

    @Test
    fun racketLinkOpensInTheBrowserAndAMissingShoeLinkSaysSo() {
        val dashboard = openDashboard()
        val player = dashboard.openPlayer("Viktor Halden - Anders Brandt", R.id.ivPlayer1)

        // without Chrome, the in-app browser
        player.findViewById<View>(R.id.ivRacket).performClick()
        // With no browser package installed, the racket link opens DetailActivity with the address
        // in its "url" extra.
        val inApp = startedFrom(dashboard)
        assertEquals(DetailActivity::class.java.name, inApp.component?.className)
        assertEquals("https://shop.standin.example/rackets/player-01", inApp.getStringExtra("url"))

        // Once a package by that name is installed, the same tap sends an ACTION_VIEW intent aimed
        // at it, with the address as its data.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.chrome" })
        player.findViewById<View>(R.id.ivRacket).performClick()
        val tab = startedFrom(dashboard)
        assertEquals(Intent.ACTION_VIEW to "com.android.chrome", tab.action to tab.`package`)
        assertEquals("https://shop.standin.example/rackets/player-01", tab.dataString)

        player.findViewById<View>(R.id.ivShoe).performClick()
        // This player has no shoe link, and the tap reports that in a dialog.
        assertEquals(context.getString(R.string.no_Shoe_available), shownMessage())
    }

    @Test
    fun followWithAnExpiredSessionShowsTheServersMessage() {
        val dashboard = openDashboard()
        val player = dashboard.openPlayer("Viktor Halden - Anders Brandt", R.id.ivPlayer1)
        // The token is replaced after the screen has loaded, so only the follow request uses it.
        PrefsManager.getInstance().putString("access_token", "an-expired-token")

        player.findViewById<View>(R.id.ivFollow).performClick()
        waitFor { snackbarText(dashboard) != null }
        assertEquals("Your session has expired, please sign in again", snackbarText(dashboard))
        // A follow the server rejects leaves the icon grey.
        assertTrue(player.icon(R.id.ivFollow) == R.drawable.ic_following_grey)
    }
}
