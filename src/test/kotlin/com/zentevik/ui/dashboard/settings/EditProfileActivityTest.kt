/*
 * Checks the edit-profile screen against the test server. Each test signs up a fresh user or signs
 * in, then reaches the screen either as a user does, through the following tab's settings menu, or
 * by building the activity directly. editProfile waits for the profile LiveData to report SUCCESS,
 * opens settings, taps "Edit profile", and follows the started intent to the new activity. Results
 * are checked on the server side too: profileOnServer reads back the saved name and photo, and
 * sessionAnswer asks the profile endpoint whether an old token still works. setUp starts the
 * server and providers before every test.
 */
package com.zentevik.ui.dashboard.settings

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.inTab
import com.zentevik.network.model.Status
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.open
import com.zentevik.profileOnServer
import com.zentevik.signIn
import com.zentevik.signUpNewUser
import com.zentevik.startProviders
import com.zentevik.startedFrom
import com.zentevik.takeProfilePhoto
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.following.ProfileViewModel
import com.zentevik.ui.dashboard.settings.editProfile.EditProfileActivity
import com.zentevik.ui.loginsignup.changeLang.LanguageActivity
import com.zentevik.utils.PrefsManager
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditProfileActivityTest {
    @Before
    fun setUp() {
        TestServer.start()
        startProviders()
    }

    /** Following tab, then settings, then "Edit profile", as the signed-in user goes there. */
    private fun editProfile(): EditProfileActivity {
        // setup() takes the dashboard through create, start and resume, so its tab views exist.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val profile = ViewModelProviders.of(dashboard).get(ProfileViewModel::class.java).profileLiveData
        val settings = dashboard.inTab<View>(R.id.following, R.id.tvSettings)
        // The settings row, looked up above, is tapped only once the profile has loaded
        // successfully.
        waitFor { profile.value?.status == Status.SUCCESS }
        settings.performClick()
        val menu = dashboard.supportFragmentManager
        // The settings fragment is added asynchronously under the tag SETTINGS_FRAGMENT; polling
        // for its view avoids the non-null assertion failing on the next line.
        waitFor { menu.findFragmentByTag("SETTINGS_FRAGMENT")?.view != null }
        menu.findFragmentByTag("SETTINGS_FRAGMENT")!!.requireView().findViewById<View>(R.id.tvEditProfile).performClick()
        // Edit profile is a separate activity, which open builds from the intent the dashboard
        // started.
        return open(startedFrom(dashboard))
    }

    private fun EditProfileActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun dialogMessage(): String {
        // Waits for the newest dialog to be an AlertDialog, then reads its text through the
        // platform id android.R.id.message.
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    }

    /**
     * A bare OkHttpClient sends only the given token as a bearer authorization header. use closes
     * the response and yields its HTTP status code.
     */
    private fun sessionAnswer(token: String) = okhttp3.OkHttpClient().newCall(
        okhttp3.Request.Builder().url(TestServer.baseUrl + "user/getProfile?languageCode=en")
            .header("authorization", "bearer $token").build()
    ).execute().use { it.code }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun newNameAndPhotoAreSaved() {
        val email = signUpNewUser("Noor Haddad")
        val screen = editProfile()
        // A fresh account prefills email, username and country.
        assertEquals(listOf(email, "Noor Haddad", "Denmark"), listOf(screen.text(R.id.tvEmail), screen.text(R.id.etUsername), screen.text(R.id.etCountry)))

        screen.findViewById<EditText>(R.id.etUsername).setText("Noor Haddad-Lund")
        takeProfilePhoto(screen)
        screen.findViewById<View>(R.id.tvUpdateProfile).performClick()

        // A successful update finishes the activity, so isFinishing signals that the request has
        // completed.
        waitFor { screen.isFinishing }
        assertEquals(screen.getString(R.string.profile_updated_Success), ShadowToast.getTextOfLatestToast())
        val profile = profileOnServer()
        assertEquals("Noor Haddad-Lund", profile.userName)
        // The uploaded photo is served by the test server, so its original URL starts with the
        // server's uploads path.
        assertTrue(profile.image!!.original!!.startsWith(TestServer.baseUrl + "uploads/"))
    }

    @Test
    fun aProfileWithoutBirthDateOpensAndAPictureWithoutAFilePathIsLeftOut() {
        signIn()
        val prefs = PrefsManager.getInstance()
        // The stored user data is rewritten with a null birth date before the screen is built, so
        // the screen opens on a profile without one and the field is left empty.
        prefs.putObject("user_data", prefs.getObject("user_data", ProfileData::class.java)!!.copy(dateOfBirth = null))
        val screen = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        assertEquals("", screen.text(R.id.etDob))

        // a picture from another app's provider, which has no file path column
        shadowOf(screen.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.findViewById<View>(R.id.ivProfile).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPhotoGallery).performClick()
        // The result is answered to the intent the screen started, carrying a content URI. The
        // screen must keep running, so isFinishing stays false.
        shadowOf(screen).receiveResult(startedFrom(screen), Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://com.zentevik.provider/external_cache/IMG_1.jpg")))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun verificationMailIsResentUntilTheAddressIsVerified() {
        signUpNewUser()
        var screen = editProfile()
        // A fresh sign-up is unverified: the label is not the verified text, and tapping it sends
        // the mail, confirmed by a dialog.
        assertNotEquals(screen.getString(R.string.verified), screen.text(R.id.tvSendEmail))
        screen.findViewById<View>(R.id.tvSendEmail).performClick()
        assertEquals(screen.getString(R.string.email_link_sent), dialogMessage())

        signIn()
        screen = editProfile()
        // The signIn account shows as verified, so the tap now ends in the server's refusal toast
        // instead.
        assertEquals(screen.getString(R.string.verified), screen.text(R.id.tvSendEmail))
        screen.findViewById<View>(R.id.tvSendEmail).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Your e-mail address is already verified", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deletedAccountEndsTheSessionAndRestartsOnboarding() {
        signUpNewUser()
        // The token is kept before deletion so it can be tried against the server afterwards.
        val token = PrefsManager.getInstance().getString("access_token", "")!!
        val screen = editProfile()

        screen.findViewById<View>(R.id.tvDeleteAccount).performClick()
        assertEquals(screen.getString(R.string.are_you_sure_delete), dialogMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The app restarts at the language screen, the stored token is empty, and the server
        // answers 401 to the old token, so the session ends on both sides.
        assertEquals(LanguageActivity::class.java.name, startedFrom(screen).component?.className)
        assertEquals("", PrefsManager.getInstance().getString("access_token", ""))
        assertEquals(401, sessionAnswer(token))
    }
}
