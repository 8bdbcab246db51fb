/*
 * Robolectric tests drive the dashboard's social feed for a signed-in account: pinned news,
 * paging, likes, ad rows, video and Instagram links, and search. Each test opens a dashboard and
 * finds rows by their text with positionOf. It then taps views inside a row and uses waitFor until
 * the list, the server record of a post, or the next started activity reflects the tap. The
 * guest-and-offline test switches accounts partway through, so the order of signInAsGuest, signIn,
 * openDashboard and goOffline in it decides what each tap should do.
 */
package com.zentevik.ui.dashboard.feed

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.arch.core.internal.SafeIterableMap
import androidx.lifecycle.LiveData
import com.zentevik.R
import com.zentevik.signIn
import com.zentevik.signInAsGuest
import com.zentevik.ui.dashboard.feed.news.detail.DetailActivity
import com.zentevik.ui.dashboard.feed.social.VideoPlayer
import com.zentevik.ui.dashboard.goOffline
import com.zentevik.ui.dashboard.openDashboard
import com.zentevik.ui.dashboard.positionOf
import com.zentevik.ui.dashboard.postOnServer
import com.zentevik.ui.dashboard.row
import com.zentevik.ui.dashboard.settle
import com.zentevik.ui.dashboard.shownText
import com.zentevik.ui.dashboard.socialFeed
import com.zentevik.utils.PrefsManager
import com.zentevik.ui.loginsignup.landing.LandingActivity
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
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
class SocialFeedTest {
    /**
     * Every test starts signed in. A test that needs a guest switches with signInAsGuest after
     * this has run.
     */
    @Before
    fun setUp() {
        signIn()
    }

    /**
     * The like counter is the TextView with id img_like, so its text is the count and clicking it
     * sends the like.
     */
    private fun View.likes() = findViewById<TextView>(R.id.img_like)

    @Test
    fun feedShowsPinnedNewsThenPostsPagesOnAndLikesAPost() {
        val dashboard = openDashboard()
        val feed = dashboard.socialFeed()
        // The first page's item count is kept so the wait below can tell when a further page has
        // been appended after it.
        val firstPage = feed.adapter!!.itemCount
        // Position 0 holds the pinned news headline, ahead of every social post.
        assertTrue("Halden saves two match points to reach the Jade River quarter-finals" in feed.row(0).shownText())
        assertTrue("Match point from Court 1!" in feed.row(feed.positionOf("Jade River Open")).shownText())

        // The news page may still be loading (one load at a time): the user scrolls up and down again.
        waitFor { feed.scrollBy(0, -1); feed.scrollBy(0, 1_000_000); feed.adapter!!.itemCount > firstPage }
        // Finding a post that only the later page contains shows the appended rows are in the
        // list.
        feed.positionOf("Thank you to all our fans")

        val position = feed.positionOf("the draw ceremony in pictures")
        // 76 is the count before the tap, so one tap must give exactly 77.
        assertEquals("76", feed.row(position).likes().text)
        feed.row(position).likes().performClick()
        waitFor { feed.row(position).likes().text == "77" }
        // The server record of post-08 must reach 77 and also mark the post as already liked; the
        // shown text alone is not enough.
        waitFor { postOnServer("post-08").run { likesCount == 77 && isAlreadyLiked == true } }
    }

    @Test
    fun aTapOnARowWhileAPageIsBeingAddedDoesNothing() {
        val dashboard = openDashboard()
        val feed = dashboard.socialFeed()
        val row = feed.row(feed.positionOf("Training day."))
        // the app's own update when a page arrives; the tap lands before the list is laid out again
        feed.adapter!!.notifyDataSetChanged()
        // The row was bound before notifyDataSetChanged. Its title, like and Instagram views are
        // tapped in turn, and none of the taps may start an activity.
        for (id in listOf(R.id.lnVideoTitle, R.id.img_like, R.id.msg_insta)) row.findViewById<View>(id).performClick()
        assertNull(shadowOf(dashboard).nextStartedActivity)
    }

    @Test
    fun scrollingThroughTheFeedAgainAddsNoVideoObservers() {
        val feed = openDashboard().socialFeed()
        // LiveData's private mObservers map is read by reflection, so the observers on the
        // play-video state can be counted before and after a pass.
        val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }
        fun observerCount() = (observers.get(PrefsManager.getPlayVideoState()) as SafeIterableMap<*, *>).size()
        // Visits positions 0 to 11 in turn, as a user scrolling down the feed would.
        fun scrollThrough() = (0 until 12).forEach { feed.row(it) }
        // Two passes come first so the count can settle after the first bindings. Only the third
        // pass must add nothing to it.
        repeat(2) { scrollThrough() }
        val settled = observerCount()

        scrollThrough()
        assertEquals(settled, observerCount())
    }

    @Test
    fun aGuestWhoTapsLikeIsSentToSignInAndOfflineNothingIsSent() {
        signInAsGuest()
        val asGuest = openDashboard()
        // As a guest, a like tap must start LandingActivity instead of sending anything.
        asGuest.socialFeed().row(asGuest.socialFeed().positionOf("fastest smash")).likes().performClick()
        assertEquals(LandingActivity::class.java.name, shadowOf(asGuest).nextStartedActivity.component?.className)

        signIn()
        val offline = openDashboard()
        // The signed-in dashboard is opened before going offline, so its feed is already loaded
        // when the like is tapped.
        goOffline()
        offline.socialFeed().row(offline.socialFeed().positionOf("fastest smash")).likes().performClick()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_check_network), ShadowToast.getTextOfLatestToast())

        // settle lets any queued work finish. The unchanged 233 on post-06 then shows that neither
        // the guest tap nor the offline tap reached the server.
        settle()
        assertEquals(233, postOnServer("post-06").likesCount)
    }

    @Test
    fun theServersAdOpensItsLinkAndTheNativeAdSlotsStayEmptyOffline() {
        val dashboard = openDashboard()
        val feed = dashboard.socialFeed()
        // Each position's view type is collected. Exactly one row must have type 3 and at least
        // one must have type 2.
        val types = (0 until feed.adapter!!.itemCount).map { feed.adapter!!.getItemViewType(it) }
        assertEquals(1, types.count { it == 3 })
        assertTrue(types.count { it == 2 } >= 1)

        // The first type-2 row's ad_frame must hold no child views.
        feed.row(types.indexOf(2)).let { assertEquals(0, it.findViewById<ViewGroup>(R.id.ad_frame).childCount) }
        // Tapping the type-3 row's picture must open DetailActivity with the ad's link in the url
        // extra.
        feed.row(types.indexOf(3)).findViewById<View>(R.id.ivAdvtPostPic).performClick()
        val opened = shadowOf(dashboard).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, opened.component?.className)
        assertEquals("https://shop.standin.example/shuttles", opened.getStringExtra("url"))
    }

    @Test
    fun aVideoPostPlaysInThePlayerAndAnInstagramPostOpensInInstagram() {
        val dashboard = openDashboard()
        val feed = dashboard.socialFeed()
        // The same post row carries both a video link and an Instagram link, so one row serves
        // both checks.
        val video = feed.row(feed.positionOf("Match point from Court 1!"))

        // lnLink must start VideoPlayer with the post's video address under the video_link extra.
        video.findViewById<View>(R.id.lnLink).performClick()
        val player = shadowOf(dashboard).nextStartedActivity
        assertEquals(VideoPlayer::class.java.name, player.component?.className)
        assertEquals("https://video.standin.example/jr-0101.mp4", player.getStringExtra("video_link"))

        // msg_insta must start an ACTION_VIEW intent limited to the Instagram app package, with
        // the post's link as its data.
        video.findViewById<View>(R.id.msg_insta).performClick()
        val instagram = shadowOf(dashboard).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, instagram.action)
        assertEquals("com.instagram.android", instagram.`package`)
        assertEquals(Uri.parse("https://social.standin.example/p/jr-0101"), instagram.data)
    }

    @Test
    fun searchShowsOnlyTheMatchingPosts() {
        val dashboard = openDashboard()
        val feed = dashboard.socialFeed()

        // The search icon is clicked first so the SearchView is in use before the query is set.
        // Passing false sets the text without submitting, as while typing.
        dashboard.findViewById<View>(R.id.ivSearch).performClick()
        dashboard.findViewById<SearchView>(R.id.search).setQuery("Halden", false)
        waitFor { feed.adapter!!.itemCount == 1 }
        // settle after the wait keeps a late result from changing the count before the asserts
        // run.
        settle()

        assertEquals(1, feed.adapter!!.itemCount)
        // This text lacks the tournament name found in the pinned headline, so the single row is
        // the matching social post.
        assertTrue("Halden saves two match points to reach the quarter-finals" in feed.row(0).shownText())
    }
}
