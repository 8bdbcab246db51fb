/*
 * Robolectric tests for the news tab of the dashboard. openNews switches to the tab and waits for
 * its first unfiltered load, then the tests cover paging by scroll and the choice between the
 * in-app article browser and a custom tab. They also cover search filtering, cleared by
 * pull-to-refresh, and an offline refresh that keeps the old list. All list contents come from the
 * seeded server, compared by row count and shown text.
 */
package com.zentevik.ui.dashboard.feed

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.lifecycle.ViewModelProviders
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.signIn
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.feed.news.detail.DetailActivity
import com.zentevik.ui.dashboard.goOffline
import com.zentevik.ui.dashboard.newsFeed
import com.zentevik.ui.dashboard.openDashboard
import com.zentevik.ui.dashboard.pull
import com.zentevik.ui.dashboard.row
import com.zentevik.ui.dashboard.settle
import com.zentevik.ui.dashboard.shownText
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewsFeedTest {
    @Before
    fun setUp() {
        // Runs before each test, so the news tab opens with a session already in place.
        signIn()
    }

    private fun openNews(): DashboardActivity {
        val dashboard = openDashboard()
        dashboard.findViewById<View>(R.id.secondTab).performClick()
        // the new page clears the search box, which asks the server for the unfiltered list
        val search = ViewModelProviders.of(dashboard).get(DashboardViewModel::class.java).getNewsFeedLiveData()
        waitFor { search.value?.status == Status.SUCCESS }
        return dashboard
    }

    private fun DashboardActivity.search(query: String) {
        // The search field appears only after the search icon is tapped.
        findViewById<View>(R.id.ivSearch).performClick()
        // Passing false types the query without submitting it, so any filtering comes from the
        // text change alone.
        findViewById<SearchView>(R.id.search).setQuery(query, false)
    }

    @Test
    fun newsListsTheLatestArticlesPagesOnAndOpensOneInTheBrowser() {
        val dashboard = openNews()
        val news = dashboard.newsFeed()
        // The first page holds 20 articles, newest first.
        assertEquals(20, news.adapter!!.itemCount)
        assertTrue("Halden saves two match points" in news.row(0).shownText())

        // Scrolling to the last row of the first page makes the feed request the next page.
        news.scrollToPosition(19)
        // The second page adds the last 5 articles, for 25 in all.
        waitFor { news.adapter!!.itemCount == 25 }
        assertTrue("the longest match ever played" in news.row(24).shownText())

        news.row(1).performClick()
        // With no custom-tab browser installed, the article opens in the app's own browser screen,
        // with its address in the url extra.
        val opened = shadowOf(dashboard).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, opened.component?.className)
        assertEquals("https://news.standin.example/articles/2", opened.getStringExtra("url"))
    }

    @Test
    fun withChromeInstalledAnArticleOpensInACustomTab() {
        val chrome = PackageInfo().apply { packageName = "com.android.chrome" }
        // Installing a package under that name changes how the app opens articles.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(chrome)
        val dashboard = openNews()

        dashboard.newsFeed().row(0).performClick()

        val tab = shadowOf(dashboard).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        // The intent is aimed at the installed package, which makes it a custom tab rather than
        // the in-app browser.
        assertEquals("com.android.chrome", tab.`package`)
        assertEquals(Uri.parse("https://news.standin.example/articles/1"), tab.data)
    }

    @Test
    fun searchShowsOnlyMatchingArticlesAndPullToRefreshBringsTheListBack() {
        val dashboard = openNews()
        val news = dashboard.newsFeed()

        dashboard.search("Halden")
        // Two articles match the query.
        waitFor { news.adapter!!.itemCount == 2 }
        settle()
        // The count is checked again after settling, so that no late unfiltered response has
        // replaced the results.
        assertEquals(2, news.adapter!!.itemCount)
        assertTrue((0..1).all { "Halden" in news.row(it).shownText() })

        (news.parent as SwipeRefreshLayout).pull()
        // Pulling to refresh brings back the full first page of 20 and empties the search box.
        waitFor { news.adapter!!.itemCount == 20 }
        assertEquals("", dashboard.findViewById<SearchView>(R.id.search).query.toString())
    }

    @Test
    fun refreshingOfflineSaysSoAndStopsTheSpinner() {
        val dashboard = openNews()
        // The network goes off after the first page is already shown.
        goOffline()
        val refresh = (dashboard.newsFeed().parent as SwipeRefreshLayout)

        refresh.pull()

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_check_network), ShadowToast.getTextOfLatestToast())
        // The offline refresh stops its spinner instead of leaving it turning.
        assertFalse(refresh.isRefreshing)
        // The list already shown is kept untouched.
        assertEquals(20, dashboard.newsFeed().adapter!!.itemCount)
    }
}
