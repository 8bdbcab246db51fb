/*
 * Exercises reporting comments and replies on a post's comment screen. A row's menu icon is
 * clicked, Report is chosen, and the resulting ReportDialogFragment is driven by picking a reason
 * row and pressing submit. Results are read from the latest toast and from whether the dialog is
 * still added. In one test they are also read by calling the API service directly, to see that the
 * server holds the report. Rows are found by visible text rather than position, so the tests do
 * not depend on comment order.
 */
package com.zentevik.ui.dashboard.report

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import com.zentevik.R
import com.zentevik.signIn
import com.zentevik.ui.dashboard.choose
import com.zentevik.ui.dashboard.comments
import com.zentevik.ui.dashboard.comments.CommentsDetailActivity
import com.zentevik.ui.dashboard.goOffline
import com.zentevik.ui.dashboard.openComments
import com.zentevik.ui.dashboard.popupItems
import com.zentevik.ui.dashboard.row
import com.zentevik.ui.dashboard.shownText
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReportDialogFragmentTest {
    @Before
    fun setUp() {
        signIn()
    }

    /**
     * Scans rows 0 until itemCount and returns the first whose shown text contains the given text;
     * first() throws NoSuchElementException when none does, failing the test.
     */
    private fun RecyclerView.rowOf(text: String): View =
        row((0 until adapter!!.itemCount).first { text in row(it).shownText() })

    /** The user opens a comment's menu, picks Report and gets the dialog with the reasons. */
    private fun CommentsDetailActivity.report(row: View): ReportDialogFragment {
        row.findViewById<View>(R.id.ivReport).performClick()
        // The icon opens a popup menu, and choose is then given R.id.ivReport as the entry to pick
        // from it.
        choose(R.id.ivReport)
        // The dialog is shown through a fragment transaction, so the test waits until it is
        // resumed before touching its view.
        waitFor { supportFragmentManager.fragments.any { it is ReportDialogFragment && it.isResumed } }
        return supportFragmentManager.fragments.filterIsInstance<ReportDialogFragment>().single()
    }

    private fun ReportDialogFragment.pick(reason: String) =
        requireView().findViewById<RecyclerView>(R.id.rvReasons).rowOf(reason).performClick()

    private fun ReportDialogFragment.submit() = requireView().findViewById<View>(R.id.btnSubmit).performClick()

    @Test
    fun aCommentIsReportedWithTheChosenReason() {
        val screen = openComments("post-02")
        val dialog = screen.report(screen.comments().rowOf("What tension do the top players use?"))
        assertEquals(4, dialog.requireView().findViewById<RecyclerView>(R.id.rvReasons).adapter!!.itemCount)

        dialog.submit()
        // Submitting with no reason selected only shows the prompt toast.
        assertEquals(screen.getString(R.string.please_select_reason_to_report), ShadowToast.getTextOfLatestToast())

        dialog.pick("Spam")
        dialog.submit()

        waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.comment_reported_successfully) }
        // A successful report dismisses the dialog, after which it is no longer added.
        waitFor { !dialog.isAdded }
        // Sending the same comment and reason again straight through the API is expected to be
        // refused with "already reported", because the dialog's submission already recorded it.
        val again = ApiClient.getApiService().reportComment("comment-07", "reason-02").execute()
        assertTrue(again.errorBody()!!.string().contains("already reported"))
    }

    @Test
    fun aReplyIsReportedAndOthersCommentsOfferNoEditOrDelete() {
        val screen = openComments("post-02")
        screen.comments().rowOf("What tension do the top players use?").findViewById<View>(R.id.tvViewReplies).performClick()
        // looked up again each time: the answer rebinds the comment's row
        fun replies() = screen.comments().rowOf("What tension").findViewById<RecyclerView>(R.id.replies_recycler_view)
        // Replies load after the tap, and only one is expected.
        waitFor { replies().adapter?.itemCount == 1 }

        val dialog = screen.report(replies().row(0))
        dialog.pick("Off topic")
        dialog.submit()

        waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.reply_reported_success) }
        screen.comments().rowOf("What tension").findViewById<View>(R.id.ivReport).performClick()
        // On a comment that is not the user's own, the menu offers just the report entry, with no
        // edit or delete.
        assertEquals(listOf(R.id.ivReport), popupItems())
    }

    @Test
    fun theServersRefusalKeepsTheDialogOpenAndOfflineNothingIsSent() {
        val screen = openComments("post-02")
        val dialog = screen.report(screen.comments().rowOf("300 a day? Respect to the stringers."))
        dialog.pick("Abusive or hateful")

        dialog.submit()
        // The server's refusal message is shown verbatim as a toast, and the dialog stays added.
        waitFor { ShadowToast.getTextOfLatestToast() == "You can't report your own comment" }
        assertTrue(dialog.isAdded)

        goOffline()
        // The reason picked earlier is still selected, so offline the only toast expected is the
        // network one, and the dialog still stays added.
        dialog.submit()
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.err_check_network)))
        assertFalse(ShadowToast.showedToast(screen.getString(R.string.please_select_reason_to_report)))
        assertTrue(dialog.isAdded)
    }
}
