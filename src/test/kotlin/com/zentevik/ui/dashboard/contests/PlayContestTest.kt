/*
 * Robolectric tests for the contest's question pager, each run against a fresh TestServer. The
 * helpers play, page, pick and submitPage drive the pager. play opens it and waits until every
 * page is laid out as a child. pick finds a question's page by its "n/" counter and waits for the
 * pager to advance. The tests check a full set of answers reaching the server, after which play is
 * refused both at once and after reopening the tab. They also check that incomplete or abandoned
 * answers send nothing, and that moving the clock past the answer window disables play.
 */
package com.zentevik.ui.dashboard.contests

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.signIn
import com.zentevik.signUpNewUser
import com.zentevik.ui.dashboard.settle
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
class PlayContestTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Starts the test server before each test, so every account and contest state begins from
        // its seed.
        TestServer.start()
    }

    /** Taps play and returns the question pager once all its pages are laid out. */
    private fun View.play(): ViewPager {
        findViewById<View>(R.id.clPlay).performClick()
        val pager = dashboard.screen("PlayFragment").findViewById<ViewPager>(R.id.viewPager)
        // The helper waits until every page exists as a child, because the page lookups below
        // search the children and not the adapter.
        waitFor { pager.childCount == pager.adapter!!.count }
        return pager
    }

    private fun ViewPager.pages() = (0 until childCount).map { getChildAt(it) }

    private fun ViewPager.page(question: Int) =
        pages().first { it.findViewById<TextView>(R.id.tvMatchCount)?.text?.startsWith("$question/") == true }

    /** The user picks team [team] for question [question] (from 1); the pager moves on by itself. */
    private fun ViewPager.pick(question: Int, team: Int) {
        // Team 1 taps the first team's image. Any other value taps the second.
        page(question).findViewById<View>(if (team == 1) R.id.ivSelectTeam1 else R.id.ivSelectTeam2).performClick()
        // currentItem counts from 0, so answering question n moves the pager to item n. For
        // example, picking on question 1 moves it to item 1, the page of question 2.
        waitFor { currentItem == question }
    }

    /**
     * The submit page is the one child that holds the submit button.
     */
    private fun ViewPager.submitPage() = pages().first { it.findViewById<View>(R.id.tvSubmit) != null }

    @Test
    fun newPlayerAnswersEveryMatchOnceAndTheServerKeepsIt() {
        signUpNewUser()
        val home = openContestTab()
        val pager = home.play()
        // Six pages means five questions plus the submit page.
        assertEquals(6, pager.adapter!!.count)

        (1..5).forEach { pager.pick(it, if (it % 2 == 0) 2 else 1) }
        // After five picks the pager rests on item 5, the submit page.
        val last = pager.submitPage()
        // The submit page's countdown reads hours in the forties, matching the contest's answer
        // window.
        assertTrue(Regex("4\\d:[0-5]\\d:[0-5]\\d").matches(last.findViewById<TextView>(R.id.textView20).text))
        last.findViewById<View>(R.id.tvSubmit).performClick()

        assertEquals(context.getString(R.string.choices_submitted_success), alert())
        // A successful submit closes the play screen.
        waitFor { home.dashboard.supportFragmentManager.findFragmentByTag("PlayFragment") == null }
        // the closed screen's countdown stops
        val left = last.findViewById<TextView>(R.id.textView20).text.toString()
        // After 1.5 simulated seconds the countdown on the closed page must be unchanged.
        settle(1500)
        assertEquals(left, last.findViewById<TextView>(R.id.textView20).text.toString())
        assertTrue(contestOnServer().answered)
        home.findViewById<View>(R.id.clPlay).performClick()
        // The tab now refuses a second play.
        assertEquals(context.getString(R.string.already_played), alert())

        // the app started again learns from the server that this contest is answered
        val again = openContestTab()
        // The refusal still holds in a newly opened dashboard, so the answered state comes from
        // the server and not from this screen's memory.
        again.findViewById<View>(R.id.clPlay).performClick()
        assertEquals(context.getString(R.string.already_played), alert())
        assertNull(again.dashboard.supportFragmentManager.findFragmentByTag("PlayFragment"))
    }

    @Test
    fun nothingIsSentUntilEveryQuestionIsAnswered() {
        signUpNewUser()
        val pager = openContestTab().play()
        val play = pager.dashboard.screen("PlayFragment")

        (1..3).forEach { pager.pick(it, 1) }
        // Two forward taps move from item 3 to item 5, skipping questions 4 and 5 unanswered.
        play.findViewById<View>(R.id.ivForward).performClick()
        play.findViewById<View>(R.id.ivForward).performClick()
        assertEquals(5, pager.currentItem)
        pager.submitPage().findViewById<View>(R.id.tvSubmit).performClick()

        // Submitting with unanswered questions only shows a toast.
        assertEquals(context.getString(R.string.please_ans_all_questions), ShadowToast.getTextOfLatestToast())
        settle()
        assertFalse(contestOnServer().answered)
        // The play screen stays open.
        assertNotNull(pager.dashboard.supportFragmentManager.findFragmentByTag("PlayFragment"))

        // a pick, then the screen closed before the pager moves on
        pager.page(4).findViewById<View>(R.id.ivSelectTeam1).performClick()
        // The screen is closed right after the pick for question 4.
        play.findViewById<View>(R.id.ivClose).performClick()
        waitFor { pager.dashboard.supportFragmentManager.findFragmentByTag("PlayFragment") == null }
        settle()
        // That lone pick did not send anything either.
        assertFalse(contestOnServer().answered)
    }

    @Test
    fun playIsClosedOnceTheAnswerWindowEnds() {
        signIn()
        val home = openContestTab()
        // Before the window ends, play is tappable.
        assertTrue(home.findViewById<View>(R.id.clPlay).isClickable)

        // the device clock runs on to two seconds after the window closes
        val left = contestOnServer().contest!!.windowCloseTime!! - System.currentTimeMillis()
        // The clock is moved to two seconds past the window's close, using the gap between the
        // close time and now.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + left + 2000)
        // Running the main looper fires the pending timer work, so the tab can notice the window
        // has closed.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(home.findViewById<View>(R.id.clPlay).isClickable)
        // Once the window is closed the timer and the button text are hidden, not removed.
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.tvTimer).visibility)
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.tvButtonText).visibility)
    }
}
