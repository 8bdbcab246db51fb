/*
 * Robolectric tests for the viewers the app opens inside itself: the article browser, the video
 * player and the full-screen picture. Each screen is built from the intent another screen
 * recorded, or from a hand-made one. Robolectric starts no activity by itself, so every tap that
 * would open one is checked through the recorded intent. For the chooser-based actions, the intent
 * wrapped in EXTRA_INTENT is the one that is checked.
 */
package com.zentevik.ui.dashboard.feed

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.VideoView
import com.zentevik.R
import com.zentevik.network.model.Image
import com.zentevik.signIn
import com.zentevik.ui.dashboard.choose
import com.zentevik.ui.dashboard.feed.news.detail.DetailActivity
import com.zentevik.ui.dashboard.feed.social.VideoPlayer
import com.zentevik.ui.dashboard.newsFeed
import com.zentevik.ui.dashboard.openComments
import com.zentevik.ui.dashboard.openDashboard
import com.zentevik.ui.dashboard.row
import com.zentevik.ui.fullScreenImages.FullScreenImagesActivity
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class InAppViewersTest {
    @Before
    fun setUp() {
        // Runs before each test, so the dashboard and the comment screen open with a session
        // already in place.
        signIn()
    }

    @Test
    fun anArticleOpensInTheInAppBrowserWhichSharesItOrHandsItToABrowser() {
        val dashboard = openDashboard()
        dashboard.findViewById<View>(R.id.secondTab).performClick()
        // The test waits for more than two rows so that row index 2 exists.
        waitFor { (dashboard.newsFeed().adapter?.itemCount ?: 0) > 2 }
        dashboard.newsFeed().row(2).performClick()
        // The article screen is built from the intent the dashboard recorded when the row was
        // tapped.
        val browser = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
        val url = "https://news.standin.example/articles/3"
        // Row index 2 is the third article, and its address is what the web view loaded.
        assertEquals(url, shadowOf(browser.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        browser.findViewById<View>(R.id.ivShare).performClick()
        choose(R.id.ivShare)
        // Sharing goes through a chooser, so the actual send intent is the one wrapped in
        // EXTRA_INTENT.
        val share = shadowOf(browser).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // It sends the article address as plain text.
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT))

        browser.findViewById<View>(R.id.ivShare).performClick()
        // The same menu's other option hands the address to an outside viewer.
        choose(R.id.ivOpeninbrowser)
        val view = shadowOf(browser).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse(url), view.data)
    }

    @Test
    fun aVideoPlaysAndItsScreenClosesWhenItEnds() {
        val link = "https://video.standin.example/cb-990.mp4"
        // The player takes its address from the video_link extra.
        val player = Robolectric.buildActivity(VideoPlayer::class.java,
            Intent().putExtra("video_link", link)).setup().get()
        val video = shadowOf(player.findViewById<VideoView>(R.id.videoView))
        assertEquals(link, video.videoURIString)
        // The shadow reports that playback was started after setup.
        assertEquals(ShadowVideoView.START, video.currentVideoState)

        // Calling the completion listener stands for the video reaching its end.
        video.onCompletionListener.onCompletion(null)

        assertTrue(player.isFinishing)
    }

    @Test
    fun anInstagramPictureOpensFullScreenAndClosesWithItsButton() {
        val post = openComments("post-02")
        // Tapping the post's banner image opens the full-screen picture.
        post.findViewById<View>(R.id.ivBanner).performClick()

        val opened = shadowOf(post).nextStartedActivity
        assertEquals(FullScreenImagesActivity::class.java.name, opened.component?.className)
        // The full-size image passed along points at this post's picture.
        assertTrue(opened.getParcelableExtra<Image>("image")!!.original!!.contains("thumb/posts/post-02.jpg"))
        val picture = Robolectric.buildActivity(FullScreenImagesActivity::class.java, opened).setup().get()
        // The close button finishes the picture screen.
        picture.findViewById<View>(R.id.imgClose).performClick()
        assertTrue(picture.isFinishing)
    }
}
