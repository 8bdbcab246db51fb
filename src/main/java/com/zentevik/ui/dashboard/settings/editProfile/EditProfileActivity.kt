/*
 * Lets the signed-in user edit their username, birth date, country and profile picture, resend the
 * email verification link and delete their account. The fields start from the profile stored under
 * "user_data". The country comes back from AddCountryActivity, and the picture comes from
 * ImagePickerHelper and is then compressed. The birth date is kept in myCalendar. Saving checks
 * the three text fields and then either uploads the picture first and sends the update when the
 * upload succeeds, or sends the update at once. Every request reports back through a LiveData
 * observer that drives one shared loading dialog.
 */
package com.zentevik.ui.dashboard.settings.editProfile

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import app.resources.ui.dialog.LoadingDialog
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.country.DataItem
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.network.model.updateProfile.UpdateProfile
import com.zentevik.ui.loginsignup.addcountry.AddCountryActivity
import com.zentevik.ui.loginsignup.addplayer.AddPlayerViewModel
import com.zentevik.ui.loginsignup.login.LoginViewModel
import com.zentevik.utils.AppUtils
import com.zentevik.utils.ImageCompressTask
import com.zentevik.utils.ImagePickerHelper
import com.zentevik.utils.LanguagePrefs
import com.zentevik.utils.LocaleManager
import com.zentevik.utils.PrefsManager
import com.zentevik.utils.ShapeTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import timber.log.Timber
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * EditProfileActivity.kt
 *
 * @desc Implementation of edit profile
 */
class EditProfileActivity : AppCompatActivity(), View.OnClickListener,
    ImagePickerHelper.ImagePickerListener, ImageCompressTask.ImageCompressListener {

    /**
     * Values sent in the profile update request
     */
    private var updateProfile: UpdateProfile? = null

    /**
     * ImagePickerHelper
     */
    private lateinit var imagePicker: ImagePickerHelper
    /**
     * The compressed picture to upload. It is set only when compression reports a file, and while
     * it is null, saving sends the update without an upload.
     */
    private var selectedImage: File? = null

    private lateinit var viewModelUpdateProfile: AddPlayerViewModel
    private lateinit var viewModel: LoginViewModel
    private lateinit var loadingDialog: LoadingDialog
    /**
     * The id of this country is what the update sends as country. The stored profile's country
     * replaces it, and so does each result from AddCountryActivity.
     */
    private var selectedCountry: DataItem? = null

    /**
     * Holds the chosen birth date. Its milliseconds are sent as dob, and it also sets the date the
     * picker opens on.
     */
    private val myCalendar: Calendar = Calendar.getInstance()

    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped here, before onCreate, so every resource and string this
        // screen loads goes through LocaleManager's context.
        super.attachBaseContext(LocaleManager.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set first, because each later step looks up views by id.
        setContentView(R.layout.fragment_edit_profile)

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        initViewModels()
        setupImagePicker()
        // Runs after initViewModels, so the stored country replaces the empty DataItem set there.
        populateProfile()
        setupListeners()
        observeViewModels()
    }

    /**
     * initialize ViewModels
     */
    private fun initViewModels() {
        selectedCountry = DataItem()
        loadingDialog = LoadingDialog(this)
        viewModel = ViewModelProviders.of(this)[LoginViewModel::class.java]
        viewModelUpdateProfile = ViewModelProviders.of(this)[AddPlayerViewModel::class.java]
    }

    /**
     * Observe the view model results
     */
    private fun observeViewModels() {
        // Result of the profile update. On success the screen closes with its exit animation and a
        // toast confirms the change.
        viewModelUpdateProfile.getUpdateProfileLiveData().observe(this, { response ->
            if (response != null) {
                when (response.status) {
                    Status.SUCCESS -> {
                        loadingDialog.setLoading(false)
                        onBackPressed()
                        AppUtils.showToast(
                            this,
                            getString(R.string.profile_updated_Success)
                        )
                    }
                    Status.ERROR -> {
                        loadingDialog.setLoading(false)
                        AppUtils.showErrorToast(this, response.error)
                    }
                    Status.LOADING -> {
                        loadingDialog.setLoading(true)
                    }
                }
            }
        })

        // Result of the verification email request. On success a dialog says the link was sent.
        viewModelUpdateProfile.getResendVerifyEmailLiveData().observe(this, { response ->
            if (response != null) {
                when (response.status) {
                    Status.SUCCESS -> {
                        loadingDialog.setLoading(false)
                        showAlertDialog(getString(R.string.email_link_sent))
                    }
                    Status.ERROR -> {
                        loadingDialog.setLoading(false)
                        AppUtils.showErrorToast(this, response.error)
                    }
                    Status.LOADING -> {
                        loadingDialog.setLoading(true)
                    }
                }
            }
        })

        // The delete-account result: once the account is gone, the session falls back to the guest one.
        viewModelUpdateProfile.getDeleteAccountLiveData().observe(this, {
            if (it != null) {
                when (it.status) {
                    Status.SUCCESS -> {
                        loadingDialog.setLoading(false)
                        AppUtils.handleGuestSession(this)
                    }
                    Status.ERROR -> {
                        loadingDialog.setLoading(false)
                        AppUtils.showErrorToast(this, it.error)
                    }

                    Status.LOADING ->
                        loadingDialog.setLoading(true)
                }
            }
        })

        // Result of the picture upload. On success the returned data becomes the image of
        // updateProfile, and only then is the profile update sent, so the two requests run one
        // after the other. If updateProfile were null, the image would be lost and an empty
        // UpdateProfile sent, which is why validateAndUpdateProfile assigns it before uploading.
        viewModel.getImageLiveData().observe(this, {
            if (it != null) {
                when (it.status) {
                    Status.SUCCESS -> {
                        loadingDialog.setLoading(false)
                        it?.data?.let {
                            updateProfile?.image = it
                            viewModelUpdateProfile.updateProfile(updateProfile ?: UpdateProfile())
                        }
                    }

                    Status.ERROR -> {
                        loadingDialog.setLoading(false)
                        AppUtils.showErrorToast(this, it.error)
                    }

                    Status.LOADING ->
                        loadingDialog.setLoading(true)
                }
            }
        })
    }

    /**
     * Open the date picker
     */
    private fun openDatePicker() {
        // Calendar and DatePicker both count months from 0, so monthOfYear is stored unchanged.
        // For example, picking 5 March 2001 gives month 2 and the field text "05 - 03 - 2001".
        val date = DatePickerDialog.OnDateSetListener { view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int ->
            myCalendar[Calendar.YEAR] = year
            myCalendar[Calendar.MONTH] = monthOfYear
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            val myFormat = "dd - MM - yyyy"
            val sdf = SimpleDateFormat(myFormat, Locale.US)
            findViewById<EditText>(R.id.etDob).setText(sdf.format(myCalendar.getTime()))
        }

        // The picker opens on the date in myCalendar: the stored birth date, the last date picked,
        // or the epoch when no birth date is stored.
        val mDatePicker = DatePickerDialog(
            this,
            date,
            myCalendar[Calendar.YEAR],
            myCalendar[Calendar.MONTH],
            myCalendar[Calendar.DAY_OF_MONTH]
        )

        // Setting the maximum to now keeps any future date from being picked.
        mDatePicker.datePicker.maxDate = System.currentTimeMillis()
        mDatePicker.show()
    }

    private fun launchImagePicker() {
        imagePicker.show()
    }

    private fun populateProfile() {
        // The profile is read from PrefsManager. If the profile or any one of its fields is null,
        // the matching view is left empty.
        val user: ProfileData? = PrefsManager.getInstance().get("user_data", ProfileData::class.java)
        findViewById<TextView>(R.id.tvEmail).setText(user?.email)
        findViewById<EditText>(R.id.etUsername).setText(user?.userName)
        findViewById<TextView>(R.id.etCountry)?.text =
            user?.country?.onLanguageChangeData?.countryName
        selectedCountry = user?.country
        // Shown circle-cropped, with ic_player_profile_icon as the placeholder while it loads.
        Glide.with(this).load(user?.image?.original)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.ic_player_profile_icon)
                    .circleCrop()
            )
            .into(findViewById(R.id.ivProfile))

        val myFormat = "dd - MM - yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)

        // Without a stored birth date the field stays empty, for the user to pick one.
        findViewById<EditText>(R.id.etDob).setText(user?.dateOfBirth?.let { sdf.format(it) })
        // With no stored birth date the calendar is set to 0 ms. The dob field is then empty, and
        // saving stays blocked until a date is picked, so that 0 is never sent.
        myCalendar.timeInMillis = user?.dateOfBirth ?: 0L
        // Only a verified account turns the button green with the "verified" text. The click
        // listener is still attached afterwards.
        if (user?.emailVerified == true) {
            findViewById<TextView>(R.id.tvSendEmail)?.setBackgroundResource(R.drawable.background_green_4dp)
            findViewById<TextView>(R.id.tvSendEmail)?.text = getString(R.string.verified)
        }

    }

    private fun setupListeners() {
        val dob = findViewById<EditText>(R.id.etDob)
        // With no key listener the field cannot be typed into, so its text changes only through
        // the picker.
        dob.keyListener = null

        // Gaining focus opens the picker too, for example when focus moves into the field from the
        // username.
        dob.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                openDatePicker()
            }
        }
        findViewById<ImageView>(R.id.ivProfile)?.setOnClickListener(this)
        findViewById<EditText>(R.id.etDob).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSendEmail)?.setOnClickListener(this)
        findViewById<TextView>(R.id.etCountry)?.setOnClickListener(this)
        findViewById<ShapeTextView>(R.id.tvDeleteAccount)?.setOnClickListener(this)
        // Saving uses its own lambda and does not go through onClick.
        findViewById<TextView>(R.id.tvUpdateProfile)?.setOnClickListener {
            validateAndUpdateProfile()
        }
    }

    /**
     * Validate the entered values and send the profile update
     */
    private fun validateAndUpdateProfile() {
        // Fields are checked in this order: username, birth date, country. The first empty one
        // gets a snackbar and the rest are not checked.
        var strUsername =
            findViewById<EditText>(R.id.etUsername).text.toString()
        var strDob = findViewById<EditText>(R.id.etDob).text.toString()
        // Only checked for being empty. The request sends selectedCountry's id, not this text.
        var strCountry = findViewById<TextView>(R.id.etCountry).text.toString()
        findViewById<EditText>(R.id.etUsername).clearFocus()
        if (strUsername.isEmpty()) {
            with(findViewById<EditText>(R.id.etUsername)) {
                requestFocus()
                AppUtils.hideKeyboard(this, this@EditProfileActivity)
                AppUtils.showSnackbar(this, getString(R.string.err_enter_username))
            }
        } else if (strDob.isEmpty()) {
            AppUtils.showSnackbar(findViewById<EditText>(R.id.etDob), getString(R.string.err_enter_dob))
        } else if (strCountry.isEmpty()) {
            AppUtils.showSnackbar(
                findViewById<TextView>(R.id.etCountry),
                getString(R.string.please_select_country)
            )
        } else {
            // Nothing is sent when AppUtils.isNetworkActiveWithMessage returns false.
            if (AppUtils.isNetworkActiveWithMessage(this)) {
                // Must be assigned before any request, because the upload observer adds the image
                // to this same object.
                updateProfile = UpdateProfile(
                    null,
                    null,
                    LanguagePrefs.getLanguage(),
                    strUsername,
                    dob = myCalendar.timeInMillis,
                    country = selectedCountry?.id,
                    null
                )
                if (selectedImage != null) {
                    // The file is sent as a multipart part named "image", carrying its own file
                    // name.
                    val requestFile =
                        (selectedImage as File).asRequestBody("multipart/form-data".toMediaType())
                    val profileImage =
                        MultipartBody.Part.createFormData(
                            "image",
                            (selectedImage as File).name,
                            requestFile
                        )
                    // The update waits for this upload to succeed in the image observer. If the
                    // upload fails, no update is sent.
                    viewModel.uploadProfileImage(profileImage)
                } else {
                    viewModelUpdateProfile.updateProfile(
                        updateProfile ?: UpdateProfile()
                    )
                }
            }
        }
    }

    /**
     * Initialize or setup image picker
     */
    private fun setupImagePicker() {
        imagePicker = ImagePickerHelper(this, getString(R.string.upload_img))
        imagePicker.setListener(this)
    }

    private fun showAlertDialog(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(getString(R.string.ok), null)
            .show()
    }

    /**
     * Handles clicks by view id. The save button is handled separately in setupListeners.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSendEmail -> {
                if (AppUtils.isNetworkActiveWithMessage(this)) {
                    viewModelUpdateProfile.resendVerifyEmail()
                }
            }
            // The picture tap first goes through the camera and storage permission check. The
            // picker opens only through onPermissionGranted.
            R.id.ivProfile -> requestCameraStoragePermission(this)
            R.id.ivBack -> {
                onBackPressed()
            }

            R.id.etDob -> {
                openDatePicker()
            }

            R.id.etCountry -> {
                val i = Intent(this, AddCountryActivity::class.java)
                i.putExtra("isFromSignup", true)
                // onActivityResult matches request code 121 to read the chosen country back.
                startActivityForResult(i, 121)
            }

            // The account is deleted only after "yes" is tapped and the network check passes. "No"
            // just closes the dialog.
            R.id.tvDeleteAccount ->
                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.are_you_sure_delete))
                    .setPositiveButton(getString(R.string.yes)) { _, _ ->
                        if (AppUtils.isNetworkActiveWithMessage(this))
                            viewModelUpdateProfile.deleteAccount()
                    }
                    .setNegativeButton(getString(R.string.no), null)
                    .show()

        }
    }

    private fun compressImage(path: String?) {
        // Compressed copies go into a fixed folder under the external storage root, which is
        // created if it is missing.
        val rootDir = File(Environment.getExternalStorageDirectory(), "/360Badminton")

        if (!rootDir.exists()) {
            rootDir.mkdirs()
        }
        var imageCompressTask = ImageCompressTask()
        imageCompressTask.setListener(this)
        if (path != null) {
            // If the path is null, nothing is compressed and selectedImage keeps its earlier
            // value.
            imageCompressTask.compressImage(path, rootDir.absolutePath, 1000)
        }
    }

    /**
     * Replaces any picture chosen earlier. This file is the one the next save uploads.
     */
    override fun onImageCompressed(imageFile: File) {
        selectedImage = imageFile
    }

    /**
     * The preview shows the picked file at once, while the upload later uses the compressed copy.
     */
    override fun onImagePicked(imageFile: File) {
        Glide.with(this)
            .load(imageFile)
            .apply(RequestOptions.circleCropTransform())
            .into(findViewById<ImageView>(R.id.ivProfile))
        compressImage(imageFile.absolutePath)
    }

    /**
     * Called by requestCameraStoragePermission or handlePermissionsResult once both permissions
     * are held.
     */
    fun onPermissionGranted() {
        launchImagePicker()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only code 121 with RESULT_OK is read as a country. Every other result, including a
        // cancelled 121, goes to imagePicker.
        if (requestCode == 121 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("data")) {
                // selectedCountry is replaced only when the "data" extra is present.
                selectedCountry = data.getParcelableExtra("data")
                findViewById<TextView>(R.id.etCountry)?.setText(
                    selectedCountry?.onLanguageChangeData?.countryName
                )
            }
        } else {
            Timber.d("Activity result $requestCode $resultCode" )
            imagePicker.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Set after super so the exit uses the back slide animations.
        overridePendingTransition(R.anim.slide_back_left, R.anim.slide_back_right)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // handlePermissionsResult calls back exactly one of onPermissionGranted,
        // onPermissionDenied or onPermissionNeverAskAgain.
        handlePermissionsResult(this, requestCode, grantResults)
    }

    /**
     * The request was refused, but the system may still ask again.
     */
    fun onPermissionDenied() {
        AppUtils.showToast(this, getString(R.string.camera_storage_permission_denied))
    }

    fun onPermissionNeverAskAgain() {
        AppUtils.handlePermissionNeverAskAgain(this)
    }
}
