/*
 * Drives the sign-up form from empty to a created account. The tests cover the order of field
 * validation, the date and country pickers, photo upload and the social-account variant. Pickers
 * are used as a user would use them: the date dialog through its positive button, and the country
 * through AddCountryActivity, whose result is handed back with receiveResult. Finished sign-ups
 * are checked from the server's side with profileOnServer. Emails and social ids use
 * System.nanoTime, so each run creates a new account on the shared test server.
 */
package com.zentevik.ui.loginsignup

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.clickRow
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.open
import com.zentevik.profileOnServer
import com.zentevik.readSnackbar
import com.zentevik.startProviders
import com.zentevik.startedFrom
import com.zentevik.takeProfilePhoto
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.loginsignup.addcountry.AddCountryActivity
import com.zentevik.ui.loginsignup.landing.LandingActivity
import com.zentevik.ui.loginsignup.signup.SignUpActivity
import com.zentevik.waitFor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class SignUpActivityTest {
    @Before
    fun setUp() {
        TestServer.start()
        startProviders()
    }

    /**
     * nanoTime gives a different address on each call, so repeated runs don't collide with
     * accounts made earlier.
     */
    private fun freshEmail() = "noor-${System.nanoTime()}@example.com"

    /**
     * Opened from the landing screen's sign-up link, so the activity gets the intent the landing
     * screen builds.
     */
    private fun signUpScreen(): SignUpActivity {
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        landing.findViewById<View>(R.id.tvSignUp).performClick()
        return open(startedFrom(landing))
    }

    private fun SignUpActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun SignUpActivity.fill(name: String, email: String, password: String, confirm: String) {
        type(R.id.etUsername, name)
        type(R.id.etEmail, email)
        type(R.id.etPassword, password)
        type(R.id.etCPassword, confirm)
    }

    /**
     * The month is zero-based, as DatePickerDialog expects, so (1996, 4, 21) means 21 May 1996 and
     * is shown as "21 - 05 - 1996". Idling the looper lets the work posted by the date listener
     * finish.
     */
    private fun SignUpActivity.pickBirthDate(year: Int, month: Int, day: Int) {
        findViewById<View>(R.id.etDob).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks the country through the country screen, as the user does. */
    private fun SignUpActivity.pickCountry(row: Int) {
        findViewById<View>(R.id.etCountry).performClick()
        // Tapping etCountry starts AddCountryActivity for a result. The picker must show the
        // select-your-country title and load 14 rows, and clicking a row finishes it with a
        // result. The two activities are built separately, so that result is delivered to this
        // screen by hand.
        val request = startedFrom(this)
        val picker = open<AddCountryActivity>(request)
        assertEquals(getString(R.string.select_your_country), picker.findViewById<TextView>(R.id.playerTitle).text)
        val list = picker.findViewById<RecyclerView>(R.id.rvAddCountry)
        waitFor { list.adapter!!.itemCount == 14 }
        list.clickRow(row)
        assertTrue(picker.isFinishing)
        shadowOf(this).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    private fun SignUpActivity.submit() = findViewById<View>(R.id.fabSignUp).performClick()

    /** Submits the form and returns the message it is refused with. */
    private fun SignUpActivity.refusal(): String? {
        submit()
        return readSnackbar(this)
    }

    @Test
    fun emailSignUpCreatesTheAccountAndOpensTheDashboard() {
        val screen = signUpScreen()
        val email = freshEmail()
        screen.fill("Noor Haddad", email, "rally2024", "rally2024")
        screen.pickBirthDate(1996, 4, 21)
        screen.pickCountry(3)
        assertEquals("21 - 05 - 1996", screen.findViewById<TextView>(R.id.etDob).text.toString())
        // Row 3 is Denmark, which the server stores as country-dk.
        assertEquals("Denmark", screen.findViewById<TextView>(R.id.etCountry).text.toString())

        screen.submit()

        assertEquals(DashboardActivity::class.java.name, startedFrom(screen).component?.className)
        assertTrue(screen.isFinishing)
        val profile = profileOnServer()
        assertEquals(listOf("Noor Haddad", email, "country-dk"), listOf(profile.userName, profile.email, profile.country?.id))
        // The server keeps the birth date as a millisecond timestamp, which formats back to the
        // picked day.
        assertEquals("1996-05-21", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(profile.dateOfBirth!!)))
    }

    @Test
    fun everyFieldIsCheckedInOrderThenTheServerAnswerIsShown() {
        val screen = signUpScreen()
        // All four fields are refilled on each call, so earlier values are overwritten and every
        // case starts from the same form.
        fun refused(message: Int, name: String, email: String, password: String, confirm: String) {
            screen.fill(name, email, password, confirm)
            assertEquals(screen.getString(message), screen.refusal())
        }
        // Each step fills one more field correctly, which fixes the order of checks: name, email,
        // email format, password, password length (the 5-character "rally" fails), confirm, match,
        // birth date, then country.
        refused(R.string.err_enter_username, "", "", "", "")
        refused(R.string.err_enter_email, "Noor", "", "", "")
        refused(R.string.err_invalid_email, "Noor", "noor@example", "", "")
        refused(R.string.err_enter_password, "Noor", "noor@example.com", "", "")
        refused(R.string.err_invalid_password_length, "Noor", "noor@example.com", "rally", "")
        refused(R.string.err_enter_confirm_password, "Noor", "noor@example.com", "rally2024", "")
        refused(R.string.err_mismatch_password, "Noor", "noor@example.com", "rally2024", "rally2025")
        refused(R.string.err_enter_dob, "Noor", "noor@example.com", "rally2024", "rally2024")
        screen.pickBirthDate(1996, 4, 21)
        assertEquals(screen.getString(R.string.please_select_country), screen.refusal())
        // No toast yet, so none of these refusals reached the server, which answers with toasts.
        assertEquals(null, ShadowToast.getTextOfLatestToast())

        screen.pickCountry(3)
        // A valid form whose address already has an account is refused by the server, its message
        // shown as a toast, and the screen stays open.
        screen.fill("Noor", "maya.lind@example.com", "rally2024", "rally2024")
        screen.submit()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("An account with this e-mail already exists", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun profilePhotoIsUploadedBeforeTheAccountIsCreated() {
        val screen = signUpScreen()
        takeProfilePhoto(screen)
        screen.fill("Noor Haddad", freshEmail(), "rally2024", "rally2024")
        screen.pickBirthDate(1996, 4, 21)
        screen.pickCountry(3)

        screen.submit()

        assertEquals(DashboardActivity::class.java.name, startedFrom(screen).component?.className)
        // The stored image URL points under the server's uploads path, so the photo was uploaded
        // and linked to the new account.
        assertTrue(profileOnServer().image!!.original!!.startsWith(TestServer.baseUrl + "uploads/"))
    }

    @Test
    fun socialAccountCompletesItsSignUp() {
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        val email = freshEmail()
        // This social profile has no server account, so the landing screen opens sign-up with the
        // password field hidden, the email field locked and the name filled in. Only the birth
        // date is then required, and the account is created without a country being picked.
        landing.onProfileLoaded(ProfileData().apply {
            id = "fb-${System.nanoTime()}"; userName = "Kai Lund"; this.email = email; loginType = "FACEBOOK"
        })
        val screen = open<SignUpActivity>(startedFrom(landing))
        assertFalse(screen.findViewById<View>(R.id.tLPassword).isShown)
        assertFalse(screen.findViewById<View>(R.id.etEmail).isEnabled)
        assertEquals("Kai Lund", screen.findViewById<TextView>(R.id.etUsername).text.toString())

        assertEquals(screen.getString(R.string.err_enter_dob), screen.refusal())
        screen.pickBirthDate(1999, 0, 9)
        screen.submit()

        assertEquals(DashboardActivity::class.java.name, startedFrom(screen).component?.className)
        val profile = profileOnServer()
        assertEquals(listOf("FACEBOOK", "Kai Lund", email), listOf(profile.loginType, profile.userName, profile.email))

        // accounts whose provider gave no e-mail don't take one another's
        repeat(2) {
            // Each pass builds a fresh landing screen with a new id and no email. Both passes
            // reaching the dashboard is the check.
            val withoutEmail = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
            withoutEmail.onProfileLoaded(ProfileData().apply { id = "fb-${System.nanoTime()}"; userName = "Kai Lund"; loginType = "FACEBOOK" })
            val next = open<SignUpActivity>(startedFrom(withoutEmail))
            next.pickBirthDate(1999, 0, 9)
            next.submit()
            assertEquals(DashboardActivity::class.java.name, startedFrom(next).component?.className)
        }
    }
}
