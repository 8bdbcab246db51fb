/*
 * Drives the dashboard through its bottom tabs, the back button and the routing of notification
 * payloads. A payload reaches the dashboard as a JSON string in the "json" extra, either at launch
 * or later through `onNewIntent`. Each test opens its own dashboard through the helpers in
 * DashboardTesting. Which screen opens is read either from the next started activity or from the
 * fragment in `R.id.container`. The feed is not a fragment in that container; it is a separate
 * view, `containerFeeds`, checked by visibility.
 */
package com.zentevik.ui.dashboard

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.zentevik.R
import com.zentevik.signIn
import com.zentevik.startProviders
import com.zentevik.ui.dashboard.comments.CommentsDetailActivity
import com.zentevik.ui.dashboard.contests.ContestFragment
import com.zentevik.ui.dashboard.feed.news.detail.DetailActivity
import com.zentevik.ui.dashboard.following.FollowingFragment
import com.zentevik.ui.dashboard.livescore.MatchesFragment
import com.zentevik.ui.dashboard.rankingtabs.RankingFragment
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

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        signIn()
        startProviders()
    }

    /**
     * Clicks a tab and returns whatever fragment then sits in the container.
     */
    private fun DashboardActivity.tap(tab: Int): Fragment? {
        findViewById<View>(tab).performClick()
        // The feed tab puts no new fragment in the container, so the wait ends at once for it
        // instead of waiting for a resumed fragment.
        waitFor { supportFragmentManager.findFragmentById(R.id.container)?.isResumed == true || tab == R.id.feed }
        return supportFragmentManager.findFragmentById(R.id.container)
    }

    private fun DashboardActivity.feedShown() = findViewById<View>(R.id.containerFeeds).visibility == View.VISIBLE

    /** The user taps a notification carrying [json]; the dashboard opens with it. */
    private fun notification(json: String) =
        launchDashboard(Intent(context, DashboardActivity::class.java).putExtra("json", json)).also { settle(300) }

    @Test
    fun tabsOpenTheirScreensAndBackLeadsToTheFeedThenOut() {
        val dashboard = openDashboard()
        assertTrue(dashboard.feedShown())

        assertTrue(dashboard.tap(R.id.matches) is MatchesFragment)
        assertTrue(dashboard.tap(R.id.following) is FollowingFragment)
        assertTrue(dashboard.tap(R.id.ranking) is RankingFragment)
        assertFalse(dashboard.feedShown())

        // After several tabs, the first back returns to the feed without closing the dashboard,
        // and the second back closes it.
        dashboard.onBackPressed()
        assertTrue(dashboard.feedShown())
        assertFalse(dashboard.isFinishing)
        dashboard.onBackPressed()
        assertTrue(dashboard.isFinishing)

        // In contrast, a dashboard whose only step away from the feed was the matches tab finishes
        // on its first back.
        val onMatches = openDashboard()
        onMatches.tap(R.id.matches)
        onMatches.onBackPressed()
        assertTrue(onMatches.isFinishing)
    }

    @Test
    fun tappingTheFeedTabAgainTakesTheFeedBackToTheTop() {
        val dashboard = openDashboard()
        val list = dashboard.socialFeed()
        // Scrolling by a million pixels pushes the list far past its first row.
        list.scrollBy(0, 1_000_000)
        val layout = list.layoutManager as LinearLayoutManager
        assertTrue(layout.findFirstVisibleItemPosition() > 0)

        // Tapping the tab that is already showing must scroll the feed back to row 0.
        dashboard.tap(R.id.feed)

        waitFor { layout.findFirstVisibleItemPosition() == 0 }
    }

    @Test
    fun contestTabOpensFromItsButtonAndFromTheLaunchExtra() {
        assertTrue(openDashboard().tap(R.id.contest) is ContestFragment)

        // A true "isContest" launch extra opens the contest tab directly, and back from it lands
        // on the feed.
        val launched = launchDashboard(Intent(context, DashboardActivity::class.java).putExtra("isContest", true))
        assertTrue(launched.supportFragmentManager.findFragmentById(R.id.container) is ContestFragment)
        launched.onBackPressed()
        assertTrue(launched.feedShown())
    }

    @Test
    fun aCommentNotificationOpensThatCommentOfItsPost() {
        val dashboard = notification("""{"type":"COMMENT","postId":"post-01,comment-05"}""")

        val next = shadowOf(dashboard).nextStartedActivity
        assertEquals(CommentsDetailActivity::class.java.name, next.component?.className)
        assertEquals("post-01", next.getStringExtra("postId"))
        assertEquals("comment-05", next.getStringExtra("commentId"))
    }

    @Test
    fun feedAndSportNotificationsOpenTheScreenTheirTypeNames() {
        // A SOCIAL payload opens the comment screen for that post, with no comment id.
        val social = shadowOf(notification("""{"type":"SOCIAL","postId":"post-02"}""")).nextStartedActivity
        assertEquals(CommentsDetailActivity::class.java.name, social.component?.className)
        assertEquals("post-02", social.getStringExtra("postId"))

        val news = notification("""{"type":"NEWS","link":"https://news.standin.example/articles/2"}""")
        val article = shadowOf(news).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, article.component?.className)
        assertEquals("https://news.standin.example/articles/2", article.getStringExtra("url"))
        // A NEWS payload also switches the dashboard's pager to page 1, besides opening the
        // article.
        assertEquals(1, news.findViewById<ViewPager>(R.id.viewPager).currentItem)

        fun shownTab(json: String) =
            notification(json).supportFragmentManager.findFragmentById(R.id.container)!!
        val ranking = shownTab("""{"type":"RANKING_NOTIFICATION"}""")
        assertTrue(ranking is RankingFragment)
        // The ranking and draw payloads share RankingFragment and differ only in its "showTab"
        // argument: 0 and 1.
        assertEquals(0, ranking.requireArguments().getInt("showTab"))
        assertEquals(1, shownTab("""{"type":"DRAW_NOTIFICATION"}""").requireArguments().getInt("showTab"))
        val live = shownTab("""{"type":"LIVE_SCORE"}""")
        assertTrue(live is MatchesFragment)
        assertEquals(1, live.requireArguments().getInt("showTab"))

        // An unknown type starts nothing, even though it carries a postId, and leaves the feed
        // showing.
        val unknown = notification("""{"type":"SOMETHING_NEW","postId":"post-02"}""")
        assertNull(shadowOf(unknown).nextStartedActivity)
        assertTrue(unknown.feedShown())
    }

    @Test
    fun contestNotificationsOpenTheContestPartTheyName() {
        // Each contest type maps to a "showFragment" argument, for example CONTEST_SCORE to
        // "scores". The plain CONTEST type below is only checked to open ContestFragment.
        for ((type, part) in listOf("CONTEST_PRIZE" to "prize", "CONTEST_POINTS" to "points", "CONTEST_SCORE" to "scores")) {
            val shown = notification("""{"type":"$type"}""").supportFragmentManager.findFragmentById(R.id.container)
            assertTrue(shown is ContestFragment)
            assertEquals(part, shown!!.requireArguments().getString("showFragment"))
        }
        val plain = notification("""{"type":"CONTEST"}""").supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(plain is ContestFragment)
    }

    @Test
    fun aRecreatedDashboardKeepsItsTabAndDoesNotRouteTheNotificationAgain() {
        val intent = Intent(context, DashboardActivity::class.java).putExtra("json", """{"type":"COMMENT","postId":"post-01"}""")
        // `setup()` runs the activity through create, start and resume with the payload intent, so
        // routing happens during launch.
        val controller = org.robolectric.Robolectric.buildActivity(DashboardActivity::class.java, intent).setup()
        assertEquals(CommentsDetailActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component?.className)
        controller.get().tap(R.id.matches)

        // Recreation hands the dashboard the same launch intent again together with its saved
        // state. It must restore the matches tab and must not open the comment screen a second
        // time.
        controller.recreate()
        settle(300)
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        assertTrue(controller.get().supportFragmentManager.findFragmentById(R.id.container) is MatchesFragment)
        assertFalse(controller.get().feedShown())
    }

    @Test
    fun aNotificationTappedWhileTheDashboardIsOpenIsRoutedToo() {
        val controller = org.robolectric.Robolectric.buildActivity(DashboardActivity::class.java).setup()
        // `newIntent` delivers the payload to the dashboard that is already running, as a
        // notification tap does while the app is open.
        controller.newIntent(Intent(context, DashboardActivity::class.java).putExtra("json", """{"type":"LIVE_SCORE"}"""))
        waitFor { controller.get().supportFragmentManager.findFragmentById(R.id.container) is MatchesFragment }
        assertEquals(1, controller.get().supportFragmentManager.findFragmentById(R.id.container)!!.requireArguments().getInt("showTab"))
    }
}
