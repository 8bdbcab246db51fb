/*
 * Robolectric tests that drive SplashActivity through its startup routes and check where it sends
 * the user: to the language choice on a first run, and to the dashboard when a token is stored or
 * a notification launched it. They also cover an update dialog when the installed version code is
 * too old, and a toast with no navigation when offline. TestServer is started before every test;
 * each test builds the activity with launch, then reads the next screen, dialog or toast through
 * Robolectric shadows. The tests expect version code 0 to be below the required minimum, and 1 to
 * be behind the latest but not below the minimum.
 */
package com.zentevik.ui.loginsignup

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.loginsignup.changeLang.LanguageActivity
import com.zentevik.ui.loginsignup.splash.SplashActivity
import com.zentevik.utils.PrefsManager
import com.zentevik.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.start()
    }

    /**
     * setup() runs create, start, resume and visible, so the splash logic has already begun when
     * the activity is returned; passing an intent lets a test add extras.
     */
    private fun launch(intent: Intent = Intent(context, SplashActivity::class.java)) =
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

    /**
     * nextStartedActivity removes the intent it returns from the shadow's queue, so the condition
     * keeps the first non-null one in next rather than reading it a second time.
     */
    private fun nextScreen(activity: SplashActivity): Intent? {
        var next: Intent? = null
        waitFor { next = shadowOf(activity).nextStartedActivity; next != null }
        return next
    }

    /**
     * Reinstalls the app's own package with a changed version code, so the activity sees that
     * version when it compares it with the required ones; both the deprecated int field and the
     * long one are set, because the app may read either.
     */
    private fun installVersion(versionCode: Int) {
        val info: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        info.versionCode = versionCode
        info.longVersionCode = versionCode.toLong()
        shadowOf(context.packageManager).installPackage(info)
    }

    /**
     * The dialog shows only after the version check answers, so the test waits for an AlertDialog
     * before casting.
     */
    private fun updateDialog(): AlertDialog {
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun firstRunChecksTheVersionThenOpensLanguageChoice() {
        val activity = launch()

        assertEquals(LanguageActivity::class.java.name, nextScreen(activity)?.component?.className)
        assertTrue(activity.isFinishing)
        // The default of -1 makes a missing counter fail the check; 1 means this launch was
        // counted once.
        assertEquals(1, PrefsManager.getInstance().getInt("RATE_LAUNCHES_COUNT", -1))
    }

    @Test
    fun storedTokenOpensTheDashboard() {
        PrefsManager.getInstance().putString("access_token", "a-stored-token")

        val next = nextScreen(launch())

        assertEquals(DashboardActivity::class.java.name, next?.component?.className)
        // Masking with the two flags ignores any other flags the intent carries, yet still fails
        // if either of the two is missing.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            next!!.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    @Test
    fun versionBelowTheMinimumKeepsTheForceUpdateDialog() {
        installVersion(0)
        val activity = launch()

        val dialog = updateDialog()
        // A null button counts as not shown, so the force-update dialog passes whether it has no
        // negative button or a hidden one.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.isShown ?: false)
        // Three seconds of main-looper time gives any delayed step the chance to run, so the
        // checks below prove the dialog blocks navigation.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertTrue(dialog.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // idle() runs the work the click posted before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("market://details?id=com.zentevik", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun versionBehindTheLatestOffersTheUpdateAndGoesOnWhenDeclined() {
        installVersion(1)
        val activity = launch()

        val dialog = updateDialog()
        // An optional update offers a negative button labelled with R.string.no, and declining
        // continues along the normal first-run route.
        assertEquals(context.getString(R.string.no), (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) as Button).text)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()

        assertEquals(LanguageActivity::class.java.name, nextScreen(activity)?.component?.className)
    }

    @Test
    fun offlineSendsNothingAndStays() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the app's connectivity check see no connection, so no
        // request is sent.
        shadowOf(connectivity).setActiveNetworkInfo(null)

        val activity = launch()

        assertEquals(context.getString(R.string.err_check_network), ShadowToast.getTextOfLatestToast())
        // Waiting past any delayed navigation shows that the splash stays where it is while
        // offline.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun notificationLaunchHandsItsExtrasToTheDashboard() {
        val intent = Intent(context, SplashActivity::class.java)
            .putExtra("type", "COMMENT").putExtra("postId", "p1,c1").putExtra("multi", true)

        val next = nextScreen(launch(intent))

        assertEquals(DashboardActivity::class.java.name, next?.component?.className)
        // The notification extras arrive as a single JSON string extra; the comma in postId passes
        // through unsplit, and multi stays a boolean.
        val json = JSONObject(next!!.getStringExtra("json")!!)
        assertEquals("COMMENT", json.getString("type"))
        assertEquals("p1,c1", json.getString("postId"))
        assertTrue(json.getBoolean("multi"))
    }
}
