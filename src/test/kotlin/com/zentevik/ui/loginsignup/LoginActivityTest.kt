/*
 * Exercises email login and the forgot-password form against the test server. The helpers type
 * into a form, tap its button and read back the snackbar, so each refusal is checked by its
 * message text. Client-side checks are shown to run before any request: the view model's login
 * LiveData stays null after every invalid attempt. The forgot-password form is a fragment tagged
 * FORGOT_PASSWORD_FRAGMENT, and the helpers look it up only after idling the main looper.
 * TestServer.withConnectionDropped makes requests inside its block fail at the connection.
 */
package com.zentevik.ui.loginsignup

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProviders
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.open
import com.zentevik.readSnackbar
import com.zentevik.startProviders
import com.zentevik.startedFrom
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.loginsignup.landing.LandingActivity
import com.zentevik.ui.loginsignup.login.LoginActivity
import com.zentevik.ui.loginsignup.login.LoginViewModel
import com.zentevik.utils.PrefsManager
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before
    fun setUp() {
        TestServer.start()
        startProviders()
    }

    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * The text is set exactly as given, so empty strings and padded addresses reach the screen's
     * own validation unchanged.
     */
    private fun LoginActivity.logIn(email: String, password: String) {
        findViewById<EditText>(R.id.etEmail).setText(email)
        findViewById<EditText>(R.id.etPassword).setText(password)
        findViewById<View>(R.id.fabLogin).performClick()
    }

    /** Logs in and returns the message the login is refused with. */
    private fun LoginActivity.refusal(email: String, password: String): String? {
        logIn(email, password)
        return readSnackbar(this)
    }

    private fun LoginActivity.forgotPassword(email: String) {
        // Idling the main looper lets the fragment transaction posted by the forgot tap commit.
        // Without it, findFragmentByTag returns null and the !! throws.
        shadowOf(Looper.getMainLooper()).idle()
        // The fields are looked up inside the fragment's view, because the login form on the
        // activity uses the same etEmail id.
        val form = supportFragmentManager.findFragmentByTag("FORGOT_PASSWORD_FRAGMENT")!!.requireView()
        form.findViewById<EditText>(R.id.etEmail).setText(email)
        form.findViewById<View>(R.id.fabSubmit).performClick()
    }

    private fun LoginActivity.forgotPasswordRefusal(email: String): String? {
        forgotPassword(email)
        return readSnackbar(this)
    }

    @Test
    fun emailLoginFromTheLandingScreenOpensTheDashboard() {
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        landing.findViewById<View>(R.id.tvLogin).performClick()
        val screen = open<LoginActivity>(startedFrom(landing))

        // A known account logs in: the dashboard is started, the login screen finishes, and prefs
        // hold user-02, a non-empty access token and a guest flag stored as false.
        screen.logIn("arjun.mehta@example.com", "dropshot9")

        assertEquals(DashboardActivity::class.java.name, startedFrom(screen).component?.className)
        assertTrue(screen.isFinishing)
        val prefs = PrefsManager.getInstance()
        assertEquals("user-02", prefs.getObject("user_data", ProfileData::class.java)!!.id)
        assertTrue(prefs.getString("access_token", "")!!.isNotEmpty())
        assertFalse(prefs.getBoolean("is_guest_login", true))
    }

    @Test
    fun formIsCheckedBeforeAnythingIsSentAndTheServerAnswerIsShown() {
        val screen = loginScreen()
        // ViewModelProviders.of for this activity returns the view model the activity itself uses,
        // so the test can watch the login LiveData directly.
        val login = ViewModelProviders.of(screen).get(LoginViewModel::class.java).getLoginProfileLiveData()

        // The refusals come in a set order: empty email, malformed email, empty password, then a
        // 5-character password refused on length while the 9-character ones get through. The two
        // password messages are literal strings rather than resources.
        assertEquals(screen.getString(R.string.enter_email), screen.refusal("", "smash2024"))
        assertEquals(screen.getString(R.string.err_invalid_email), screen.refusal("maya.lind@example", "smash2024"))
        assertEquals("Enter Password", screen.refusal("maya.lind@example.com", ""))
        assertEquals("Invalid Password Length", screen.refusal("maya.lind@example.com", "smash"))
        // Still null after four refusals, so none of them reached the server.
        assertNull(login.value)

        // A well-formed but wrong password is sent. The server's error text appears unchanged in
        // the snackbar, and the screen stays open.
        screen.logIn("maya.lind@example.com", "smash2025")
        waitFor { login.value?.error != null }
        assertEquals("The password is incorrect", readSnackbar(screen))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun forgotPasswordSendsTheResetMail() {
        val screen = loginScreen()
        screen.findViewById<View>(R.id.tvForgot).performClick()

        // The padded address still gets the reset mail, so surrounding spaces don't make it
        // invalid.
        screen.forgotPassword("  tomas.berg@example.com ")

        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // On success the sent toast appears and the fragment is removed, which the last wait
        // detects by its tag no longer being found.
        assertEquals(screen.getString(R.string.password_reset_inst_sent), ShadowToast.getTextOfLatestToast())
        waitFor { screen.supportFragmentManager.findFragmentByTag("FORGOT_PASSWORD_FRAGMENT") == null }
    }

    @Test
    fun forgotPasswordChecksTheAddressAndShowsTheServerAnswer() {
        val screen = loginScreen()
        screen.findViewById<View>(R.id.tvForgot).performClick()

        // An address of only spaces counts as empty. Neither refusal raises a toast, because both
        // are snackbars shown before any request.
        assertEquals(screen.getString(R.string.enter_email), screen.forgotPasswordRefusal("   "))
        assertEquals(screen.getString(R.string.err_invalid_email), screen.forgotPasswordRefusal("tomas.berg"))
        assertNull(ShadowToast.getTextOfLatestToast())

        // For an unknown address the server's message is shown as a toast, and the form stays open
        // for another try.
        screen.forgotPassword("nobody@example.com")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No account exists with this e-mail", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.supportFragmentManager.findFragmentByTag("FORGOT_PASSWORD_FRAGMENT") != null)

        // a dropped connection takes the loading dialog down and says so
        TestServer.withConnectionDropped { screen.forgotPassword("tomas.berg@example.com") }
        // The wait is for this exact text, because the earlier toast stays the latest one until it
        // is replaced.
        waitFor { ShadowToast.getTextOfLatestToast() == "Something went wrong. Please try again." }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
