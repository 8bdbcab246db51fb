/*
 * Robolectric tests for the comment screen of a post, opened from the social feed, from a
 * notification payload, or straight from an intent carrying a post id and sometimes a comment id.
 * Each test acts through the real views, then uses waitFor to poll until asynchronous loads or
 * server writes have landed before it asserts. Some checks go past the screen. They read the
 * server back through the API client, or read the dashboard feed after the comment screen returns
 * its result. Together the tests cover the order of shown comments, sorting, likes, the
 * single-comment view with its replies, sending, paging and posts whose comments are turned off.
 */
package com.zentevik.ui.dashboard.comments

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.comment.CommentRequest
import com.zentevik.signIn
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.choose
import com.zentevik.ui.dashboard.commentRows
import com.zentevik.ui.dashboard.comments
import com.zentevik.ui.dashboard.feed.DashboardViewModel
import com.zentevik.ui.dashboard.openComments
import com.zentevik.ui.dashboard.openDashboard
import com.zentevik.ui.dashboard.positionOf
import com.zentevik.ui.dashboard.postOnServer
import com.zentevik.ui.dashboard.row
import com.zentevik.ui.dashboard.send
import com.zentevik.ui.dashboard.shownText
import com.zentevik.ui.dashboard.socialFeed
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

@RunWith(RobolectricTestRunner::class)
class CommentsDetailActivityTest {
    @Before
    fun setUp() {
        // Runs before every test, so each screen opens with a session already in place.
        signIn()
    }

    /** The user taps a post in the social feed; its comment screen opens. */
    private fun openFromFeed(dashboard: DashboardActivity, title: String): CommentsDetailActivity {
        // The row is looked up by its title, so the test does not depend on where the post sits in
        // the feed.
        val feed = dashboard.socialFeed()
        feed.row(feed.positionOf(title)).findViewById<View>(R.id.lnVideoTitle).performClick()
        // The click only makes the dashboard record an intent. Robolectric starts nothing by
        // itself, so that recorded intent is handed to openComments to get a running screen.
        return openComments(shadowOf(dashboard).nextStartedActivity)
    }


    /**
     * isShown is true only when the view and every ancestor are visible, so a view inside a hidden
     * container counts as not shown.
     */
    private fun CommentsDetailActivity.shows(id: Int) = findViewById<View>(id).isShown

    @Test
    fun aPostOpensFromTheFeedWithItsTopCommentsFirstAndSortsByRecent() {
        val screen = openFromFeed(openDashboard(), "Match point from Court 1!")
        assertEquals("Jade River Open", screen.findViewById<TextView>(R.id.tvUserName).text.toString())
        // Each row string begins with the author's two-word name, followed by the comment text.
        // This is the opening order, before any sort is chosen.
        assertEquals(listOf("Arjun Mehta That defence was unreal!", "Lin Chen Court 1 is on fire today.",
            "Tomas Berg Camera angle could be better though"), screen.commentRows())

        assertTrue(screen.shows(R.id.tvViewComment))
        // Tapping the sort label opens a chooser, and choose then taps its recent-comments option.
        screen.findViewById<View>(R.id.tvViewComment).performClick()
        choose(R.id.ivRecentComments)

        // The re-sorted list arrives asynchronously, so the test waits until the author expected
        // first leads the list.
        waitFor { screen.commentRows().firstOrNull()?.startsWith("Tomas Berg") == true }
        // Taking the first two words keeps only the author names, so this checks order alone. The
        // recent order is the exact reverse of the opening one.
        assertEquals(listOf("Tomas Berg", "Lin Chen", "Arjun Mehta"), screen.commentRows().map { it.split(" ").take(2).joinToString(" ") })
        assertEquals(screen.getString(R.string.recent_comments), screen.findViewById<TextView>(R.id.tvViewComment).text.toString())
    }

    @Test
    fun likingThePostCountsItOnTheServerAndBackInTheFeed() {
        val dashboard = openDashboard()
        val screen = openFromFeed(dashboard, "Training day.")
        val like = screen.findViewById<TextView>(R.id.tvLike)
        // The seeded post starts at 1030 likes.
        assertEquals("1030", like.text.toString())

        like.performClick()

        // The count rises at once, before any server reply, and the server is checked separately
        // below.
        assertEquals("1031", like.text.toString())
        waitFor { postOnServer("post-04").run { likesCount == 1031 && isAlreadyLiked == true } }
        // The screen reports RESULT_OK once the like is done. Robolectric does not pass results
        // between activities on its own, so the next line delivers it to the dashboard by hand.
        waitFor { shadowOf(screen).resultCode == Activity.RESULT_OK }
        shadowOf(dashboard).receiveResult(screen.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        val feed = dashboard.socialFeed()
        // The feed row updates only after that result reaches the dashboard.
        waitFor { feed.row(feed.positionOf("Training day.")).findViewById<TextView>(R.id.img_like).text == "1031" }
    }

    @Test
    fun aNotificationShowsOneCommentWithItsRepliesAndBackShowsTheWholePost() {
        // The notification payload packs the post id and the comment id into one postId field,
        // split by a comma. The dashboard forwards it to the comment screen.
        val dashboard = openDashboard(Intent(RuntimeEnvironment.getApplication(), DashboardActivity::class.java)
            .putExtra("json", """{"type":"COMMENT","postId":"post-01,comment-05"}"""))
        val screen = openComments(shadowOf(dashboard).nextStartedActivity)

        // The single comment is ready once its nested replies list holds both replies.
        waitFor { screen.comments().row(0).findViewById<RecyclerView>(R.id.replies_recycler_view).adapter!!.itemCount == 2 }
        assertEquals(listOf("Arjun Mehta That defence was unreal!"), screen.commentRows())
        // In the single-comment view the post header and the sort label stay hidden.
        assertFalse(screen.shows(R.id.clMainUI))
        assertFalse(screen.shows(R.id.tvViewComment))

        // Back does not close the screen here. It switches to the whole post instead, which is why
        // isFinishing stays false.
        screen.onBackPressed()

        assertFalse(screen.isFinishing)
        waitFor { screen.commentRows().size == 3 }
        assertTrue(screen.shows(R.id.clMainUI))
        assertTrue(screen.shows(R.id.tvViewComment))
    }

    @Test
    fun inTheOneCommentViewSendPostsAndAReplyKeepsTheViewUntilBack() {
        // Both extras are given, so the screen opens straight into the single-comment view of that
        // comment.
        val screen = openComments(Intent(RuntimeEnvironment.getApplication(), CommentsDetailActivity::class.java)
            .putExtra("postId", "post-07").putExtra("commentId", "comment-10"))
        val own = "Maya Lind Still can't believe he saved that match point."
        assertEquals(listOf(own), screen.commentRows())

        screen.send("Best final in years.")
        // In this view a sent comment is added below the one already shown, rather than replacing
        // it.
        waitFor { screen.commentRows() == listOf(own, "Maya Lind Best final in years.") }

        // Tapping reply on the row makes the next send a reply to that comment.
        screen.comments().row(0).findViewById<View>(R.id.reply).performClick()
        screen.findViewById<EditText>(R.id.etComment).append("agreed")
        screen.findViewById<View>(R.id.ivSend).performClick()
        // The reply gives no row change to wait on, so the test waits on the comment-action live
        // data of the screen's view model reaching SUCCESS.
        val actions = ViewModelProviders.of(screen).get(DashboardViewModel::class.java).getCommentActionLiveData()
        waitFor { actions.value?.status == Status.SUCCESS }
        // After a reply the screen keeps the single-comment view rather than showing the whole
        // post.
        assertFalse(screen.shows(R.id.clMainUI))

        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        // Back again brings the whole post with all three comments.
        waitFor { screen.commentRows().size == 3 }
    }

    @Test
    fun aPostOpenedFromANotificationTakesANewComment() {
        val screen = openComments("post-10")
        assertEquals("Net Report", screen.findViewById<TextView>(R.id.tvUserName).text.toString())

        screen.send("That net kill is textbook.")

        // The post starts with no comments, so the sent one is the only row.
        waitFor { screen.commentRows() == listOf("Maya Lind That net kill is textbook.") }
        assertTrue(screen.shows(R.id.tvViewComment))
        // The comment is read back from the server, one page of 20 in recent order, to prove it
        // was stored and not only drawn.
        val onServer = ApiClient.getApiService().getSocialFeedById(0, 20, "post-10", "", "RECENT_COMMENTS").execute().body()!!.data!!
        assertEquals(listOf("That net kill is textbook."), onServer.comments!!.map { it.comment })
    }

    @Test
    fun commentsLoadPageByPageAsTheUserScrollsDown() {
        // Twenty-one comments are one more than the first page of 20, so exactly one comment is
        // left for a second page.
        repeat(21) {
            ApiClient.getApiService().postComment(CommentRequest(postId = "post-12", comment = "Comment number ${it + 1}")).execute()
        }
        val screen = openComments("post-12")
        assertEquals(20, screen.comments().adapter!!.itemCount)

        val scroll = screen.findViewById<NestedScrollView>(R.id.mScrollView)
        // The child's bottom minus the viewport height is the largest scroll offset, which puts
        // the view at its very end.
        scroll.scrollTo(0, scroll.getChildAt(0).bottom - scroll.height)
        // Robolectric draws no frames; the frame after a scroll tells the scroll-changed listeners.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged")
            .apply { isAccessible = true }.invoke(scroll.viewTreeObserver)

        // The scroll listener asked for the next page, and it brings the 21st comment.
        waitFor { screen.comments().adapter!!.itemCount == 21 }
    }

    @Test
    fun aPostWithCommentsTurnedOffShowsNoInput() {
        // This post has comments turned off. The screen shows the disabled notice and hides both
        // the input row and the like and comment bar.
        val screen = openFromFeed(openDashboard(), "Official statement on the schedule change")

        assertTrue(screen.shows(R.id.tvCommentsDisabled))
        assertFalse(screen.shows(R.id.rlComment))
        assertFalse(screen.shows(R.id.llLikeComment))
    }
}
