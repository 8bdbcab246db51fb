/*
 * Drives the app from its launcher screen through each screen the app starts, then reports and
 * draws the last one. The server and the content providers start first, so the app's first
 * requests and SDK calls find what they need. Each screen gets five seconds of real time to start
 * another screen, and the loop ends on the first screen that starts none.
 */
package com.zentevik

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part of a run (README: start command): starts the stand-in server, launches the
 * manifest's launcher activity under Robolectric, starts each screen the app asks for, and when
 * the app has settled prints the screen it reached and saves a picture of it as target/screen.png.
 * Not a test: surefire runs it only when named with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @Test
    fun run() {
        TestServer.start()
        startProviders()
        val application = RuntimeEnvironment.getApplication()
        // Uses the manifest's launcher intent; !! fails if the package declares none.
        var intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        var screen: Activity
        do {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            screen = Robolectric.buildActivity(type, intent).setup().get()
            val settled = System.currentTimeMillis() + 5_000
            var next = shadowOf(application).nextStartedActivity
            while (next == null && System.currentTimeMillis() < settled) {
                // Advances the main looper's clock and also sleeps, so both posted work and
                // network answers can arrive.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(50)
                next = shadowOf(application).nextStartedActivity
            }
            if (next != null) intent = next
        } while (next != null)

        println("Screen reached: ${screen.javaClass.name}")
        val view: View = screen.window.decorView
        // createBitmap rejects a zero width or height, so a window that was never laid out still
        // gets a 1×1 picture.
        val picture = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        val file = File("target/screen.png").apply { parentFile?.mkdirs() }
        // PNG is lossless, so the quality of 100 is ignored.
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture saved: ${file.absolutePath}")
    }
}
