/*
 * Tests the comment screen end to end against the API client: posting, replying, editing,
 * deleting, voting, guest access and the length limit. Each test opens comments, either from a
 * feed row or by post id, and acts through the views. It then checks two things: the rows the
 * screen shows, through `commentRows`, and what the server returns, through `commentsOnServer`. A
 * signed-in user is set up before each test, and the guest test switches to a guest itself.
 */
package com.zentevik.ui.dashboard.comments

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import com.zentevik.R
import com.zentevik.network.model.comment.CommentItem
import com.zentevik.signIn
import com.zentevik.signInAsGuest
import com.zentevik.ui.dashboard.choose
import com.zentevik.ui.dashboard.commentRows
import com.zentevik.ui.dashboard.comments
import com.zentevik.ui.dashboard.openComments
import com.zentevik.ui.dashboard.openDashboard
import com.zentevik.ui.dashboard.popupItems
import com.zentevik.ui.dashboard.positionOf
import com.zentevik.ui.dashboard.row
import com.zentevik.ui.dashboard.send
import com.zentevik.ui.dashboard.settle
import com.zentevik.ui.dashboard.socialFeed
import com.zentevik.ui.loginsignup.landing.LandingActivity
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommentActionsTest {
    @Before
    fun setUp() {
        signIn()
    }


    /**
     * The row is found by the first comment whose text contains [text], then scrolled into view so
     * that its buttons can be clicked.
     */
    private fun CommentsDetailActivity.rowOf(text: String): View = comments().row(commentRows().indexOfFirst { text in it })

    /**
     * Replies sit in a nested list inside the comment's row; each reply row is scrolled into view
     * before its text is read.
     */
    private fun View.replies(): List<String> = findViewById<RecyclerView>(R.id.replies_recycler_view).let { list ->
        (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.tvComment).text.toString() }
    }

    private fun View.score() = findViewById<TextView>(R.id.like_count).text.toString()

    private fun commentsOnServer(postId: String): List<CommentItem> =
        ApiClient.getApiService().getSocialFeedById(0, 20, postId, "", "RECENT_COMMENTS").execute().body()!!.data!!.comments!!

    @Test
    fun aCommentIsPostedAndRepliedTo() {
        val dashboard = openDashboard()
        val feed = dashboard.socialFeed()
        // Tapping the row's `rlLike` area starts the comment screen, and that started intent is
        // then opened for real.
        feed.row(feed.positionOf("fastest smash")).findViewById<View>(R.id.rlLike).performClick()
        val screen = openComments(shadowOf(dashboard).nextStartedActivity)

        screen.send("The Danish pair, easily.")
        waitFor { screen.commentRows() == listOf("Maya Lind The Danish pair, easily.") }

        screen.rowOf("The Danish pair").findViewById<View>(R.id.reply).performClick()
        val input = screen.findViewById<EditText>(R.id.etComment)
        // Reply prefills the input with an @-mention of the comment's author followed by a space.
        // The typed text is appended after it.
        assertEquals("@Maya Lind ", input.text.toString())
        input.append("and they won again today")
        screen.findViewById<View>(R.id.ivSend).performClick()

        waitFor { screen.rowOf("The Danish pair").replies() == listOf("Maya Lind @Maya Lind and they won again today") }
        // The reply is nested, not added as a second top-level comment: the server holds one
        // comment, with `repliesCount` of 1.
        val onServer = commentsOnServer("post-06").single()
        assertEquals("The Danish pair, easily.", onServer.comment)
        assertEquals(1, onServer.repliesCount)
    }

    @Test
    fun ownCommentsAreEditedAndDeleted() {
        val screen = openComments("post-09")
        for (text in listOf("First thought", "Second thought", "Third thought")) {
            screen.send(text)
            waitFor { screen.commentRows().any { text in it } }
        }

        screen.rowOf("First thought").findViewById<View>(R.id.ivReport).performClick()
        // On the user's own comment, the popup offers report, edit and delete, in that order.
        assertEquals(listOf(R.id.ivReport, R.id.ivEdit, R.id.ivDelete), popupItems())
        choose(R.id.ivEdit)
        val input = screen.findViewById<EditText>(R.id.etComment)
        assertEquals("First thought", input.text.toString())
        input.setText("First thought, edited")
        screen.findViewById<View>(R.id.ivSend).performClick()
        // An edited comment keeps its place as the first row instead of moving.
        waitFor { screen.commentRows().firstOrNull() == "Maya Lind First thought, edited" }

        screen.rowOf("First thought, edited").findViewById<View>(R.id.ivReport).performClick()
        choose(R.id.ivDelete)

        waitFor { screen.commentRows().size == 2 }
        assertEquals(listOf("Maya Lind Second thought", "Maya Lind Third thought"), screen.commentRows())
        // The server comparison uses sets, so it ignores the order in which the server returns the
        // remaining comments.
        assertEquals(setOf("Second thought", "Third thought"), commentsOnServer("post-09").map { it.comment }.toSet())
    }

    @Test
    fun likeAndDislikeExcludeEachOtherAndARepeatedLikeSendsNothing() {
        val screen = openComments("post-02")
        val row = screen.rowOf("What tension do the top players use?")
        assertEquals("0", row.score())

        row.findViewById<View>(R.id.like).performClick()
        // A second like on an already liked comment must leave the score at 1, not toggle it back
        // and not add another.
        row.findViewById<View>(R.id.like).performClick()
        assertEquals("1", screen.rowOf("What tension").score())
        // `settle()` lets any second like request reach the server before the server state is
        // checked.
        settle()
        commentsOnServer("post-02").single { it.id == "comment-07" }.run {
            assertEquals(1, likesCount)
            assertEquals(true, isAlreadyLiked)
        }

        screen.rowOf("What tension").findViewById<View>(R.id.dislike).performClick()
        // A dislike replaces the like, so the score goes from 1 to -1, and the server ends with 0
        // likes and 1 dislike.
        assertEquals("-1", screen.rowOf("What tension").score())
        waitFor { commentsOnServer("post-02").single { it.id == "comment-07" }.run { likesCount == 0 && dislikesCount == 1 } }
    }

    @Test
    fun aGuestIsSentToSignInForEveryCommentAction() {
        signInAsGuest()
        val screen = openComments("post-01")
        val row = screen.rowOf("That defence was unreal!")

        // Each action, from sending to opening the report menu, must start LandingActivity with
        // "showCommentPage" set instead of acting.
        for (action in listOf<() -> Unit>(
            { screen.send("Guest words") },
            { screen.findViewById<View>(R.id.tvLike).performClick() },
            { row.findViewById<View>(R.id.like).performClick() },
            { row.findViewById<View>(R.id.dislike).performClick() },
            { row.findViewById<View>(R.id.reply).performClick() },
            { row.findViewById<View>(R.id.ivReport).performClick() }
        )) {
            action()
            val next = shadowOf(screen).nextStartedActivity
            assertEquals(LandingActivity::class.java.name, next?.component?.className)
            assertTrue(next!!.getBooleanExtra("showCommentPage", false))
        }
        // The three comments already on the post are all that remains: no guest action added a
        // row.
        assertEquals(3, screen.commentRows().size)
    }

    @Test
    fun aCommentOver280CharactersIsRefusedAndABlankOneIgnored() {
        val screen = openComments("post-11")

        // 281 characters is one over the limit and gets the "max characters" toast. The blank
        // comment that follows is dropped without a message.
        screen.send("x".repeat(281))
        assertEquals(screen.getString(R.string.max_characters_allowed), ShadowToast.getTextOfLatestToast())
        screen.send("   ")
        settle()
        assertTrue(screen.commentRows().isEmpty())
        assertTrue(commentsOnServer("post-11").isEmpty())

        // The toast count is recorded here, so that it can prove the 280-character comment is sent
        // without any new toast.
        val toasts = ShadowToast.shownToastCount()
        screen.send("y".repeat(280))
        waitFor { screen.commentRows().size == 1 }
        assertEquals(toasts, ShadowToast.shownToastCount())
    }
}
