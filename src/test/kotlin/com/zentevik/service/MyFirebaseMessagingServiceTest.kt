/*
 * Checks how an incoming push data message becomes a system notification and where tapping it
 * leads, all under Robolectric with a signed-in user. `receive` builds the real service through
 * its lifecycle and calls `onMessageReceived` directly, bypassing any delivery. The tests then
 * read the shadow NotificationManager. The comment test follows the notification's tap intent into
 * `openDashboard`, so it covers the whole path from push data to the comment screen.
 */
package com.zentevik.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.zentevik.signIn
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.comments.CommentsDetailActivity
import com.zentevik.ui.dashboard.openDashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Read through the shadow in each test; a test sees only the notifications that its own
     * `receive` call posted.
     */
    private val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun setUp() {
        signIn()
    }

    /** Hands a data message to the service, as the Firebase SDK does when one arrives. */
    private fun receive(data: Map<String, String>) {
        // `create()` runs the service's `onCreate` before the message is handed over, as the
        // platform would.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("zentevik@fcm.googleapis.com").setData(data).build())
    }

    @Test
    fun aCommentMessageShowsANotificationThatOpensTheComment() {
        // The `postId` value packs the post and the comment into one string, separated by a comma.
        receive(mapOf("title" to "Arjun Mehta replied to you", "body" to "Best rally of the week",
            "type" to "COMMENT", "postId" to "post-01,comment-05"))

        // `single()` fails the test if the message posted zero notifications or more than one.
        val shown = shadowOf(notifications).allNotifications.single()
        assertEquals("Arjun Mehta replied to you", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Best rally of the week", shown.extras.getString(Notification.EXTRA_TEXT))
        // The importance is read from the channel the notification names, so it tests how that
        // channel was created.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel(shown.channelId).importance)

        // `savedIntent` is the Intent wrapped inside the notification's PendingIntent, which is
        // what a tap would send.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(DashboardActivity::class.java.name, tap.component?.className)
        // Feeding the tap intent to a fresh dashboard shows that the dashboard, not the service,
        // splits "post-01,comment-05" into the two extras asserted below.
        val opened = shadowOf(openDashboard(tap)).nextStartedActivity
        assertEquals(CommentsDetailActivity::class.java.name, opened.component?.className)
        assertEquals("post-01", opened.getStringExtra("postId"))
        assertEquals("comment-05", opened.getStringExtra("commentId"))
    }

    @Test
    fun aMessageWithoutTitleShowsNothing() {
        // A message that has a body and a type but no "title" key must post nothing at all.
        receive(mapOf("body" to "No title here", "type" to "NEWS"))

        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }
}
