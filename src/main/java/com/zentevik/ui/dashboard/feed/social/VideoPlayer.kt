/*
 * Plays the video whose address comes in the "video_link" intent extra in a VideoView with a
 * system media controller, and closes itself when playback completes. onCreate wires the back icon
 * and starts playback right away. Rotation is handled in onConfigurationChanged by swapping the
 * view's layout params. Both the back icon and the system back key leave with the reverse slide
 * animation.
 */
package com.zentevik.ui.dashboard.feed.social

import android.content.Context
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.zentevik.R
import com.zentevik.utils.LocaleManager

import kotlinx.android.synthetic.main.activity_player.*

class VideoPlayer : AppCompatActivity(), View.OnClickListener {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleManager.instance.wrapContext(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)

        //Setup click listeners
        setupClickListeners()

        //play the video
        playVideo()

    }

    private fun setupClickListeners() {
        ivBack.setOnClickListener(this)
    }

    /**
     * Plays the video from URL
     * */
    private fun playVideo() {
        // Any exception raised while parsing the address or setting up the player is printed and
        // swallowed, leaving the screen open without playback.
        try {
            val uri = Uri.parse(intent.getStringExtra("video_link"))
            videoView.setVideoURI(uri)
            videoView.canPause()
            // A new MediaController is attached to the view on each call, giving the user playback
            // controls.
            val mediaController = MediaController(this)
            videoView.setMediaController(mediaController)
            // Draws the video surface on top of the activity window.
            videoView.setZOrderOnTop(true)
            videoView.start()
            // On completion the player is stopped, the view's playback released and the activity
            // finished directly, so the back-press exit animation is not applied on this path.
            videoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    if (mp != null) {
                        mp.stop()
                    }
                    videoView.stopPlayback()
                    this@VideoPlayer.finish()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Landscape lets the video fill the height and wrap its width; portrait fills the width
        // and wraps the height. Both keep it centered in the parent RelativeLayout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val videoParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            videoParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            // videoView is reached with ?., so the assignment is skipped when the synthetic lookup
            // returns null.
            videoView?.layoutParams = videoParams
        } else {
            val videoParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            videoParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            videoView?.layoutParams = videoParams
        }
    }

    override fun onClick(v: View?) {
        // Only ivBack is handled; it goes through onBackPressed so it gets the same exit animation
        // as the back key.
        when (v?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Set after super so the reverse slide replaces the default close transition of the
        // finishing activity.
        overridePendingTransition(R.anim.slide_back_left, R.anim.slide_back_right)
    }


}
