/*
 * Drives the dashboard's ranking tab end to end under Robolectric for a signed-in user: each test
 * opens the dashboard, taps the tab, waits for the inner ranking page, then reads or taps views on
 * it. The private openRanking extension is the shared entry point. It relies on the tab fragment
 * being committed under the tag "RankingFragment" and on exactly one InnerRankingFragment among
 * its children. Paging, the type and category spinners, opening a player and coming back, a
 * rebuilt page and the offline case are checked through the adapter's item count and row texts.
 * These are polled with waitFor because the data arrives asynchronously.
 */
package com.zentevik.ui.dashboard.ranking

import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.ranking.TypeItem
import com.zentevik.signIn
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.goOffline
import com.zentevik.ui.dashboard.matches.following.detail.PlayerInfoFragment
import com.zentevik.ui.dashboard.matches.tapToolbarBack
import com.zentevik.ui.dashboard.openDashboard
import com.zentevik.ui.dashboard.rankingtabs.RankingFragment
import com.zentevik.ui.dashboard.rebuildView
import com.zentevik.ui.dashboard.row
import com.zentevik.ui.dashboard.settle
import com.zentevik.ui.dashboard.text
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RankingTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Runs before each test, so every test opens the dashboard as a signed-in user.
        signIn()
    }

    /** The user taps the ranking tab; its ranking page. */
    private fun DashboardActivity.openRanking(): View {
        findViewById<View>(R.id.ranking).performClick()
        // The click's fragment transaction is committed asynchronously; running it now lets the
        // tag lookup below find the tab, since casting a null result would throw.
        supportFragmentManager.executePendingTransactions()
        val tab = supportFragmentManager.findFragmentByTag("RankingFragment") as RankingFragment
        // The tab adds its inner page itself, possibly later, so the test polls until one
        // InnerRankingFragment has a created view.
        waitFor { tab.childFragmentManager.fragments.any { it is InnerRankingFragment && it.view != null } }
        // single() fails the test if the tab holds no inner page or more than one.
        return tab.childFragmentManager.fragments.filterIsInstance<InnerRankingFragment>().single().requireView()
    }

    private fun View.list() = findViewById<RecyclerView>(R.id.rvRanking)

    @Test
    fun rankingShowsTheWorldRankingPageByPageAndOpensAPlayer() {
        val dashboard = openDashboard()
        val ranking = dashboard.openRanking()
        // Twenty rows is the first page; waiting for exactly that count makes sure it has loaded
        // before anything is read.
        waitFor { ranking.list().adapter!!.itemCount == 20 }

        assertEquals("World Ranking", ranking.text(R.id.tvRanking))
        assertEquals("Men's Singles", ranking.text(R.id.tvDraw))
        val first = ranking.list().row(0)
        // Points are compared as the displayed, comma-grouped string, not as the raw number.
        assertEquals(listOf("1", "Viktor Halden", "100,342"), listOf(R.id.tvRank, R.id.tvPlayerSingle, R.id.tvPoints).map { first.text(it) })
        // the end of the list brings the next page: 24 men in all
        ranking.list().row(19)
        // Only four more rows arrive, so the count settles at 24. Row 23 carrying rank 24 shows
        // that the second page is appended after the first, in order.
        waitFor { ranking.list().adapter!!.itemCount == 24 }
        assertEquals("24", ranking.list().row(23).text(R.id.tvRank))

        // The click target is the rvPlayerSingle view inside the row, not the row itself; row 3 is
        // the fourth-ranked player.
        ranking.list().row(3).findViewById<View>(R.id.rvPlayerSingle).performClick()
        dashboard.supportFragmentManager.executePendingTransactions()
        val player = dashboard.supportFragmentManager.findFragmentByTag("PlayerInfoFragment") as PlayerInfoFragment
        // The player page fills its name after its own request, so the test waits for the text
        // instead of reading it at once.
        waitFor { player.requireView().text(R.id.tvPlayer) == "Anders Brandt" }

        // its back arrow returns to the ranking, whose next player then opens
        player.requireView().tapToolbarBack()
        dashboard.supportFragmentManager.executePendingTransactions()
        // Back must remove the player fragment, not merely hide it, so the tag lookup returns
        // null.
        assertEquals(null, dashboard.supportFragmentManager.findFragmentByTag("PlayerInfoFragment"))
        // The ranking view captured earlier is still the one clicked, so the ranking page must
        // keep its view while the player page is on top.
        ranking.list().row(1).findViewById<View>(R.id.rvPlayerSingle).performClick()
        dashboard.supportFragmentManager.executePendingTransactions()
        val next = dashboard.supportFragmentManager.findFragmentByTag("PlayerInfoFragment") as PlayerInfoFragment
        waitFor { next.requireView().text(R.id.tvPlayer) == "Shi Jun" }
    }

    @Test
    fun typeAndCategoryPickersLoadThatRanking() {
        val dashboard = openDashboard()
        val ranking = dashboard.openRanking()
        waitFor { ranking.list().adapter!!.itemCount == 20 }

        // Spinner position 2 is the men's doubles type. The list drops to 6 rows and the draw
        // title follows the selection.
        ranking.findViewById<Spinner>(R.id.spMatchType).setSelection(2)
        waitFor { ranking.list().adapter!!.itemCount == 6 }
        assertEquals("Men's Doubles", ranking.text(R.id.tvDraw))
        val pair = ranking.list().row(0)
        assertEquals("Fajar Pratama" to "Rian Hidayat", pair.text(R.id.tvPlayerSingle) to pair.text(R.id.tvPlayerDouble))
        // The second player's block rlPlayer1 is visible for a doubles pair and, as checked below,
        // GONE for a singles row.
        assertEquals(View.VISIBLE, pair.findViewById<View>(R.id.rlPlayer1).visibility)

        // The category changes while the doubles type stays selected; the new ranking is detected
        // by its first row changing.
        ranking.findViewById<Spinner>(R.id.spRanking).setSelection(1)
        waitFor { ranking.list().row(0).text(R.id.tvPlayerSingle) == "Liang Wei" }
        assertEquals("World Tour Ranking", ranking.text(R.id.tvRanking))

        // Back to type 0 within the world tour category, which turns rows into singles again.
        ranking.findViewById<Spinner>(R.id.spMatchType).setSelection(0)
        waitFor { ranking.list().row(0).text(R.id.tvPlayerSingle) == "Kunal Sen" }
        assertEquals(View.GONE, ranking.list().row(0).findViewById<View>(R.id.rlPlayer1).visibility)
        // a type named in no language has a blank title
        val unnamed = TypeSpinnerAdapter(listOf(TypeItem(translations = emptyList(), type = "NEW_RANKING")))
        // getView is called directly with the spinner as parent. With no translation to pick from,
        // the title must come out empty.
        assertEquals("", unnamed.getView(0, null, ranking.findViewById<Spinner>(R.id.spRanking)).text(R.id.tvTitle))

        // rebuilt, as a pager rebuilds a page it had let go, the page lists each type and category once
        val tab = dashboard.supportFragmentManager.findFragmentByTag("RankingFragment") as RankingFragment
        val page = tab.childFragmentManager.fragments.filterIsInstance<InnerRankingFragment>().single()
        // rebuildView recreates the view on the same fragment. The spinners must be refilled
        // without adding to their old items, which is why the counts stay at 2 categories and 5
        // types.
        page.rebuildView()
        val types = page.requireView().findViewById<Spinner>(R.id.spRanking)
        // The adapter is set only once the rebuilt page has its data, so wait for it before
        // counting.
        waitFor { types.adapter != null }
        assertEquals(2 to 5, types.adapter.count to page.requireView().findViewById<Spinner>(R.id.spMatchType).adapter.count)
    }

    @Test
    fun offlineTheRankingTabAsksNothingAndSaysSo() {
        val dashboard = openDashboard()
        // Going offline before the tab opens means the page's very first request meets no network.
        goOffline()
        val ranking = dashboard.openRanking()
        // There is no state to poll for when nothing loads, so a fixed settle lets pending work
        // finish.
        settle(500)

        assertEquals(context.getString(R.string.err_check_network), ShadowToast.getTextOfLatestToast())
        // No rows and an empty title: nothing is shown without a response.
        assertEquals(0, ranking.list().adapter!!.itemCount)
        assertTrue(ranking.text(R.id.tvRanking).isEmpty())
    }
}
