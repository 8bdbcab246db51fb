/*
 * Drives the landing screen under Robolectric against the local test server and checks where each
 * sign-in route leads. Each test builds the screen, triggers one route (email login, email
 * sign-up, Google or Facebook) and reads the next started intent with startedFrom. It then checks
 * that intent's extras or what PrefsManager now holds. Google and Facebook are never contacted: a
 * hand-built Google result intent is fed back through receiveResult, and a Facebook profile goes
 * straight to onProfileLoaded. setUp starts TestServer and the providers before every test, so
 * each screen built afterwards has both running.
 */
package com.zentevik.ui.loginsignup

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.inTab
import com.zentevik.network.model.player.Player
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.open
import com.zentevik.signInAsGuest
import com.zentevik.startProviders
import com.zentevik.startedFrom
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.loginsignup.landing.LandingActivity
import com.zentevik.ui.loginsignup.login.LoginActivity
import com.zentevik.ui.loginsignup.signup.SignUpActivity
import com.zentevik.utils.PrefsManager
import com.zentevik.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LandingActivityTest {
    @Before
    fun setUp() {
        TestServer.start()
        startProviders()
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are laid out and
     * clickable when it is returned.
     */
    private fun landing() = Robolectric.buildActivity(LandingActivity::class.java).setup().get()

    /** The result Google's sign-in screen hands back for an account (the SDK's own result intent). */
    private fun googleResult(id: String, name: String, email: String): Intent {
        // The id fills both identifier fields and no scopes are granted; only the id, name and
        // email are checked by the tests below.
        val account = JSONObject().put("id", id).put("displayName", name).put("email", email)
            .put("expirationTime", Long.MAX_VALUE / 1000).put("obfuscatedIdentifier", id).put("grantedScopes", JSONArray())
        // With RESULT_SUCCESS as the status, the screen treats the intent as a completed sign-in
        // rather than a failed one.
        return Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab(account.toString()))
            .putExtra("googleSignInStatus", com.google.android.gms.common.api.Status.RESULT_SUCCESS)
    }

    /**
     * The click makes the screen start the sign-in activity for a result, which must use request
     * code 1. The result is then delivered as RESULT_OK, as if the user had picked the account.
     */
    private fun LandingActivity.signInWithGoogle(result: Intent) {
        findViewById<View>(R.id.tvGoogleSignIn).performClick()
        val google = startedFrom(this)
        assertEquals(1, shadowOf(this).nextStartedActivityForResult.requestCode)
        shadowOf(this).receiveResult(google, Activity.RESULT_OK, result)
    }

    @Test
    fun guestOpensEmailLoginOrSignUpTakingTheFavouritesAlong() {
        // The guest follows two players, and the test waits until the player list reports 3 items
        // before tapping sign in, so the tap lands on a loaded tab.
        signInAsGuest(players = listOf("player-01", "player-04"))
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val signIn = dashboard.inTab<View>(R.id.following, R.id.tvLogin)
        waitFor { dashboard.findViewById<RecyclerView>(R.id.rvPlayers)?.adapter?.itemCount == 3 }
        signIn.performClick()
        val screen = open<LandingActivity>(startedFrom(dashboard))

        screen.findViewById<View>(R.id.tvLogin).performClick()
        // Email login only opens LoginActivity. Sign-up is started with type "360" and the guest's
        // followed player ids in the order they were followed, so the favourites carry into the
        // new account.
        assertEquals(LoginActivity::class.java.name, startedFrom(screen).component?.className)

        screen.findViewById<View>(R.id.tvSignUp).performClick()
        val signUp = startedFrom(screen)
        assertEquals(SignUpActivity::class.java.name, signUp.component?.className)
        assertEquals("360", signUp.getStringExtra("type"))
        assertEquals(listOf("player-01", "player-04"), signUp.getParcelableArrayListExtra<Player>("players")!!.map { it.id })
    }

    @Test
    fun knownGoogleAccountSignsIn() {
        val screen = landing()

        // The test server already has an account for this id, so sign-in completes. The dashboard
        // opens, the guest flag is stored as false and the saved profile is user-03. The
        // getBoolean default of true means the flag must really have been written.
        screen.signInWithGoogle(googleResult("g-100234567", "Lin Chen", "lin.chen@example.com"))

        assertEquals(DashboardActivity::class.java.name, startedFrom(screen).component?.className)
        val prefs = PrefsManager.getInstance()
        assertFalse(prefs.getBoolean("is_guest_login", true))
        assertEquals("user-03", prefs.getObject("user_data", ProfileData::class.java)!!.id)
    }

    @Test
    fun unknownGoogleAccountGoesOnToSignUpWithItsData() {
        val screen = landing()

        // An id the server has no account for sends the user to sign-up with type GOOGLE and a
        // ProfileData whose id, name and email are copied from the Google result.
        screen.signInWithGoogle(googleResult("g-555", "Ines Duarte", "ines.duarte@example.com"))

        val signUp = startedFrom(screen)
        assertEquals(SignUpActivity::class.java.name, signUp.component?.className)
        assertEquals("GOOGLE", signUp.getStringExtra("type"))
        val social = signUp.getParcelableExtra<ProfileData>("socialData")!!
        assertEquals(listOf("g-555", "Ines Duarte", "ines.duarte@example.com"), listOf(social.id, social.userName, social.email))
    }

    @Test
    fun facebookLoginCancelledOrReturningAKnownAccount() {
        val screen = landing()
        // The Facebook button starts the Facebook SDK's login activity, which the test recognises
        // by its class name.
        screen.findViewById<View>(R.id.tvFacebook).performClick()
        val facebook = startedFrom(screen)
        assertEquals("com.facebook.FacebookActivity", facebook.component?.className)

        // A cancelled result with no data intent ends in the request-cancelled toast.
        shadowOf(screen).receiveResult(facebook, Activity.RESULT_CANCELED, null)
        assertEquals(screen.getString(R.string.request_cancelled), ShadowToast.getTextOfLatestToast())

        // Facebook's Graph profile can't be read here: the account goes in as the login helper hands it on.
        screen.onProfileLoaded(ProfileData().apply {
            id = "fb-2093341"; userName = "Sofia Rey"; email = "sofia.rey@example.com"; loginType = "FACEBOOK"
        })
        // The server recognises this Facebook account, so the screen goes straight to the
        // dashboard and stores the profile as user-04.
        assertEquals(DashboardActivity::class.java.name, startedFrom(screen).component?.className)
        assertEquals("user-04", PrefsManager.getInstance().getObject("user_data", ProfileData::class.java)!!.id)
    }
}
