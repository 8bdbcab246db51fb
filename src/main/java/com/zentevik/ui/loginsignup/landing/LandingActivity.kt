/*
 * Runs the landing screen, which offers email login, sign-up, and Facebook or Google sign-in. Both
 * social paths build a LoginRequest from the provider id, login type, app language and FCM token,
 * and send it through LoginViewModel. A single LiveData observer handles every result: success
 * opens the dashboard, an API error with status 400 sends the social profile on to sign-up, and
 * any other error is shown against tvLogin. The countries and players lists come from the
 * launching intent and are only passed on to SignUpActivity. onCreate must run initData before
 * observeLoginResult, because viewModel is lateinit and is assigned there.
 */
package com.zentevik.ui.loginsignup.landing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zentevik.R
import com.zentevik.network.model.AppError
import com.zentevik.network.model.Status
import com.zentevik.network.model.country.DataItem
import com.zentevik.network.model.login.LoginRequest
import com.zentevik.network.model.player.Player
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.loginsignup.login.LoginActivity
import com.zentevik.ui.loginsignup.login.LoginViewModel
import com.zentevik.ui.loginsignup.signup.SignUpActivity
import com.zentevik.utils.AppUtils
import com.zentevik.utils.FacebookLoginHelper
import com.zentevik.utils.LanguagePrefs
import com.zentevik.utils.LocaleManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import app.resources.ui.dialog.LoadingDialog
import java.util.ArrayList
import timber.log.Timber

class LandingActivity : AppCompatActivity(), View.OnClickListener,
        FacebookLoginHelper.FacebookLoginCallback{

    private var socialLoginHelper: FacebookLoginHelper? = null
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Holds the social profile gathered so far: the Google path writes into it field by field,
     * while the Facebook callback replaces it whole. It is forwarded to sign-up when login returns
     * 400.
     */
    private var profileData: ProfileData? = null
    private var progressDialog: LoadingDialog? = null
    private lateinit var viewModel: LoginViewModel
    /**
     * Lists taken from the launching intent; they stay empty when the extras are missing.
     */
    private var players: ArrayList<Player> = ArrayList()
    private var countries: ArrayList<DataItem> = ArrayList()
    /**
     * Stays empty until the Firebase instance-id callback fires, so a login started before then
     * sends an empty token.
     */
    private var fcmToken = ""

    /**
     * Wraps the base context so resources resolve in the chosen language before any view is
     * inflated.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleManager.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setClickListeners and setHeadingFont, because both look up views with
        // findViewById.
        setContentView(R.layout.activity_landing)

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        setClickListeners()
        initData()
        setHeadingFont()
        initGoogleSignIn()
        observeLoginResult()
    }

    private fun initGoogleSignIn() {
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    /**
     * The intent is read first, then signOut clears the remembered account so the account picker
     * appears again. Request code 1 is what onActivityResult uses to route the result back here.
     */
    private fun launchGoogleSignIn() {
        val signInIntent = googleSignInClient?.signInIntent
        googleSignInClient?.signOut()
        startActivityForResult(signInIntent, 1)
    }

    /**
     * getResult throws ApiException when sign-in fails or is cancelled. That case is only logged
     * and no login request is sent. On success the fields are written into profileData so a 400
     * reply can carry them to sign-up.
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            profileData?.userName = account?.displayName
            profileData?.email = account?.email
            profileData?.id = account?.id
            profileData?.loginType = "GOOGLE"

            // Positional arguments: only the Google id, the "GOOGLE" type, the language and the
            // FCM token are set; every other slot is null.
            val request = LoginRequest(
                    null,
                    null,
                    profileData?.id,
                    "GOOGLE",
                    null,
                    null,
                    null,
                    LanguagePrefs.getLanguage(),
                    null,
                    null,
                    null,
                    fcmToken
            )
            viewModel.login(request)
        } catch (e: ApiException) {
            Timber.d(e.toString())
        }
    }

    private fun initData() {
        if (intent != null && intent.hasExtra("players")) {
            // A null list from the extra falls back to an empty list, so players is never null.
            this.players = intent.getParcelableArrayListExtra<Player>("players") ?: arrayListOf()
        }

        if (intent != null && intent.hasExtra("countries")) {
            this.countries = intent.getParcelableArrayListExtra<DataItem>("countries") ?: arrayListOf()
        }

        // The listener is tied to this activity, so Firebase drops it once the activity stops.
        FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener(this, { instanceIdResult ->
                    fcmToken = instanceIdResult.token
                })

        // Starts with an empty profile so the null-safe assignments in the Google path actually
        // take effect.
        profileData = ProfileData()

        socialLoginHelper = FacebookLoginHelper(this)
        socialLoginHelper?.setCallback(this)
        // Registers the Facebook callbacks here, before any click on tvFacebook can start a login.
        socialLoginHelper?.registerCallbacks()

        progressDialog = LoadingDialog(this)

        // ViewModelProviders scopes the view model to this activity, so the same instance and its
        // LiveData survive configuration changes.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    private fun observeLoginResult() {
        // The observer is bound to this activity's lifecycle. A null status falls through to the
        // empty branch and changes nothing.
        viewModel.getLoginProfileLiveData().observe(this, Observer {
            when (it?.status) {
                Status.LOADING -> {
                    this.progressDialog?.setBusy(true)
                }
                Status.SUCCESS -> {
                    this.progressDialog?.setBusy(false)
                    val intent = Intent(this, DashboardActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                }
                Status.ERROR -> {
                    this.progressDialog?.setBusy(false)
                    // The safe cast yields null for any error that is not an ApiError, so only an
                    // ApiError with statusCode 400 takes the sign-up branch.
                    val error = it.error as? AppError.ApiError
                    if (error?.statusCode == 400) {
                        // No account for this social login yet: continue with sign up
                        val intent = Intent(this, SignUpActivity::class.java)
                        intent.putExtra("countries", this.countries)
                        intent.putExtra("players", this.players)
                        intent.putExtra("socialData", this.profileData)
                        // The type is "GOOGLE" on the Google path, or whatever loginType the
                        // Facebook helper put on its profile.
                        intent.putExtra("type", profileData?.loginType)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        startActivity(intent)
                    } else {
                        val tvLogin = findViewById<TextView>(R.id.tvLogin)
                        AppUtils.showError(tvLogin, it.error)
                    }
                }
                null -> {}
            }
        })
    }

    private fun setClickListeners() {
        val tvLogin = findViewById<TextView>(R.id.tvLogin)
        tvLogin.setOnClickListener(this)
        val tvSignUp = findViewById<TextView>(R.id.tvSignUp)
        tvSignUp.setOnClickListener(this)
        val tvFacebook = findViewById<TextView>(R.id.tvFacebook)
        tvFacebook.setOnClickListener(this)
        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener(this)
        val tvGoogleSignIn = findViewById<TextView>(R.id.tvGoogleSignIn)
        tvGoogleSignIn.setOnClickListener(this)
    }

    private fun setHeadingFont() {
        val font = ResourcesCompat.getFont(this, R.font.mont_bold)
        if (font != null) {
            val tv = findViewById<TextView>(R.id.tvHeading)
            AppUtils.setTypefaceText(tv, getString(R.string.badminton), font)
        }
    }

    /**
     * Called by the Facebook helper when a login fails; it shows the exception message as a toast.
     */
    override fun onError(ex: java.lang.Exception) {
        AppUtils.showToast(this,ex.message )
    }

    /**
     * Replaces profileData with the Facebook profile, so a later 400 forwards this data. The
     * request otherwise matches the Google one, with the type taken from the profile.
     */
    override fun onProfileLoaded(userInfo: ProfileData) {
        this.profileData = userInfo
        val request = LoginRequest(
                null,
                null,
                userInfo.id,
                userInfo.loginType,
                null,
                null,
                null,
                LanguagePrefs.getLanguage(),
                null,
                null,
                null,
                fcmToken
        )
        viewModel.login(request)
    }

    override fun onCancel() {
        AppUtils.showToast(this,getString(R.string.request_cancelled) );
    }

    /**
     * Request code 1 is the Google sign-in started in launchGoogleSignIn; every other code is
     * handed to the Facebook helper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 1) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        } else {
            socialLoginHelper?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_OK)
        // Plays the reverse slide pair, mirroring the slide_in and slide_out transition used on
        // open.
        overridePendingTransition(R.anim.slide_back_left, R.anim.slide_back_right)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvFacebook -> {
                socialLoginHelper?.logIn()
            }

            R.id.tvGoogleSignIn -> {
                launchGoogleSignIn()
            }

            R.id.tvLogin -> {
                val intent = Intent(this, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // isContest is forwarded as true whenever the launching intent contains the key,
                // whatever value it holds.
                if(this@LandingActivity.getIntent() != null && this@LandingActivity.getIntent().hasExtra("isContest")){
                    intent.putExtra("isContest", true)
                }
                startActivity(intent)
            }

            R.id.tvSignUp -> {
                val intent = Intent(this, SignUpActivity::class.java)
                // A plain sign-up is tagged with type "360", where the social path passes its own
                // loginType instead.
                intent.putExtra("type", "360")
                intent.putExtra("countries", this.countries)
                intent.putExtra("players", this.players)
                if(this@LandingActivity.getIntent() != null && this@LandingActivity.getIntent().hasExtra("isContest")){
                    intent.putExtra("isContest", true)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
            }

            R.id.ivBack -> {
                // The back arrow takes the same path as the system back key, including the result
                // and the exit animation.
                onBackPressed()
            }
        }
    }
}
