/*
 * Robolectric tests cover the match detail screen. They check what it shows for a played match,
 * following and unfollowing from it, and which entry the following list marks. They also cover
 * players missing from a match, the draws link, and the rating prompt that appears after enough
 * launches. followedOnServer loads the first page of followed matches in a fresh
 * DashboardViewModel, so each follow tap is checked against the server and not the screen. The
 * bell's state is read from the drawable resource its image was created from:
 * ic_notification_green when followed and ic_notification when not. The rating test depends on the
 * order of its taps and preference resets.
 */
package com.zentevik.ui.dashboard.matches

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.network.model.PagingResult
import com.zentevik.network.model.Resource
import com.zentevik.network.model.Status
import com.zentevik.network.model.matches.MatchData
import com.zentevik.network.model.matches.MatchDetailData
import com.zentevik.open
import com.zentevik.signIn
import com.zentevik.signUpNewUser
import com.zentevik.startedFrom
import com.zentevik.ui.dashboard.allmatches.AllMatchesFragment
import com.zentevik.ui.dashboard.goOffline
import com.zentevik.ui.dashboard.livescore.DashboardViewModel
import com.zentevik.ui.dashboard.openDashboard
import com.zentevik.ui.dashboard.ranking.draws.DrawsFixtureActivity
import com.zentevik.ui.dashboard.settle
import com.zentevik.ui.dashboard.text
import com.zentevik.utils.AppUtils
import com.zentevik.utils.PrefsManager
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp")
class MatchDetailTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.start()
    }

    /**
     * Returns the resource id the ivAction image was created from, which shows whether the match
     * is followed.
     */
    private fun View.bell() = shadowOf(findViewById<ImageView>(R.id.ivAction).drawable).createdFromResId

    /** The matches the signed-in user follows, as the server now lists them. */
    private fun followedOnServer(): List<String> {
        val viewModel = DashboardViewModel()
        // The view model is not tied to any screen. loadMatches is called with 0, false, 0 and the
        // paged result is awaited.
        viewModel.loadMatches(0, false, 0)
        waitFor { viewModel.pagedMatches.value?.status == Status.SUCCESS }
        // Flattens the page's days into "player1 - player2" names, built from each side's first
        // translation.
        return viewModel.pagedMatches.value!!.data!!.result!!.flatMap { it.tournaments.orEmpty() }
            .map { "${it.players1!![0].translations!![0].name} - ${it.players2!![0].translations!![0].name}" }
    }

    @Test
    fun matchScreenShowsThePlayedMatchFetchedAgainAndFollowsAndUnfollowsIt() {
        signUpNewUser()
        val matches = openDashboard().openMatches()
        matches.requireView().findViewById<View>(R.id.thirdTabMatches).performClick()
        waitFor { "Viktor Halden - Shi Jun" in matchNames(matches.page<AllMatchesFragment>().requireView()) }
        // followed elsewhere after the list was loaded: the match screen shows it as the server now has it
        val elsewhere = DashboardViewModel().apply { toggleMatchFollow("match-07") }
        waitFor { elsewhere.matchFollow.value?.status == Status.SUCCESS }
        val detail = matches.openMatchDetail("Viktor Halden - Shi Jun").requireView()
        assertEquals(R.drawable.ic_notification_green, detail.bell())

        // their latest meeting, won by Viktor Halden
        assertTrue(detail.text(R.id.tvTournamentName).startsWith("Coral Bay Masters"))
        // tvScore1 puts each game on its own line, while tvResult below separates the same games
        // with spaces.
        assertEquals("15-21\n21-19\n21-19", detail.text(R.id.tvScore1))
        assertEquals("15-21 21-19 21-19", detail.text(R.id.tvResult))
        assertEquals(context.getString(R.string.mens_singles), detail.text(R.id.tvCategory))
        val winner = detail.findViewById<TextView>(R.id.tvPlayer1)
        assertEquals(Typeface.BOLD, winner.typeface.style)
        // The winner is bold and green, and the other player's colour must differ.
        assertEquals(ContextCompat.getColor(context, R.color.appBackgroundGreen), winner.currentTextColor)
        assertFalse(detail.findViewById<TextView>(R.id.tvPlayer2).currentTextColor == winner.currentTextColor)
        // head to head: the final before, also won by Viktor Halden
        assertEquals("1" to "0", detail.text(R.id.tvHead1) to detail.text(R.id.tvHead2))
        assertTrue(detail.text(R.id.tvTournament).startsWith("Northern Lights Open"))
        assertEquals("21-17 18-21 21-16", detail.text(R.id.tvMatchScore))
        val lastMet = elsewhere.matchFollow.value!!.data!!.vs!!.last_match!!.date
        // The expected date is taken from the follow response's last_match and passed through the
        // same formatDate call, so the check does not rest on a fixed string.
        assertEquals(AppUtils.formatDate("dd MMM yyyy", lastMet), detail.text(R.id.tvMatchDate))
        assertEquals(context.getString(R.string.win), detail.text(R.id.tvStatusT1))

        detail.findViewById<View>(R.id.ivAction).performClick()
        // Each tap toggles the follow. The first tap unfollows, so the server's list must be
        // empty.
        waitFor { detail.bell() == R.drawable.ic_notification }
        assertEquals(emptyList<String>(), followedOnServer())

        detail.findViewById<View>(R.id.ivAction).performClick()
        waitFor { detail.bell() == R.drawable.ic_notification_green }
        // The second tap follows again, and the server lists only this match.
        assertEquals(listOf("Viktor Halden - Shi Jun"), followedOnServer())

        goOffline()
        detail.findViewById<View>(R.id.ivAction).performClick()
        assertEquals(context.getString(R.string.err_check_network), ShadowToast.getTextOfLatestToast())
        // Offline, the tap shows the network toast and leaves the bell green.
        assertEquals(R.drawable.ic_notification_green, detail.bell())
    }

    @Test
    fun followingAMatchFromItsScreenMarksItsOwnEntryInTheList() {
        signUpNewUser()
        val matches = openDashboard().openMatches()
        matches.requireView().findViewById<View>(R.id.thirdTabMatches).performClick()
        val all = matches.page<AllMatchesFragment>()
        waitFor { matchNames(all.requireView()).size > 1 }
        // the first match whose place in its day differs from its day's place, at whatever hour the days fall
        val days = all.requireView().findViewById<RecyclerView>(R.id.rvFollowing)
        // Each laid-out match is paired with its day's adapter position and its index within that
        // day. The first pair where the two differ is taken, so mixing up day and index would mark
        // a different entry.
        val (place, row) = (0 until days.childCount).map { days.getChildAt(it) }.flatMap { day ->
            val inner = day.findViewById<RecyclerView>(R.id.rvInnerItem)
            (0 until inner.childCount).map { (days.getChildAdapterPosition(day) to it) to inner.getChildAt(it) }
        }.first { it.first.first != it.first.second }

        val detail = matches.openMatchDetail(row).requireView()
        detail.findViewById<View>(R.id.ivAction).performClick()
        waitFor { detail.bell() == R.drawable.ic_notification_green }
        @Suppress("UNCHECKED_CAST")
        val entries = AllMatchesFragment::class.java.getDeclaredField("matches").apply { isAccessible = true }
            .get(all) as List<MatchDetailData>
        // Collects the day and index of every entry marked as followed. Only the tapped match may
        // be among them.
        val followed = entries.flatMapIndexed { day, it ->
            it.tournaments.orEmpty().withIndex().filter { it.value.following == true }.map { match -> day to match.index }
        }
        assertEquals(listOf(place), followed)
    }

    @Test
    fun aMatchFetchedWithoutItsPlayersShowsDashesForThem() {
        signIn()
        val detail = openDashboard().openMatches().openMatchDetail("Viktor Halden - Anders Brandt")
        // A result whose only match has empty player lists is published to the detail fragment's
        // own view model.
        ViewModelProviders.of(detail).get(DashboardViewModel::class.java).pagedMatches.value = Resource.success(
            PagingResult(true, arrayListOf(MatchDetailData(tournaments = arrayListOf(MatchData(players1 = listOf(), players2 = listOf()))))))
        // With both player lists empty, each name shows a single dash.
        assertEquals("-" to "-", detail.requireView().text(R.id.tvPlayer1) to detail.requireView().text(R.id.tvPlayer2))
    }

    @Test
    fun drawsOpensTheFixtureOfTheMatchAndAMatchWithoutDrawsSaysSo() {
        signIn()
        val dashboard = openDashboard()
        val matches = dashboard.openMatches()
        matches.openMatchDetail("Viktor Halden - Shi Jun").requireView().findViewById<View>(R.id.drawsFixtureView).performClick()

        // The started intent is opened as DrawsFixtureActivity, which must load this match's
        // tournament and category.
        val fixture = open<DrawsFixtureActivity>(startedFrom(dashboard))
        waitFor { fixture.findViewById<TextView>(R.id.tvTournament).text.startsWith("Coral Bay Masters") }
        assertEquals(context.getString(R.string.mens_singles), fixture.findViewById<TextView>(R.id.tvSelectedDraw).text.toString())

        // Back returns to the matches list before the second match is opened.
        dashboard.onBackPressed()
        val neverMet = matches.openMatchDetail("Han Seo-yeon - Chen Yu").requireView()
        // A pair that never met shows a dash for the last meeting date, and their draws tap only
        // shows a toast.
        assertEquals("-", neverMet.text(R.id.tvMatchDate))
        neverMet.findViewById<View>(R.id.drawsFixtureView).performClick()
        assertEquals(context.getString(R.string.draws_not_available), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun afterFifteenLaunchesAMatchAsksForARatingAndKeepsTheAnswer() {
        signIn()
        // The launch counter is set to 15 before the dashboard opens, so opening a match shows the
        // rating dialog.
        PrefsManager.getInstance().putInt("RATE_LAUNCHES_COUNT", 15)
        val dashboard = openDashboard()
        val matches = dashboard.openMatches()
        fun openMatch(): AlertDialog? {
            val shown = ShadowAlertDialog.getLatestAlertDialog()
            matches.openMatchDetail("Viktor Halden - Anders Brandt")
            // Returns the latest dialog only when it is a new one and showing after the match
            // opens, otherwise null.
            return ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !== shown && it.isShowing }
        }
        fun AlertDialog.answer(button: Int) {
            getButton(button).performClick()
            // After the button click, settle(100) runs before the stored answer is read.
            settle(100)
        }

        openMatch()!!.answer(DialogInterface.BUTTON_POSITIVE)
        // The positive answer opens the store page and stores 0 in RATE_POP_UP. After that, no
        // dialog appears again.
        assertEquals("http://play.google.com/store/apps/details?id=com.zentevik", startedFrom(dashboard).dataString)
        assertEquals(0, PrefsManager.getInstance().getInt("RATE_POP_UP", -1))
        dashboard.onBackPressed()
        assertEquals(null, openMatch())

        // Each answer starts from RATE_POP_UP reset to -1. The negative answer stores 1 and the
        // neutral answer stores 2.
        PrefsManager.getInstance().putInt("RATE_POP_UP", -1)
        dashboard.onBackPressed()
        openMatch()!!.answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(1, PrefsManager.getInstance().getInt("RATE_POP_UP", -1))

        PrefsManager.getInstance().putInt("RATE_POP_UP", -1)
        dashboard.onBackPressed()
        openMatch()!!.answer(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(2, PrefsManager.getInstance().getInt("RATE_POP_UP", -1))
        dashboard.onBackPressed()
        assertEquals(null, openMatch())
        // a week after "remind me later" it asks again
        val weekAgo = System.currentTimeMillis() - 7 * 24 * 3600 * 1000L
        assertTrue(PrefsManager.getInstance().getLong("RATE_REMIND_ME_TIME", 0L) > weekAgo)
        // Setting the remind time 1000 ms before a week ago makes it older than a week, so the
        // next opening asks again.
        PrefsManager.getInstance().putLong("RATE_REMIND_ME_TIME", weekAgo - 1000)
        dashboard.onBackPressed()
        assertTrue(openMatch() != null)
    }
}
