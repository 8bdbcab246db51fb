/*
 * Shows one image full screen. onCreate inflates the layout, loads the image from the "image"
 * extra into a zoomable view, and then makes the close icon act as back navigation. When that
 * extra is missing, no load is started and the view keeps what the layout gives it.
 */
package com.zentevik.ui.fullScreenImages

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.zentevik.R
import com.zentevik.network.model.Image
import com.zentevik.utils.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import ozaydin.serkan.com.image_zoom_view.ImageViewZoom

class FullScreenImagesActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enlarge_images)
        loadImage()
        setupCloseButton()
    }

    private fun setupCloseButton() {
        // The safe call lets a layout without imgClose run without a close handler instead of
        // crashing.
        findViewById<ImageView>(R.id.imgClose)?.setOnClickListener { onBackPressed() }
    }

    private fun loadImage() {
        if (intent != null && intent.hasExtra("image")) {
            val screenWidth = AppUtils.getScreenWidth(this)
            // Glide decodes at full screen width but only half the screen height, center-cropped.
            // On a 1080x2400 screen the target is 1080x1200.
            val screenHeight = AppUtils.getScreenHeight(this) / 2

            val image = intent.getParcelableExtra<Image>("image")


            // A null image or null original URL still starts a request, with an empty string as
            // the model, rather than skipping the load.
            Glide.with(this)
                .load(image?.original ?: "")
                .apply(
                    RequestOptions().override(screenWidth, screenHeight).centerCrop()
                        .placeholder(R.drawable.drawable_rec_light_grey_placeholder)
                )
                .into(findViewById<ImageViewZoom>(R.id.imgEnlargeZ0))
        }
    }
}
