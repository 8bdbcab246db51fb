/*
 * The login screen checks the email and then the password, and sends a LoginRequest carrying the
 * push token and the saved language. Each Activity context is wrapped by LocaleManager before
 * onCreate, and the Firebase push token arrives asynchronously into pushToken. The login observer
 * maps LOADING, SUCCESS and ERROR to the loading dialog, the dashboard and an error snackbar. The
 * forgot link opens ForgotPasswordFragment on top of the content view.
 */
package com.zentevik.ui.loginsignup.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import app.resources.ui.dialog.LoadingDialog
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.login.LoginRequest
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.utils.AppUtils
import com.zentevik.utils.InputValidator
import com.zentevik.utils.LanguagePrefs
import com.zentevik.utils.LocaleManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.iid.FirebaseInstanceId

class LoginActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var viewModel: LoginViewModel
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Starts empty and is set only when the Firebase instance-id task succeeds, so a login sent
     * before that carries an empty deviceToken.
     */
    private var pushToken: String = ""

    /**
     * Runs before onCreate, so string and resource lookups here go through the context returned by
     * LocaleManager.wrapContext.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.wrapContext(newBase))
    }

    /**
     * Also reached from the back arrow and from ForgotPasswordFragment, so popping the fragment
     * plays the same reverse animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_back_left, R.anim.slide_back_right)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        overridePendingTransition(
            R.anim.slide_in, R.anim.slide_out
        )

        viewModel = ViewModelProviders.of(this)[LoginViewModel::class.java]
        loadingDialog = LoadingDialog(this)

        // The listener is tied to this activity, so it is tied to this activity's lifecycle rather
        // than outliving it.
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(this) { instanceIdResult ->
                pushToken = instanceIdResult.token
            }

        setupClickListeners()
        observeLoginResult()
    }

    private fun setupClickListeners() {
        // Looked up as nullable with a safe call, so a layout without tvForgot does not crash
        // here. ivBack and fabLogin, by contrast, must exist.
        findViewById<TextView?>(R.id.tvForgot)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)

        findViewById<FloatingActionButton>(R.id.fabLogin).setOnClickListener {
            findViewById<EditText>(R.id.etEmail).clearFocus()
            findViewById<EditText>(R.id.etPassword).clearFocus()

            // Both values are used as typed, without trimming, so surrounding spaces reach the
            // validators.
            val pass = findViewById<EditText>(R.id.etPassword).text.toString()
            val email = findViewById<EditText>(R.id.etEmail).text.toString()

            // Checks run email first, then password, and only the first failure shows a snackbar.
            // For example, an empty email with an empty password reports only the email.
            when {
                email.isEmpty() -> {
                    AppUtils.hideKeyboard(findViewById(R.id.etEmail), this)
                    AppUtils.showSnackbar(findViewById(R.id.etEmail), getString(R.string.enter_email))
                }
                !InputValidator.isValidEmail(email) -> {
                    AppUtils.hideKeyboard(findViewById(R.id.etEmail), this)
                    AppUtils.showSnackbar(findViewById(R.id.etEmail), getString(R.string.err_invalid_email))
                }
                pass.isEmpty() -> {
                    AppUtils.hideKeyboard(findViewById(R.id.etPassword), this)
                    AppUtils.showSnackbar(findViewById(R.id.etPassword), "Enter Password")
                }
                !InputValidator.isValidPassword(pass) -> {
                    AppUtils.hideKeyboard(findViewById(R.id.etPassword), this)
                    AppUtils.showSnackbar(findViewById(R.id.etPassword), "Invalid Password Length")
                }
                else -> {
                    if (AppUtils.isNetworkActiveWithMessage(this)) {
                        // type is sent as the fixed string shown, and languageCode is read from
                        // LanguagePrefs at tap time.
                        val login = LoginRequest(
                            email = email,
                            password = pass,
                            type = "360",
                            languageCode = LanguagePrefs.getLanguage(),
                            deviceToken = pushToken
                        )
                        viewModel.login(login)
                    }
                }
            }
        }
    }

    private fun observeLoginResult() {
        viewModel.getLoginProfileLiveData().observe(this, { resource ->
            resource?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        loadingDialog.showLoading(false)
                        val intent = Intent(this, DashboardActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        // Pass the contest flag from the launching intent on to the dashboard
                        if (getIntent()?.hasExtra("isContest") == true) {
                            // hasExtra tests only that the key is present, so a launching intent
                            // carrying isContest=false still forwards true.
                            intent.putExtra("isContest", true)
                        }
                        startActivity(intent)
                        // Finishes this activity and the ones below it in the task that share its
                        // affinity, so pressing back from the dashboard does not return to login.
                        finishAffinity()
                    }
                    Status.ERROR -> {
                        loadingDialog.showLoading(false)
                        // The error snackbar is anchored to the email field whichever input caused
                        // the failure.
                        AppUtils.showErrorSnackbar(findViewById(R.id.etEmail), it.error)
                    }
                    Status.LOADING -> {
                        loadingDialog.showLoading(true)
                    }
                    else -> Unit
                }
            }
        })
    }

    /**
     * Handles only ivBack and tvForgot; clicks from any other view are ignored.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.ivBack) {
            onBackPressed()
        } else if (v?.id == R.id.tvForgot) {
            // Added over android.R.id.content with a back-stack entry, so the first back press
            // removes the fragment instead of finishing the activity.
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, ForgotPasswordFragment(), "FORGOT_PASSWORD_FRAGMENT")
                .addToBackStack("FORGOT_PASSWORD_FRAGMENT")
                .commit()
        }
    }
}
