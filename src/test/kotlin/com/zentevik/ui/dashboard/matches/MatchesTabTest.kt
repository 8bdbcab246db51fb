/*
 * Robolectric tests for the dashboard's matches tab, run against the test server. Each test signs
 * in or signs up a user. It opens the tab with openMatches and reads one of the pages through
 * page<T>(), then checks the visible rows (via matchNames and matchRows), the icons, the pager
 * position and any messages. The private accessors below all call requireView, so they can only be
 * used after openMatches has returned a resumed tab with its three child pages.
 */
package com.zentevik.ui.dashboard.matches

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.network.model.PagingResult
import com.zentevik.network.model.Resource
import com.zentevik.network.model.matches.MatchDetailData
import com.zentevik.signIn
import com.zentevik.signUpNewUser
import com.zentevik.snackbarText
import com.zentevik.ui.dashboard.allmatches.AllMatchesFragment
import com.zentevik.ui.dashboard.following2.FollowingMatchesFragment
import com.zentevik.ui.dashboard.goOffline
import com.zentevik.ui.dashboard.livescore.DashboardViewModel
import com.zentevik.ui.dashboard.livescore.MatchesFragment
import com.zentevik.ui.dashboard.openDashboard
import com.zentevik.ui.dashboard.rankingtabs.RankingFragment
import com.zentevik.ui.dashboard.settle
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
import org.robolectric.shadows.ShadowToast

/** The matches tab: its following and all-matches pages, the filter, "more" and the draws shortcut. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp")
class MatchesTabTest {
    /**
     * The application context, used to resolve string and color resources so the asserts compare
     * against the same values the screens display.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Every test signs in or signs up first, so the server has to be running before then.
        TestServer.start()
    }

    /**
     * page() fails unless exactly one child fragment of the type exists, and requireView() throws
     * if that page has no view yet.
     */
    private fun MatchesFragment.following() = page<FollowingMatchesFragment>().requireView()

    private fun MatchesFragment.all() = page<AllMatchesFragment>().requireView()

    /**
     * createdFromResId is the Robolectric shadow's record of the drawable resource the icon was
     * loaded from, so the filter state is checked by resource id, not by pixels.
     */
    private fun MatchesFragment.filterIcon() =
        shadowOf(requireView().findViewById<ImageView>(R.id.imageViewFilter).drawable).createdFromResId

    /**
     * currentItem 2 is the all-matches page, the one that tapping thirdTabMatches selects.
     */
    private fun MatchesFragment.pager() = requireView().findViewById<ViewPager>(R.id.viewPagerMatches)

    @Test
    fun followingListsTheMatchesOfFollowedPlayersAndCountriesPageByPage() {
        signIn()
        val matches = openDashboard().openMatches()

        // Maya follows 23 matches (players and countries): a page of 20, then the rest as the list ends
        waitFor { matchNames(matches.following()).size == 23 }
        // The list is taken once after the wait, so all three membership checks see the same rows.
        val shown = matchNames(matches.following())
        assertTrue("Viktor Halden - Kanta Ueda" in shown)
        assertTrue("Viktor Halden - Anders Brandt" in shown)
        assertFalse("Shi Jun - Bastien Leroy" in shown)
        // a day's matches of one tournament sit under one heading, also where a page split them
        val headings = matches.following().textsOf(R.id.tvDay).zip(matches.following().textsOf(R.id.tvType))
        assertEquals(headings.distinct(), headings)
        // With matches present, the empty-state layout must stay gone.
        assertEquals(View.GONE, matches.following().findViewById<View>(R.id.layoutNoData).visibility)
    }

    @Test
    fun uncompletedOnlyFilterHidesPlayedMatchesUntilTurnedOffOrTheTabChanges() {
        signIn()
        val matches = openDashboard().openMatches()
        waitFor { matchNames(matches.following()).size == 23 }

        // The first tap turns on the uncompleted-only filter. The played match leaves the list and
        // the upcoming one stays.
        matches.requireView().findViewById<View>(R.id.imageViewFilter).performClick()
        waitFor { "Viktor Halden - Anders Brandt" !in matchNames(matches.following()) }
        assertTrue("Viktor Halden - Kanta Ueda" in matchNames(matches.following()))
        // The filled icon is the only visible sign that the filter is on.
        assertEquals(R.drawable.ic_filter_filled, matches.filterIcon())

        matches.requireView().findViewById<View>(R.id.imageViewFilter).performClick()
        // A second tap turns the filter off and brings back the full 23.
        waitFor { matchNames(matches.following()).size == 23 }
        assertEquals(R.drawable.ic_filter, matches.filterIcon())

        // on again, then another tab: the filter is dropped and the following page reloads in full
        matches.requireView().findViewById<View>(R.id.imageViewFilter).performClick()
        // Waiting for fewer than 23 rows only confirms that the filter took effect before the tab
        // is switched.
        waitFor { matchNames(matches.following()).size < 23 }
        matches.requireView().findViewById<View>(R.id.thirdTabMatches).performClick()
        waitFor { matchNames(matches.following()).size == 23 }
        assertEquals(R.drawable.ic_filter, matches.filterIcon())
        // The tab switch lands on the all-matches page, and the icon shows the filter was dropped.
        assertEquals(2, matches.pager().currentItem)
    }

    @Test
    fun allMatchesListsEveryMatchPageByPageAndFiltersToUncompleted() {
        signIn()
        val matches = openDashboard().openMatches()
        matches.requireView().findViewById<View>(R.id.thirdTabMatches).performClick()

        // The all-matches page lists 34 matches, played or not, and includes matches that no
        // followed player or country is in.
        waitFor { matchNames(matches.all()).size == 34 }
        assertTrue("Shi Jun - Bastien Leroy" in matchNames(matches.all()))
        // played matches show their games won, upcoming ones their start time
        val played = matchRows(matches.all()).first { it.first == "Viktor Halden - Anders Brandt" }.second
        // A played match shows games won per side, with spaces around the colon.
        assertEquals("2 : 0", played.findViewById<TextView>(R.id.textScore).text.toString())
        val upcoming = matchRows(matches.all()).first { it.first == "Shi Jun - Bastien Leroy" }.second
        // An upcoming match shows a 12-hour start time with two-digit hour and minute, such as
        // "09:30 PM". A one-digit hour would not match.
        assertTrue(upcoming.findViewById<TextView>(R.id.textScore).text.matches(Regex("\\d\\d:\\d\\d [AP]M")))

        // The same filter icon also filters this page.
        matches.requireView().findViewById<View>(R.id.imageViewFilter).performClick()
        waitFor { "Viktor Halden - Anders Brandt" !in matchNames(matches.all()) }
        assertTrue("Shi Jun - Bastien Leroy" in matchNames(matches.all()))

        // a next page whose day came without its matches leaves the list as it was
        val shown = matchNames(matches.all())
        // ViewModelProviders.of on the page returns that page's own view model, so setting
        // pagedMatches here reaches the page's observer as if the server had answered. The answer
        // is a page flagged false that carries one day with an empty tournaments list.
        ViewModelProviders.of(matches.page<AllMatchesFragment>()).get(DashboardViewModel::class.java).pagedMatches.value =
            Resource.success(PagingResult(false, arrayListOf(MatchDetailData(tournaments = arrayListOf()))))
        // The observer is given time to run. The row names must come out identical, so an empty
        // day neither adds nor removes rows.
        settle(200)
        assertEquals(shown, matchNames(matches.all()))
    }

    @Test
    fun noFollowedMatchesShowsTheEmptyStateWhoseLinkMovesToAllMatches() {
        // A freshly signed-up user follows nothing, so the following page has no rows.
        signUpNewUser()
        val matches = openDashboard().openMatches()
        val empty = matches.following().findViewById<View>(R.id.layoutNoData)
        waitFor { empty.visibility == View.VISIBLE }
        assertTrue(matchNames(matches.following()).isEmpty())

        // tvMore is the link inside the empty state.
        matches.following().findViewById<View>(R.id.tvMore).performClick()
        settle(300)
        assertEquals(2, matches.pager().currentItem)
        // The indicator under the third tab must be shown along with the page change.
        assertEquals(View.VISIBLE, matches.requireView().findViewById<View>(R.id.thirdTabMatchesIndicator).visibility)
    }

    @Test
    fun drawsShortcutOpensTheDrawsPageOfTheRankingTab() {
        signIn()
        val dashboard = openDashboard()
        // The draws shortcut lives on the matches tab but leads to another tab.
        dashboard.openMatches().requireView().findViewById<View>(R.id.textViewDraws).performClick()

        var ranking: RankingFragment? = null
        // The assignment runs inside the condition, so ranking holds the last lookup. The wait
        // ends only once that fragment has a view.
        waitFor { ranking = dashboard.supportFragmentManager.findFragmentByTag("RankingFragment") as? RankingFragment; ranking?.view != null }
        // Page 1 of the ranking pager is the draws page.
        assertEquals(1, ranking!!.requireView().findViewById<ViewPager>(R.id.viewPagerRanking).currentItem)
        // The ranking tab's label turns to the accent color, marking it as the selected tab.
        assertEquals(ContextCompat.getColor(context, R.color.colorAccent), dashboard.findViewById<TextView>(R.id.ranking).currentTextColor)

        // back from the ranking tab leads to the feed, as from the tab's own button
        dashboard.onBackPressed()
        // Back from the ranking tab keeps the activity open instead of finishing it.
        assertFalse(dashboard.isFinishing)
        assertTrue(dashboard.findViewById<View>(R.id.containerFeeds).isShown)
    }

    @Test
    fun offlineTheListsStayEmptyAndAllMatchesSaysSo() {
        signIn()
        val dashboard = openDashboard()
        // Going offline before the tab opens makes its first loads fail.
        goOffline()
        val matches = dashboard.openMatches()
        settle(500)

        // The failure is reported by a toast with the network error string.
        assertEquals(context.getString(R.string.err_check_network), ShadowToast.getTextOfLatestToast())
        assertTrue(matchNames(matches.following()).isEmpty() && matchNames(matches.all()).isEmpty())
        // After the failed load the pull-to-refresh spinner must not be left running.
        assertFalse(matches.following().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
    }

    @Test
    fun expiredSessionOnTheFollowingPageShowsTheServersMessage() {
        signIn()
        val dashboard = openDashboard()
        // Replacing the stored token means the tab's first request uses it, and the server's
        // rejection text is shown in a snackbar.
        PrefsManager.getInstance().putString("access_token", "an-expired-token")
        dashboard.openMatches()

        waitFor { snackbarText(dashboard) != null }
        assertEquals("Your session has expired, please sign in again", snackbarText(dashboard))
    }

    /** The texts of the shown views with [id] under this view, in order. */
    private fun View.textsOf(id: Int): List<String> {
        // Depth-first pre-order walk, so the texts come in layout order. isShown is false when the
        // view or any ancestor is hidden, which keeps hidden copies out.
        val texts = ArrayList<String>()
        fun visit(v: View) {
            if (v.id == id && v is TextView && v.isShown) texts.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) visit(v.getChildAt(i))
        }
        visit(this)
        return texts
    }
}
