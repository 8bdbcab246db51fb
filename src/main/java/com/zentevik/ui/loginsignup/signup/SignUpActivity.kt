/*
 * Runs a sign-up screen for both email-and-password accounts and social accounts, choosing the
 * mode by whether the launching intent carries socialData. onCreate sets up the view model, reads
 * the favourite players and countries passed in the intent, then attaches listeners and observers.
 * On submit, the matching validation chain builds a LoginRequest and keeps it in a field. If a
 * compressed profile image exists, the image is uploaded first and the image observer then sends
 * the sign-up; otherwise the sign-up is sent directly. A successful sign-up opens the dashboard
 * and closes this screen, while the country picker and image picker report back through
 * onActivityResult.
 */
package com.zentevik.ui.loginsignup.signup

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.DatePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.resources.ui.dialog.LoadingDialog
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.country.DataItem
import com.zentevik.network.model.login.LoginRequest
import com.zentevik.network.model.player.Player
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.loginsignup.addcountry.AddCountryActivity
import com.zentevik.ui.loginsignup.login.LoginViewModel
import com.zentevik.utils.AppUtils
import com.zentevik.utils.ImageCompressTask
import com.zentevik.utils.ImagePickerHelper
import com.zentevik.utils.InputValidator
import com.zentevik.utils.LanguagePrefs
import com.zentevik.utils.LocaleManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_signup.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import timber.log.Timber

class SignUpActivity : AppCompatActivity(), View.OnClickListener,
    ImageCompressTask.ImageCompressListener, ImagePickerHelper.ImagePickerListener {

    /**
     * Created in setupScreen; onActivityResult and launchImagePicker touch it, so neither may run
     * before onCreate has called setupScreen.
     */
    private lateinit var imagePicker: ImagePickerHelper
    /**
     * Set only by an OK result from the country picker; social sign-up never requires it, so its
     * id can be null in the request.
     */
    private var selectedCountry: DataItem? = null

    private var type: String? = null
    private var isSocialLogin = false
    /**
     * Holds the request built at submit time so the image-upload observer can attach the uploaded
     * image and send the same request afterwards.
     */
    private var loginRequest: LoginRequest? = null
    private var socialUserId: String? = null
    /**
     * Stays null until compression reports back through onImageCompressed; while it is null,
     * submitting skips the upload step.
     */
    private var imageFile: File? = null
    private lateinit var loadingDialog: LoadingDialog

    private lateinit var viewModel: LoginViewModel
    /**
     * Filled asynchronously by the Firebase instance-id task in setupScreen; a submit before that
     * task succeeds sends the initial value.
     */
    private var deviceToken: String = ""
    /**
     * Starts at the current moment and is only changed by the date picker, so the dob sent keeps
     * the current time of day alongside the picked date.
     */
    private val myCalendar: Calendar = Calendar.getInstance()
    /**
     * Filled once in onCreate from intent extras and shared by both submit paths as the favPlayers
     * and favCountries lists.
     */
    private val playerIds = ArrayList<String>()
    private val countryIds = ArrayList<String>()

    override fun onImageCompressed(imageFile: File) {
        this.imageFile = imageFile
    }

    // Compresses the picked image into the app's folder on external storage
    private fun compressImage(imagePath: String?) {
        val folder = File(Environment.getExternalStorageDirectory(), "/360Badminton")

        if (!folder.exists()) {
            folder.mkdirs()
        }

        val imageCompressTask = ImageCompressTask()
        imageCompressTask.setListener(this)
        // A null path skips compression entirely, so imageFile keeps its previous value.
        imagePath?.let {
            imageCompressTask.compressImage(it, folder.absolutePath, 1000)
        }
    }

    /**
     * Social sign-up requires only a username and date of birth; no password is collected and
     * country is optional. The email comes from the social profile field, which setupScreen may
     * have prefilled and locked.
     */
    private fun submitSocialSignUp() {
        val username = etUsername.text.toString()
        val dob = etDob.text.toString()
        val email = etEmail?.text.toString().trim()

        etUsername.clearFocus()

        // Branches are checked top to bottom and the first match wins, so only one error is shown
        // per tap; the request is built only when every earlier check passes and the network check
        // returns true.
        when {
            username.isEmpty() -> {
                etUsername.requestFocus()
                AppUtils.hideKeyboard(etUsername, this)
                AppUtils.showSnackbar(etUsername, getString(R.string.err_enter_username))
            }
            dob.isEmpty() -> {
                AppUtils.showSnackbar(etDob, getString(R.string.err_enter_dob))
            }
            AppUtils.isNetworkActiveWithMessage(this) -> {
                val loginRequest = LoginRequest(
                    email = email,
                    socialId = socialUserId,
                    type = type,
                    userName = username,
                    favCountries = countryIds,
                    favPlayers = playerIds,
                    languageCode = LanguagePrefs.getLanguage(),
                    dob = myCalendar.timeInMillis,
                    country = selectedCountry?.id,
                    deviceToken = deviceToken
                )
                this.loginRequest = loginRequest
                // With an image, sign-up is deferred until the upload succeeds in
                // observeViewModel; the elvis branch runs only when imageFile is null.
                imageFile?.let {
                    val requestFile = it.asRequestBody("multipart/form-data".toMediaType())
                    val body = MultipartBody.Part.createFormData("image", it.name, requestFile)
                    viewModel.uploadProfileImage(body)
                } ?: viewModel.signUp(loginRequest)
            }
        }
    }

    /**
     * A player or country without an id still adds an empty entry, so the list sizes match the
     * parcelled lists.
     */
    private fun readPlayersAndCountries() {
        if (intent != null && intent.hasExtra("players")) {
            intent.getParcelableArrayListExtra<Player>("players")?.forEach {
                playerIds.add(it.id ?: "")
            }
        }

        if (intent != null && intent.hasExtra("countries")) {
            intent.getParcelableArrayListExtra<DataItem>("countries")?.forEach {
                countryIds.add(it.id ?: "")
            }
        }
    }

    private fun observeViewModel() {
        // Drives the loading dialog from the sign-up status; on success this screen hands off to
        // the dashboard.
        viewModel.getSignUpProfileLiveData().observe(this, Observer {
            if (it != null) {
                when (it.status) {
                    Status.SUCCESS -> {
                        loadingDialog.setLoading(false)
                        val intent = Intent(this, DashboardActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        // Only the presence of the isContest extra is checked, so the dashboard
                        // always receives true whatever value was passed.
                        if (getIntent() != null && getIntent().hasExtra("isContest")) {
                            intent.putExtra("isContest", true)
                        }

                        startActivity(intent)
                        // Finishing removes sign-up from the back stack, so Back from the
                        // dashboard does not return here.
                        finish()
                    }

                    Status.ERROR -> {
                        loadingDialog.setLoading(false)
                        AppUtils.showErrorToast(this, it.error)
                    }

                    Status.LOADING -> {
                        loadingDialog.setLoading(true)
                    }
                }
            }
        })

        // Second step of the image path: a successful upload writes the returned value into the
        // stored request's image field and then signs up with that request.
        viewModel.getImageLiveData().observe(this, Observer {
            if (it != null) {
                when (it.status) {
                    Status.SUCCESS -> {
                        loadingDialog.setLoading(false)
                        // If the upload succeeds but carries no data, the dialog is dismissed and
                        // no sign-up call is made.
                        it.data?.let { data ->
                            loginRequest?.image = data
                            viewModel.signUp(loginRequest)
                        }
                    }

                    Status.ERROR -> {
                        loadingDialog.setLoading(false)
                        AppUtils.showErrorToast(this, it.error)
                    }

                    Status.LOADING -> {
                        loadingDialog.setLoading(true)
                    }
                }
            }
        })
    }

    /**
     * Wrapping here, before any resource lookup, means every getString on this screen reads
     * through the context returned by LocaleManager.
     */
    override fun attachBaseContext(newBase: Context) {
        val newContext = LocaleManager.instance.wrapContext(newBase)
        super.attachBaseContext(newContext)
    }

    /**
     * The picker opens on the last chosen date, or on today the first time, because it reads its
     * start values from myCalendar.
     */
    private fun showDatePicker() {
        val date =
            DatePickerDialog.OnDateSetListener { _: DatePicker?, year: Int, month: Int, dayOfMonth: Int ->
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, month)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // The month is zero-based from the picker, but SimpleDateFormat prints the
                // calendar month, so picking 5 March 2001 (month 2) shows "05 - 03 - 2001".
                val myFormat = "dd - MM - yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                etDob.setText(sdf.format(myCalendar.getTime()))
            }
        val datePickerDialog = DatePickerDialog(
            this@SignUpActivity, date, myCalendar.get(Calendar.YEAR),
            myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)
        )
        // Dates after now cannot be chosen, so a date of birth cannot lie in the future.
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        datePickerDialog.show()
    }

    private fun launchImagePicker() {
        imagePicker.show()
    }

    fun openImagePicker() {
        launchImagePicker()
    }

    fun showCameraPermissionDeniedMessage() {
        AppUtils.showToast(this, getString(R.string.camera_storage_permission_denied))
    }

    fun showPermissionDeniedDialog() {
        AppUtils.showPermissionDeniedDialog(this)
    }

    private fun setupListeners() {
        // Removing the key listener stops typing into the field; focus opens the picker on the
        // first touch, and the click listener covers later taps while the field already has focus.
        etDob.apply {
            this.keyListener = null
            this.setOnFocusChangeListener { _, isFocused -> if (isFocused) showDatePicker() }
        }
        ivProfile?.setOnClickListener(this)
        etDob.setOnClickListener(this)
        ivBack.setOnClickListener(this)


        // One button serves both modes; isSocialLogin is set in setupScreen, which onCreate runs
        // before this listener exists.
        fabSignUp.setOnClickListener {
            if (isSocialLogin) {
                submitSocialSignUp()
            } else {
                submitSignUp()
            }
        }

        etCountry?.setOnClickListener {
            // The isFromSignup extra goes to the country picker; its result comes back with
            // request code 121 in onActivityResult.
            val intent = Intent(this, AddCountryActivity::class.java)
            intent.putExtra("isFromSignup", true)
            @Suppress("DEPRECATION")
            startActivityForResult(intent, 121)
        }
    }

    /**
     * Checks run in form order: username, email presence and format, password presence and rule,
     * confirmation presence and match, date of birth, then country. The request is built only
     * after all of them pass.
     */
    private fun submitSignUp() {
        val username = etUsername.text.toString()
        val password = etPassword.text.toString()
        val email = etEmail.text.toString()
        val confirmPassword = etCPassword.text.toString()
        val dob = etDob.text.toString()
        // The country text is set only from the picker's result, so a non-empty field means a
        // country was chosen through the picker.
        val country = etCountry.text.toString()

        etUsername.clearFocus()
        etEmail.clearFocus()
        etPassword.clearFocus()
        etCPassword.clearFocus()

        when {
            username.isEmpty() -> {
                etUsername.requestFocus()
                AppUtils.hideKeyboard(etUsername, this)
                AppUtils.showSnackbar(etUsername, getString(R.string.err_enter_username))
            }
            email.isEmpty() -> {
                etEmail.requestFocus()
                AppUtils.hideKeyboard(etEmail, this)
                AppUtils.showSnackbar(etEmail, getString(R.string.err_enter_email))
            }
            !InputValidator.isValidEmail(email) -> {
                etEmail.requestFocus()
                AppUtils.hideKeyboard(etEmail, this)
                AppUtils.showSnackbar(etEmail, getString(R.string.err_invalid_email))
            }
            password.isEmpty() -> {
                etPassword.requestFocus()
                AppUtils.hideKeyboard(etPassword, this)
                AppUtils.showSnackbar(etPassword, getString(R.string.err_enter_password))
            }
            !InputValidator.isValidPassword(password) -> {
                etPassword.requestFocus()
                AppUtils.hideKeyboard(etPassword, this)
                AppUtils.showSnackbar(
                    etPassword,
                    getString(R.string.err_invalid_password_length)
                )
            }
            confirmPassword.isEmpty() -> {
                etCPassword.requestFocus()
                AppUtils.hideKeyboard(etCPassword, this)
                AppUtils.showSnackbar(
                    etCPassword,
                    getString(R.string.err_enter_confirm_password)
                )
            }
            password != confirmPassword -> {
                etCPassword.requestFocus()
                AppUtils.hideKeyboard(etCPassword, this)
                AppUtils.showSnackbar(
                    etCPassword,
                    getString(R.string.err_mismatch_password)
                )
            }
            dob.isEmpty() -> {
                AppUtils.showSnackbar(etDob, getString(R.string.err_enter_dob))
            }
            country.isEmpty() -> {
                AppUtils.showSnackbar(etCountry, getString(R.string.please_select_country))
            }
            AppUtils.isNetworkActiveWithMessage(this) -> {
                val loginRequest = LoginRequest(
                    email,
                    password,
                    type = type,
                    userName = username,
                    favCountries = countryIds,
                    favPlayers = playerIds,
                    languageCode = LanguagePrefs.getLanguage(),
                    dob = myCalendar.timeInMillis,
                    country = selectedCountry?.id,
                    deviceToken = deviceToken
                )
                this.loginRequest = loginRequest
                imageFile?.let {
                    val requestFile = it.asRequestBody("multipart/form-data".toMediaType())
                    val body = MultipartBody.Part.createFormData("image", it.name, requestFile)
                    viewModel.uploadProfileImage(body)
                } ?: viewModel.signUp(loginRequest)
            }
        }
    }

    private fun setupScreen() {
        imagePicker = ImagePickerHelper(this, getString(R.string.upload_img))
        imagePicker.setListener(this)

        // The type extra may be absent, in which case a null type is sent with the request.
        type = intent.getStringExtra("type")
        if (intent.hasExtra("socialData")) {
            // If the socialData parcel cannot be read, an empty ProfileData is used, so
            // socialUserId and the prefilled fields may be null.
            val profileData = intent?.getParcelableExtra<ProfileData>("socialData") ?: ProfileData()
            socialUserId = profileData.id

            isSocialLogin = true
            tvPassword.visibility = View.GONE
            tLPassword.visibility = View.GONE
            tvCPassword.visibility = View.GONE
            tLCPassword.visibility = View.GONE
            etUsername?.setText(profileData.userName)

            // A social email is shown but locked; without one, both the email field and its label
            // are hidden, and social submit still reads the hidden field.
            profileData.email?.run {
                etEmail?.setText(this)
                etEmail?.isClickable = false
                etEmail?.isEnabled = false
                etEmail?.isLongClickable = false
            } ?: run {
                AppUtils.hideView(etEmail)
                tvEmail?.let { AppUtils.hideView(it) }
            }
        }

        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(this, object : OnSuccessListener<InstanceIdResult> {
                override fun onSuccess(instanceIdResult: InstanceIdResult) {
                    deviceToken = instanceIdResult.token
                }
            })
    }

    /**
     * setupScreen must come first because it sets isSocialLogin and imagePicker; loadingDialog and
     * viewModel must exist before observeViewModel registers observers that use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        loadingDialog = LoadingDialog(this)
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        setupScreen()
        readPlayersAndCountries()
        setupListeners()
        observeViewModel()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded to onCameraStoragePermissionResult with the request
        // code and grant results.
        onCameraStoragePermissionResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 121 is the country picker; any other result belongs to the image picker
        if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("data")) {
                selectedCountry = data.getParcelableExtra("data")
                etCountry?.text = selectedCountry?.onLanguageChangeData?.countryName
            }
        } else {
            Timber.d("Activity result $requestCode $resultCode")
            imagePicker.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super so the back animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_back_left, R.anim.slide_back_right)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Tapping the profile image asks for camera and storage permission instead of opening
            // the picker directly.
            R.id.ivProfile -> requestCameraStoragePermission()
            R.id.etDob -> showDatePicker()
            R.id.ivBack -> onBackPressed()
        }
    }

    /**
     * The picked original is shown at once with a circular crop, while compression runs separately
     * and its output reaches imageFile through onImageCompressed.
     */
    override fun onImagePicked(imageFile: File) {
        Glide.with(this)
            .load(imageFile)
            .apply(RequestOptions.circleCropTransform())
            .into(ivProfile)
        compressImage(imageFile.absolutePath)
    }
}
