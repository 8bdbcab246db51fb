/*
 * Robolectric tests for the contest tab's home view, each run against a freshly started TestServer
 * under a different kind of account. They check the prize image chosen by the stored language, a
 * countdown that keeps ticking, and the points-for-a-video flow, which offline ends in a
 * not-loaded alert with nothing recorded on the server. They also check the server's refusal of a
 * second video, shown as a toast, and the guest prompts that block play and send the user to the
 * login screen with a contest flag. Alerts are read and closed through the shared alert helper,
 * and server state is read back through contestOnServer.
 */
package com.zentevik.ui.dashboard.contests

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.signIn
import com.zentevik.signInAsGuest
import com.zentevik.startedFrom
import com.zentevik.ui.dashboard.settle
import com.zentevik.ui.loginsignup.landing.LandingActivity
import com.zentevik.utils.LanguagePrefs
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContestHomeTest {
    /**
     * Used to resolve string resources for comparison with the shown alert and toast texts.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Starts the test server before each test. Each test then signs in as the account its case
        // needs.
        TestServer.start()
    }

    private fun View.timer() = findViewById<TextView>(R.id.tvTimer).text.toString()

    @Test
    fun openContestCountsDownAndEarnsNoPointsWithoutAWatchedVideo() {
        signIn()
        // English as the language screen stores it
        LanguagePrefs.setLanguage("en")
        val home = openContestTab()

        // createdFromResId tells which drawable resource the image was built from, so this checks
        // the English prize image.
        assertEquals(R.drawable.exciting_prizes, shadowOf(home.findViewById<ImageView>(R.id.ivLang).drawable).createdFromResId)
        assertTrue(home.findViewById<View>(R.id.clPlay).isClickable)
        val left = home.timer()
        // the seed's contest takes answers until 49 hours after the server started
        val hours = Regex("(\\d+):[0-5]\\d:[0-5]\\d").matchEntire(left)!!.groupValues[1].toInt()
        // The range leaves room for time already passed since the server started. The timer text
        // is the failure message.
        assertTrue(left, hours in 40..48)
        settle(2000)
        // After two simulated seconds the text must differ, which proves the countdown ticks.
        assertNotEquals(left, home.timer())

        home.findViewById<View>(R.id.tvPoints).performClick()
        // The first alert offers more points, and pressing its positive button tries to play a
        // video.
        assertEquals(context.getString(R.string.add_more_points), alert(AlertDialog.BUTTON_POSITIVE))
        // no ad loads offline, so the video never plays, no reward comes and no points are asked for
        assertEquals(context.getString(R.string.video_not_loaded), alert())
        settle()
        // The server confirms that no video was recorded as watched.
        assertFalse(contestOnServer().alreadyWatchedVideo)
    }

    @Test
    fun serverRefusingASecondVideoSaysWhy() {
        // This account has already earned this contest's video points on the server.
        signIn("tomas.berg@example.com", "backhand7")
        val home = openContestTab()

        home.findViewById<View>(R.id.tvPoints).performClick()

        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // The refusal comes back as a toast carrying the server's message.
        assertEquals("You have already earned the video points of this contest", ShadowToast.getTextOfLatestToast())
        // No alert dialog is raised for it.
        assertNull(ShadowDialog.getLatestDialog() as? AlertDialog)
    }

    @Test
    fun guestIsAskedToLogInToPlayOrEarnPoints() {
        signInAsGuest()
        val home = openContestTab()

        home.findViewById<View>(R.id.clPlay).performClick()
        // Play is blocked with a register prompt, and the play screen is never added.
        assertEquals(context.getString(R.string.please_register_to_play), alert())
        assertNull(home.dashboard.supportFragmentManager.findFragmentByTag("PlayFragment"))

        home.findViewById<View>(R.id.tvPoints).performClick()
        // The positive button of the points prompt leads to login.
        assertEquals(context.getString(R.string.login_to_earn_points), alert(AlertDialog.BUTTON_POSITIVE))

        val login = startedFrom(home.dashboard)
        assertEquals(LandingActivity::class.java.name, login.component?.className)
        // The login screen is started with isContest set, marking that it came from the contest
        // tab.
        assertTrue(login.getBooleanExtra("isContest", false))
    }
}
