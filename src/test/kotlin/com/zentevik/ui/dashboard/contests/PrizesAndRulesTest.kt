/*
 * Robolectric tests for the prizes list and the rules page, both shown in the fragment tagged
 * PrizeFragment. The prizes variant fills a list that can be pulled down to reload. The rules
 * variant hides that list and loads HTML into a web view. Online, the tests compare what is shown
 * with the seeded server data. Offline, each screen shows a network toast and loads nothing.
 */
package com.zentevik.ui.dashboard.contests

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentevik.R
import com.zentevik.signIn
import com.zentevik.ui.dashboard.goOffline
import com.zentevik.ui.dashboard.pull
import com.zentevik.ui.dashboard.row
import com.zentevik.ui.dashboard.settle
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class PrizesAndRulesTest {
    /**
     * Used to resolve string resources for comparison with the shown title and toast texts.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Runs before each test, so both screens open with a session already in place.
        signIn()
    }

    /**
     * Reads the text of every row the adapter holds, in order.
     */
    private fun View.prizeNames(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.tvText).text.toString() }

    @Test
    fun prizesListAndRulesPageShowWhatTheServerHolds() {
        val home = openContestTab()

        home.findViewById<View>(R.id.tvPrizes).performClick()
        val prizes = home.dashboard.screen("PrizeFragment")
        val list = prizes.findViewById<RecyclerView>(R.id.rvPrizes)
        // The list fills asynchronously, so the test waits for the first rows.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        val names = prizes.prizeNames(list)
        assertEquals(6, names.size)
        assertEquals("1st place: signed racket from the men's singles champion", names[0])
        // The spinner is off after the first load, and the no-data notice stays gone.
        assertFalse(prizes.findViewById<SwipeRefreshLayout>(R.id.sr_layout).isRefreshing)
        assertEquals(View.GONE, prizes.findViewById<View>(R.id.tv_no_data).visibility)

        // pulled down, the list loads again in place of the old one
        prizes.findViewById<SwipeRefreshLayout>(R.id.sr_layout).pull()
        // The test waits for the pull-down reload to finish.
        waitFor { !prizes.findViewById<SwipeRefreshLayout>(R.id.sr_layout).isRefreshing }
        // The same names, in the same count, show that the reload replaced the list rather than
        // appending to it.
        assertEquals(names, prizes.prizeNames(list))

        home.dashboard.onBackPressed()
        // Back pops the prizes fragment off the stack.
        waitFor { home.dashboard.supportFragmentManager.findFragmentByTag("PrizeFragment") == null }

        home.findViewById<View>(R.id.tvRules).performClick()
        // The rules open in the same fragment tag as the prizes.
        val rules = home.dashboard.screen("PrizeFragment")
        assertEquals(context.getString(R.string.rules_), rules.findViewById<TextView>(R.id.tv_main_title).text)
        // In rules mode the swipe list is hidden, and the web view shows the text instead.
        assertFalse(rules.findViewById<View>(R.id.sr_layout).isShown)
        val page = rules.findViewById<WebView>(R.id.tvText)
        // The test waits until HTML has been passed to loadDataWithBaseURL.
        waitFor { shadowOf(page).lastLoadDataWithBaseURL != null }
        assertTrue(page.isShown)
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.startsWith("<h3>How to play</h3>"))
    }

    @Test
    fun offlineTheyAskForANetworkAndLoadNothing() {
        val home = openContestTab()
        // The network goes off only after the contest tab has loaded.
        goOffline()

        home.findViewById<View>(R.id.tvPrizes).performClick()
        val prizes = home.dashboard.screen("PrizeFragment")
        // Opening prizes offline gives a network toast at once.
        assertEquals(context.getString(R.string.err_check_network), ShadowToast.getTextOfLatestToast())
        settle()
        // No rows arrive, even after pending work settles.
        assertEquals(0, prizes.findViewById<RecyclerView>(R.id.rvPrizes).adapter!!.itemCount)
        home.dashboard.onBackPressed()

        home.findViewById<View>(R.id.tvRules).performClick()
        val rules = home.dashboard.screen("PrizeFragment")
        settle()
        // Nothing is ever handed to the web view.
        assertNull(shadowOf(rules.findViewById<WebView>(R.id.tvText)).lastLoadDataWithBaseURL)
        // Two toasts in all: one network message for each screen.
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
