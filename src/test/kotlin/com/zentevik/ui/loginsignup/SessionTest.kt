/*
 * Covers a signed-in session: the token sent on requests, logout back to the guest session, and a
 * session the server has already ended. serverAnswers makes raw OkHttp calls with a chosen bearer
 * token, so a token can be judged from the server's side apart from the app. followingTab builds
 * the dashboard and waits for its profile load to finish, whether it succeeds or fails, before any
 * tap. After each step, tokens and the guest flag are read from PrefsManager.
 */
package com.zentevik.ui.loginsignup

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.inTab
import com.zentevik.network.model.Status
import com.zentevik.signIn
import com.zentevik.signInAsGuest
import com.zentevik.startProviders
import com.zentevik.startedFrom
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.following.ProfileViewModel
import com.zentevik.ui.loginsignup.changeLang.LanguageActivity
import com.zentevik.utils.PrefsManager
import com.zentevik.waitFor
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class SessionTest {
    /**
     * A getter, so each use fetches the current instance rather than one captured when the test
     * class was built.
     */
    private val prefs get() = PrefsManager.getInstance()

    @Before
    fun setUp() {
        TestServer.start()
        startProviders()
    }

    /** What the server answers a request made with [token] (its HTTP status). */
    private fun serverAnswers(token: String, path: String = "user/getProfile?languageCode=en", form: FormBody? = null): Int {
        // The token goes in the authorization header. Passing a form makes the request a POST;
        // otherwise it stays a GET of the English profile by default. use closes the response once
        // its code is read.
        val request = Request.Builder().url(TestServer.baseUrl + path).header("authorization", "bearer $token")
        if (form != null) request.post(form)
        return OkHttpClient().newCall(request.build()).execute().use { it.code }
    }

    /** The dashboard's following tab once it has loaded the profile. */
    private fun followingTab(): Pair<DashboardActivity, View> {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val profile = ViewModelProviders.of(dashboard).get(ProfileViewModel::class.java).profileLiveData
        val signInOrOut = dashboard.inTab<View>(R.id.following, R.id.tvLogin)
        // Waiting for either outcome lets the expired-session test get past this point as well.
        waitFor { profile.value?.status == Status.SUCCESS || profile.value?.status == Status.ERROR }
        return dashboard to signInOrOut
    }

    @Test
    fun everyRequestAfterLoginCarriesTheToken() {
        signIn("arjun.mehta@example.com", "dropshot9")

        val (dashboard, _) = followingTab()

        val profile = ViewModelProviders.of(dashboard).get(ProfileViewModel::class.java).profileLiveData.value!!
        // The profile comes back with this account's email, so the dashboard's request carried the
        // token saved at login.
        assertEquals("arjun.mehta@example.com", profile.data!!.email)
    }

    @Test
    fun logoutEndsTheSessionAndGoesBackToTheGuestSession() {
        signInAsGuest()
        // The guest token is kept so later checks can show that logout returns to this same guest
        // session.
        val guestToken = prefs.getString("access_token", "")
        signIn()
        val userToken = prefs.getString("access_token", "")!!
        val (dashboard, logOut) = followingTab()

        // a dropped connection takes the loading dialog down, says so and keeps the session
        TestServer.withConnectionDropped { confirmLogOut(logOut) }
        waitFor { ShadowToast.getTextOfLatestToast() == "Something went wrong. Please try again." }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The failed logout leaves the user's token stored.
        assertEquals(userToken, prefs.getString("access_token", ""))

        // The second attempt goes through, and its confirmation question must be the logout
        // resource string.
        assertEquals(dashboard.getString(R.string.following_label_are_you_sure_logout), confirmLogOut(logOut))

        assertEquals(DashboardActivity::class.java.name, startedFrom(dashboard).component?.className)
        assertTrue(dashboard.isFinishing)
        // After logout the guest token and guest flag are back and the dashboard restarts itself.
        // The server now answers the old user token with 401.
        assertEquals(guestToken, prefs.getString("access_token", ""))
        assertTrue(prefs.getBoolean("is_guest_login", false))
        assertEquals(401, serverAnswers(userToken))

        // another account's log out goes back to the same guest session
        signIn("arjun.mehta@example.com", "dropshot9")
        val (second, secondLogOut) = followingTab()
        confirmLogOut(secondLogOut)
        assertEquals(DashboardActivity::class.java.name, startedFrom(second).component?.className)
        assertEquals(guestToken, prefs.getString("access_token", ""))
    }

    /** Taps log out and confirms; returns the question asked. */
    private fun confirmLogOut(logOut: View): CharSequence? {
        // The tap opens a confirmation AlertDialog, and its positive button starts the logout.
        // Idling the main looper then runs the posted work, so its effects can be seen on return.
        // The message is read afterwards from the same dialog object.
        logOut.performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(confirm).message
    }

    @Test
    fun sessionTheServerNoLongerKnowsRestartsOnboarding() {
        signIn()
        val token = prefs.getString("access_token", "")!!
        // Logging out directly on the server, behind the app's back, leaves the app holding a
        // token the server no longer accepts.
        assertEquals(200, serverAnswers(token, "user/logout", FormBody.Builder().add("deviceToken", "").build()))

        val (dashboard, _) = followingTab()

        // The profile load fails with the expired-session toast and an error dialog. Confirming
        // the dialog starts LanguageActivity and clears the stored token.
        assertEquals("Your session has expired, please sign in again", ShadowToast.getTextOfLatestToast())
        val error = ShadowDialog.getLatestDialog() as AlertDialog
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LanguageActivity::class.java.name, startedFrom(dashboard).component?.className)
        assertEquals("", prefs.getString("access_token", ""))
    }
}
