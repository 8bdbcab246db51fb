/*
 * Robolectric tests check the notification settings screen reached from the following tab: its
 * nine toggle rows, how each is drawn, and whether a tap is saved on the server. A row's state is
 * read from the drawable resource its ivToggle image was created from. The server's state comes
 * from the profile's nine flags, listed in the same order as the rows, so the two lists compare
 * index by index. openNotifications waits for the following tab's profile, taps rvNotification,
 * and returns the list inside NOTIFICATION_FRAGMENT.
 */
package com.zentevik.ui.dashboard.g.notifications

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.clickRow
import com.zentevik.inTab
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.profileOnServer
import com.zentevik.signInAsGuest
import com.zentevik.signUpNewUser
import com.zentevik.startProviders
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.contests.dashboard
import com.zentevik.ui.dashboard.contests.screen
import com.zentevik.ui.dashboard.goOffline
import com.zentevik.ui.dashboard.openDashboard
import com.zentevik.ui.dashboard.row
import com.zentevik.ui.dashboard.settle
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationSettingsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.start()
        startProviders()
    }

    /** Opens the notification settings from the following tab, once it has loaded the profile. */
    private fun DashboardActivity.openNotifications(): RecyclerView {
        val players = inTab<RecyclerView>(R.id.following, R.id.rvPlayers)
        waitFor { players.adapter != null }
        findViewById<View>(R.id.rvNotification).performClick()
        // The toggle list inside NOTIFICATION_FRAGMENT has the id rvLanguages.
        return screen("NOTIFICATION_FRAGMENT").findViewById(R.id.rvLanguages)
    }

    private fun RecyclerView.switchedOn() = (0 until adapter!!.itemCount).map {
        // A row counts as on only when its image came from ic_toggle_on; any other drawable reads
        // as off.
        shadowOf(row(it).findViewById<ImageView>(R.id.ivToggle).drawable).createdFromResId == R.drawable.ic_toggle_on
    }

    /**
     * The order must match the row titles checked below, so index 6 is the rankings flag and index
     * 0 the social posts flag.
     */
    private fun ProfileData.flags() = listOf(socialPostNotifications, newsPostNotifications, playersFollowingNotifications,
        countryFollowingNotifications, contestAlertNotifications, contestPriseScoreNotifications, rankingNotifications,
        drawsNotifications, commentsNotifications)

    @Test
    fun togglesShowTheProfileAndASwitchIsSavedOnTheServer() {
        signUpNewUser()
        val dashboard = openDashboard()
        var list = dashboard.openNotifications()
        val titles = listOf(R.string.social_posts, R.string.news_posts, R.string.match_alert, R.string.match_country_following,
            R.string.contest_alert, R.string.contest_prizes, R.string.rankings, R.string.draws, R.string.comments_replies)
        // The titles are checked in order, which fixes which row index matches which flag.
        assertEquals(titles.map { context.getString(it) }, (0 until 9).map { list.row(it).findViewById<TextView>(R.id.tvText).text.toString() })
        assertEquals(List(9) { true }, list.switchedOn())

        // Row 6 is rankings, so only flag 6 may change.
        list.clickRow(6)

        waitFor { !list.switchedOn()[6] }
        // List(9) { it != 6 } is every flag true except index 6.
        assertEquals(List(9) { it != 6 }, profileOnServer().flags())
        // back, and opened again, the screen shows what was saved
        list.dashboard.screen("NOTIFICATION_FRAGMENT").findViewById<View>(R.id.ivBack).performClick()
        // Waits until the fragment is removed, so the screen opened next is a new one that reads
        // the saved state.
        waitFor { dashboard.supportFragmentManager.findFragmentByTag("NOTIFICATION_FRAGMENT") == null }
        dashboard.findViewById<View>(R.id.rvNotification).performClick()
        list = dashboard.screen("NOTIFICATION_FRAGMENT").findViewById(R.id.rvLanguages)
        assertEquals(List(9) { it != 6 }, list.switchedOn())
    }

    @Test
    fun guestSeesTheServersSwitchesAndChangesOnlyTheOneTapped() {
        signInAsGuest()
        val list = openDashboard().openNotifications()
        assertEquals(List(9) { true }, list.switchedOn())

        list.clickRow(0)

        waitFor { !list.switchedOn()[0] }
        // A guest's tap is saved on the server too, and only flag 0 turns off.
        assertEquals(List(9) { it != 0 }, profileOnServer().flags())
    }

    @Test
    fun offlineASwitchAsksForANetworkAndSendsNothing() {
        signUpNewUser()
        val list = openDashboard().openNotifications()
        // The screen is loaded before going offline, so only the tap meets the missing network.
        goOffline()

        list.clickRow(1)

        assertEquals(context.getString(R.string.err_check_network), ShadowToast.getTextOfLatestToast())
        // settle lets any request finish before the check that all nine flags are still true.
        settle()
        assertEquals(List(9) { true }, profileOnServer().flags())
    }
}
