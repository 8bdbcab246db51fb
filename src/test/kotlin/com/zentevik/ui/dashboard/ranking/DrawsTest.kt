/*
 * Robolectric tests for the draws page of the ranking tab and the draw screen it opens. openDraws
 * reaches the page through the ranking tab. pick sets the status and year pickers. openDrawsOf
 * taps a tournament row and waits for DrawsFixtureActivity to show a draw. pickEvent switches the
 * event inside that screen. Tournament names end with a year derived from today in UTC, so the
 * expected lists and picks are worked out from date offsets.
 */
package com.zentevik.ui.dashboard.ranking

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.open
import com.zentevik.signIn
import com.zentevik.startedFrom
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.openDashboard
import com.zentevik.ui.dashboard.ranking.draws.DrawsFixtureActivity
import com.zentevik.ui.dashboard.ranking.draws.DrawsFragment
import com.zentevik.ui.dashboard.ranking.draws.MatchDetailDialog
import com.zentevik.ui.dashboard.rankingtabs.RankingFragment
import com.zentevik.ui.dashboard.rebuildView
import com.zentevik.ui.dashboard.row
import com.zentevik.ui.dashboard.settle
import com.zentevik.ui.dashboard.text
import com.zentevik.waitFor
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp")
class DrawsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Taken in UTC, and every expected year is worked out from it by day offsets.
     */
    private val today = LocalDate.now(ZoneOffset.UTC)

    @Before
    fun setUp() {
        signIn()
    }

    /** The ranking tab, then its draws page. */
    private fun DashboardActivity.openDraws(): View {
        findViewById<View>(R.id.ranking).performClick()
        supportFragmentManager.executePendingTransactions()
        val tab = supportFragmentManager.findFragmentByTag("RankingFragment") as RankingFragment
        tab.requireView().findViewById<View>(R.id.secondRankingTab).performClick()
        // The pager may build the draws page later, so the wait is for a DrawsFragment whose view
        // exists.
        waitFor { tab.childFragmentManager.fragments.any { it is DrawsFragment && it.view != null } }
        return tab.childFragmentManager.fragments.filterIsInstance<DrawsFragment>().single().requireView()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.list() = findViewById<RecyclerView>(R.id.rvDraws)

    /**
     * One name per adapter position, read through row(), in adapter order.
     */
    private fun View.tournaments() = (0 until list().adapter!!.itemCount).map { list().row(it).text(R.id.tv_item_draws_tournament_name) }

    /** The user picks [item] in the picker [spinner] (its rows are the adapter's views). */
    private fun View.pick(spinner: Int, item: String) {
        val picker = findViewById<Spinner>(spinner)
        // The index picked is the first adapter view whose tvTitle equals item. first() throws
        // when no view matches.
        picker.setSelection((0 until picker.adapter.count).first { picker.adapter.getView(it, null, picker).text(R.id.tvTitle) == item })
    }

    /** The user picks the event [name] in the draw screen's picker. */
    private fun DrawsFixtureActivity.pickEvent(name: Int) {
        // The click goes to the tvTitle of a view built by the adapter, so it relies on the
        // listener set on that view and not on the spinner's selection.
        val picker = findViewById<Spinner>(R.id.spinnerTeams)
        (0 until picker.adapter.count).map { picker.adapter.getView(it, null, picker) }
            .single { it.text(R.id.tvTitle) == context.getString(name) }.findViewById<View>(R.id.tvTitle).performClick()
    }

    /** A tap on the row of [tournament]; the draw screen it opens, once it shows a draw. */
    private fun DashboardActivity.openDrawsOf(draws: View, tournament: String): DrawsFixtureActivity {
        // The row index is looked up again after the wait, because the list may change while
        // loading.
        waitFor { tournament in draws.tournaments() }
        draws.list().row(draws.tournaments().indexOf(tournament)).performClick()
        val fixture = open<DrawsFixtureActivity>(startedFrom(this))
        waitFor { fixture.text(R.id.tvTeam1).isNotEmpty() }
        return fixture
    }

    @Test
    fun drawsListTournamentsByStatusAndYearAndOpenA64DrawHalfByHalf() {
        val dashboard = openDashboard()
        val draws = dashboard.openDraws()
        // The year and status labels are only checked once the list has entries.
        waitFor { draws.list().adapter!!.itemCount > 0 }

        assertEquals(today.year.toString(), draws.text(R.id.tvYear))
        assertEquals(context.getString(R.string.remaining), draws.text(R.id.tvDraw))
        // The offsets are days from today. A tournament is expected only when its date is in the
        // current year. For example, on the first of January the one two days back falls in last
        // year and drops out.
        val remaining = listOf("Jade River Open" to -2L, "Summit Super Series" to 2L)
            .filter { today.plusDays(it.second).year == today.year }.map { "${it.first} ${today.year}" }
        assertEquals(remaining, draws.tournaments())

        // The status picker switches from remaining to completed tournaments.
        draws.pick(R.id.spRemaining, context.getString(R.string.completed))
        // The year of 40 days ago, which may be last year early in January.
        val year = today.minusDays(40).year.toString()
        draws.pick(R.id.spYear, year)
        val fixture = dashboard.openDrawsOf(draws, "Northern Lights Open $year")

        // a 64 draw comes in two halves, each on its tab, each ending with the final
        assertEquals(context.getString(R.string.draws_size) + " 64", fixture.text(R.id.tvDrawSize))
        // A visible right tab means there is a second half to show.
        assertEquals(View.VISIBLE, fixture.findViewById<View>(R.id.tvRightTab).visibility)
        assertEquals(View.VISIBLE, fixture.findViewById<View>(R.id.llBottomSemiFinal).visibility)
        assertEquals("Viktor Halden" to "Kittipong Saelim", fixture.text(R.id.tvTeam1) to fixture.text(R.id.tvTeam2))
        val champion = fixture.text(R.id.tvWinner)
        assertTrue(champion.isNotEmpty())
        // every match card on show has its players: the half fills the whole bracket
        val cards = (1..62).mapNotNull { fixture.findViewById<ViewGroup>(context.resources.getIdentifier("rlMatch$it", "id", context.packageName)) }
        // Every child of a shown card is cast to TextView and must have text. A card holding
        // another view type would make the cast throw.
        assertTrue(cards.filter { it.isShown }.all { card -> (0 until card.childCount).all { (card.getChildAt(it) as TextView).text.isNotEmpty() } })

        fixture.findViewById<View>(R.id.tvRightTab).performClick()
        assertEquals("Kenta Mori", fixture.text(R.id.tvTeam1))
        // Both halves end with the same final, so the champion is the same on either tab.
        assertEquals(champion, fixture.text(R.id.tvWinner))
        fixture.findViewById<View>(R.id.tvLeftTab).performClick()
        assertEquals("Viktor Halden", fixture.text(R.id.tvTeam1))

        // the draws page rebuilt (as a pager does) while the connection is down says so once
        val tab = dashboard.supportFragmentManager.findFragmentByTag("RankingFragment") as RankingFragment
        val page = tab.childFragmentManager.fragments.filterIsInstance<DrawsFragment>().single()
        // The toast count is taken first, so only toasts after the rebuild are counted.
        val toasts = ShadowToast.shownToastCount()
        // The view is rebuilt only while the connection is down, so the reload fails and exactly
        // one more toast must appear.
        TestServer.withConnectionDropped { page.rebuildView() }
        settle(500)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
    }

    @Test
    fun drawOfA32DrawShowsAPlayedMatchOnTapAndAnotherEventFromThePicker() {
        val dashboard = openDashboard()
        val draws = dashboard.openDraws()
        // The year of two days ago, where the tournament two days back falls.
        val year = today.minusDays(2).year.toString()
        waitFor { draws.list().adapter!!.itemCount > 0 }
        draws.pick(R.id.spYear, year)
        val fixture = dashboard.openDrawsOf(draws, "Jade River Open $year")

        assertEquals(context.getString(R.string.draws_size) + " 32", fixture.text(R.id.tvDrawSize))
        // INVISIBLE, not GONE: a 32 draw has a single half, and the tab stays hidden but still
        // takes its space.
        assertEquals(View.INVISIBLE, fixture.findViewById<View>(R.id.tvRightTab).visibility)
        assertEquals(context.getString(R.string.semi_final), fixture.text(R.id.tvStageTitle))
        // still being played: no champion yet
        assertEquals(View.GONE, fixture.findViewById<View>(R.id.rlFinalResult1).visibility)
        assertEquals("Viktor Halden" to "Lukas Novak", fixture.text(R.id.tvTeam1) to fixture.text(R.id.tvTeam2))
        // a bye: the empty side keeps its place on the card
        assertEquals("" to "Arvind Varma", fixture.text(R.id.tvTeam29) to fixture.text(R.id.tvTeam30))

        // rlMatch1 is the card of a played match, and its tap opens a MatchDetailDialog.
        fixture.findViewById<View>(R.id.rlMatch1).performClick()
        fixture.supportFragmentManager.executePendingTransactions()
        val dialog = fixture.supportFragmentManager.fragments.filterIsInstance<MatchDetailDialog>().single()
        val match = dialog.requireView()
        assertEquals("Viktor Halden" to "Lukas Novak", match.text(R.id.tvTeam1) to match.text(R.id.tvTeam2))
        // Two games, 21-18 and 21-10, so there is no third game and its score stays hidden.
        assertEquals(listOf("21", "21", "18", "10"), listOf(R.id.tvTeam1Score1, R.id.tvTeam1Score2, R.id.tvTeam2Score1, R.id.tvTeam2Score2).map { match.text(it) })
        assertEquals(View.GONE, match.findViewById<View>(R.id.tvTeam1Score3).visibility)
        // The winner's name is colored textOrange.
        assertEquals(ContextCompat.getColor(context, R.color.textOrange), match.findViewById<TextView>(R.id.tvTeam1).currentTextColor)
        dialog.dismiss()

        // a semi-final whose players are not known yet opens nothing
        fixture.findViewById<View>(R.id.rlMatch29).performClick()
        // The wait gives any dialog time to appear before the check that none did.
        settle(200)
        assertTrue(fixture.supportFragmentManager.fragments.none { it is MatchDetailDialog })

        fixture.pickEvent(R.string.womens_singles)
        waitFor { fixture.text(R.id.tvTeam1) == "Han Seo-yeon" }
        assertEquals(context.getString(R.string.womens_singles), fixture.text(R.id.tvSelectedDraw))
        // a quarter-final still to be decided shows no one from the men's draw
        assertEquals("", fixture.text(R.id.tvTeam51))
    }

    @Test
    fun aChampionShowsAgainAfterADrawWhoseFinalWasNotPlayed() {
        val dashboard = openDashboard()
        val draws = dashboard.openDraws()
        waitFor { draws.list().adapter!!.itemCount > 0 }
        draws.pick(R.id.spRemaining, context.getString(R.string.completed))
        // The year of 11 days ago, where the completed tournament falls.
        val year = today.minusDays(11).year.toString()
        draws.pick(R.id.spYear, year)
        val fixture = dashboard.openDrawsOf(draws, "Coral Bay Masters $year")
        val champion = fixture.text(R.id.tvWinner)
        assertEquals(View.VISIBLE, fixture.findViewById<View>(R.id.rlFinalResult1).visibility)

        fixture.pickEvent(R.string.womens_singles)
        waitFor { fixture.text(R.id.tvTeam1) == "Han Seo-yeon" }
        // This event's final has no result, so the result block is hidden.
        assertEquals(View.GONE, fixture.findViewById<View>(R.id.rlFinalResult1).visibility)
        fixture.pickEvent(R.string.mens_singles)
        waitFor { fixture.text(R.id.tvTeam1) == "Viktor Halden" }
        // Switching back must show the block again, so its hidden state must not carry over
        // between events.
        assertEquals(View.VISIBLE, fixture.findViewById<View>(R.id.rlFinalResult1).visibility)
        assertEquals(champion, fixture.text(R.id.tvWinner))
    }
}
