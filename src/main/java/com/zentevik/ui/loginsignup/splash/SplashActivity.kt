/*
 * Checks on each resume whether the installed version needs an update, then routes the user
 * onward. onResume asks the view model for a version check, and the observer registered once in
 * onCreate reads each answer and shows an update dialog or calls routeAfterLaunch.
 * routeAfterLaunch counts the launch in PrefsManager. If the launching intent has a "type" extra,
 * it opens the dashboard at once and passes that intent's extras along. Otherwise, after one
 * second, it picks the dashboard or the language screen by whether an access token is stored. The
 * shared Handler holds that delayed step so onDestroy can cancel it.
 */
package com.zentevik.ui.loginsignup.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.loginsignup.changeLang.LanguageActivity
import com.zentevik.ui.loginsignup.signup.AppVersionViewModel
import com.zentevik.utils.PrefsManager
import com.zentevik.utils.daysSince
import com.zentevik.utils.getVersionCode
import com.zentevik.utils.isNetworkActiveWithMessage
import com.zentevik.utils.logKeyHashes
import com.zentevik.utils.openPlayStore
import org.json.JSONObject
import timber.log.Timber

/**
 * Splash screen: sends the app version to the server and, from the server's update
 * answer, shows an update dialog or moves on to the dashboard or language screen.
 */
class SplashActivity : AppCompatActivity() {
    private lateinit var viewModel: AppVersionViewModel
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main looper
     * and the delayed routing runs on the UI thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Must run before observeGuestLogin, which reads the lateinit viewModel and would throw if
        // it were unset.
        initViewModel()
        logKeyHashes()
        observeGuestLogin()
    }

    override fun onDestroy() {
        // A screen left during the delay opens nothing more.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the Play Store repeats the check.
        checkAppVersion()
    }

    private fun checkAppVersion() {
        Timber.d("version........ " + getVersionCode())

        // When this returns false, no check is requested and nothing in this class routes onward
        // until a later resume.
        if (isNetworkActiveWithMessage()) {
            viewModel.checkAppVersion("ANDROID", getVersionCode().toString())
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(AppVersionViewModel::class.java)
    }

    private fun observeGuestLogin() {
        viewModel.getAppVersionLiveData().observe(this, Observer { resource ->
            if (resource != null) {
                when (resource.status) {
                    // A null or unrecognised update value is treated like NO_UPDATE.
                    Status.SUCCESS -> when (resource.data?.app) {
                        "NO_UPDATE" -> routeAfterLaunch()
                        "NORMAL_UPDATE" -> showNormalUpdateDialog()
                        "FORCE_UPDATE" -> showForceUpdateDialog()
                        else -> routeAfterLaunch()
                    }
                    // A failed version check does not block the user and routes onward as if no
                    // update were needed.
                    Status.ERROR -> {
                        routeAfterLaunch()
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun routeAfterLaunch() {
        val prefs = PrefsManager.getInstance()
        // A value of -1 means no key is stored. The launch count only grows while no rating choice
        // is stored.
        val ratingOption = prefs.getInt("RATE_POP_UP", -1)
        val launches = prefs.getInt("RATE_LAUNCHES_COUNT", -1)
        val remindMeTime = prefs.getLong("RATE_REMIND_ME_TIME", 0L)
        Log.d("Rating",
                "ratingOption $ratingOption\n" +
                        "launches $launches\n" +
                        "remindMeTime ${remindMeTime.daysSince}")

        // Counts launches up to 15. For example, a stored -1 becomes 1 on the first launch, 14
        // becomes 15, and from then on the count stays unchanged.
        if (ratingOption == -1 && launches < 15) {
            prefs.putInt("RATE_LAUNCHES_COUNT", if (launches == -1) 0 + 1 else launches + 1)
        }

        // A launch carrying a "type" extra skips the one-second delay and the token check.
        if (intent != null && intent.hasExtra("type")) {
            openDashboard()
        } else {
            openNextScreenDelayed()
        }
    }

    private fun openDashboard() {
        // Copies only the extras that are present, so absent keys are left out of the JSON.
        // "multi" is stored as a boolean, the others as strings.
        val jsonObject = JSONObject()
        val notificationIntent: Intent = Intent(this, DashboardActivity::class.java)
        if (intent.hasExtra("type")) {
            jsonObject.put("type", intent.getStringExtra("type"))
        }
        if (intent.hasExtra("postId")) {
            jsonObject.put("postId", intent.getStringExtra("postId"))
        }
        if (intent.hasExtra("userId")) {
            jsonObject.put("userId", intent.getStringExtra("userId"))
        }
        if (intent.hasExtra("multi")) {
            jsonObject.put("multi", intent.getBooleanExtra("multi", false))
        }
        if (intent.hasExtra("link")) {
            jsonObject.put("link", intent.getStringExtra("link"))
        }
        if (intent.hasExtra("image")) {
            jsonObject.put("image", intent.getStringExtra("image"))
        }
        if (intent.hasExtra("media-url")) {
            jsonObject.put("media-url", intent.getStringExtra("media-url"))
        }

        // The dashboard receives all these values as one "json" string extra.
        notificationIntent.putExtra("json", jsonObject.toString())
        startActivity(notificationIntent)
        finish()
    }

    private fun openNextScreenDelayed() {
        handler.postDelayed({
            val token = PrefsManager.getInstance().getString("access_token", "")
            // A token of two or more characters counts as logged in. A null, empty or
            // one-character token leads to the language screen.
            if ((token?.length ?: 0) > 1) {
                // Clearing the task means Back from the dashboard does not return to the splash
                // screen.
                val intent = Intent(this, DashboardActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                startActivity(intent)
                finish()
            } else {
                val intent = Intent(this, LanguageActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
                finish()
            }
        }, 1000)
    }

    private fun showNormalUpdateDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        // set message for alert dialog
        alertDialogBuilder.setMessage(getString(R.string.you_want_to_update_app))

        // if the dialog is cancelable
        alertDialogBuilder.setCancelable(false)

        // Only opens the store and does not route, so the splash screen stays and the version is
        // checked again on resume.
        alertDialogBuilder.setPositiveButton(getString(R.string.yes)) { dialog, which ->
            openPlayStore()
        }

        // Declining continues exactly as if no update were needed.
        alertDialogBuilder.setNegativeButton(getString(R.string.no)) { dialog, which ->
            routeAfterLaunch()
        }
        // show alert dialog
        alertDialogBuilder.show()
    }

    /**
     * With no other button and no cancel, the store is the only way forward.
     */
    private fun showForceUpdateDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        // set message for alert dialog
        alertDialogBuilder.setMessage(getString(R.string.update_app))

        // if the dialog is cancelable
        alertDialogBuilder.setCancelable(false)

        alertDialogBuilder.setPositiveButton(getString(R.string.yes)) { dialog, which ->
            openPlayStore()
        }
        // show alert dialog
        alertDialogBuilder.show()
    }

}
