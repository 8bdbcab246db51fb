/*
 * Runs the account network calls for the login and sign-up screens and publishes each call's
 * progress as a Resource in its own LiveData. Each action first posts loading, then enqueues a
 * Retrofit call. The callback posts success, or an error built by failureAppError on transport
 * failure or by getAppError on a non-2xx response. Login and sign-up also save the returned id,
 * language code and access token through PrefsManager. Every successful call except the image
 * upload rewrites the is_guest_login flag. A screen should observe a getter's LiveData before
 * calling the matching action.
 */
package com.zentevik.ui.loginsignup.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.ApiClient
import com.zentevik.network.model.ApiResponse
import com.zentevik.network.model.Image
import com.zentevik.network.model.Resource
import com.zentevik.network.model.failureAppError
import com.zentevik.network.model.following.ResponseLogout
import com.zentevik.network.model.getAppError
import com.zentevik.network.model.login.LoginRequest
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.utils.LanguagePrefs
import com.zentevik.utils.PrefsManager
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginViewModel : ViewModel() {

    /**
     * Each state is created on first access and the getters always return that same instance, so
     * early observers see later updates; the exposed type is mutable, so callers can also set
     * values.
     */
    private val loginProfileState by lazy { MutableLiveData<Resource<ProfileData>>() }
    private val signUpProfileState by lazy { MutableLiveData<Resource<ProfileData>>() }
    private val deviceLogoutState by lazy { MutableLiveData<Resource<ResponseLogout>>() }
    private val forgotPasswordState by lazy { MutableLiveData<Resource<ResponseLogout>>() }
    private val imageState by lazy { MutableLiveData<Resource<Image>>() }


    fun getForgotPasswordLiveData(): MutableLiveData<Resource<ResponseLogout>> {
        return forgotPasswordState
    }

    fun getImageLiveData(): MutableLiveData<Resource<Image>> {
        return imageState
    }

    fun getLoginProfileLiveData(): MutableLiveData<Resource<ProfileData>> {
        return loginProfileState
    }

    fun getDeviceLogoutLiveData(): MutableLiveData<Resource<ResponseLogout>> {
        return deviceLogoutState
    }

    fun getSignUpProfileLiveData(): MutableLiveData<Resource<ProfileData>> {
        return signUpProfileState
    }

    fun forgotPassword(email: String) {

        // Loading is set synchronously on the caller's thread, so this must run on the main
        // thread; Retrofit on Android delivers callbacks on the main thread, which is why they can
        // assign value directly too.
        forgotPasswordState.value = Resource.loading()

        ApiClient.apiService.forgotPassword(
            LanguagePrefs.getLanguage(),
            email
        ).enqueue(object : Callback<ResponseLogout> {

            override fun onFailure(call: Call<ResponseLogout>, t: Throwable) {
                forgotPasswordState.value = Resource.error(failureAppError())
            }

            override fun onResponse(
                call: Call<ResponseLogout>,
                response: Response<ResponseLogout>
            ) {
                if (response.isSuccessful) {
                    // A successful reset request marks the session as guest, the same as device
                    // logout below.
                    PrefsManager.prefs().putBoolean("is_guest_login", true)
                    forgotPasswordState.value = Resource.success()
                } else {
                    forgotPasswordState.value = Resource.error(response.getAppError())
                }
            }

        })

    }

    fun login(request: LoginRequest) {

        loginProfileState.value = Resource.loading()

        ApiClient.apiService.login(request)
            .enqueue(object : Callback<ApiResponse<ProfileData>> {
            override fun onFailure(
                call: Call<ApiResponse<ProfileData>>,
                t: Throwable
            ) {
                loginProfileState.value = Resource.error(failureAppError())
            }

            override fun onResponse(
                call: Call<ApiResponse<ProfileData>>,
                response: Response<ApiResponse<ProfileData>>
            ) {
                if (response.isSuccessful) {

                    // data is null when the body or its data is missing; success is still posted
                    // with that null, so observers must handle it.
                    val body = response.body()?.data

                    body?.let {
                        // Credentials are saved only when a non-blank token came back; a null or
                        // blank token leaves any previously saved user_data and access_token in
                        // place.
                        if (!body.acessToken.isNullOrBlank()) {
                            // Only id and languageCode are copied into a fresh object, so the
                            // saved user_data holds no other field of the response.
                            val profileData = ProfileData()
                            profileData.id = body.id
                            profileData.languageCode = body.languageCode
                            PrefsManager.prefs().putObject("user_data", profileData)

                            // Every double-quote character is removed, so a token returned wrapped
                            // in quote marks is saved without them.
                            PrefsManager.prefs().putString("access_token", body.acessToken.replace("\"",""))
                        }
                    }

                    // Set whether or not a token was saved, so even a success without data takes
                    // the app out of guest mode.
                    PrefsManager.prefs().putBoolean("is_guest_login", false)
                    loginProfileState.value = Resource.success(body)
                } else {
                    loginProfileState.value =
                        Resource.error(response.getAppError())
                }
            }
        })
    }


    /**
     * Reports through its own state, separate from forgotPassword, though both set the guest flag
     * on success.
     */
    fun unregisterDevice(deviceToken: String) {

        deviceLogoutState.value = Resource.loading()

        // Argument order here is token then language, the reverse of forgotPassword's language
        // then email.
        ApiClient.apiService.logout(
            deviceToken,
            LanguagePrefs.getLanguage()

        ).enqueue(object : Callback<ResponseLogout> {

            override fun onFailure(call: Call<ResponseLogout>, t: Throwable) {
               deviceLogoutState.value = Resource.error(failureAppError())
            }

            override fun onResponse(
                call: Call<ResponseLogout>,
                response: Response<ResponseLogout>
            ) {
                if (response.isSuccessful) {
                    PrefsManager.prefs().putBoolean("is_guest_login", true)
                    deviceLogoutState.value = Resource.success()
                } else {
                    deviceLogoutState.value =
                        Resource.error(response.getAppError())
                }
            }

        })

    }

    fun signUp(request: LoginRequest?) {

        signUpProfileState.value = Resource.loading()

        // A null request throws NullPointerException here, after loading was already posted, so
        // the state stays at loading.
        ApiClient.apiService.signUp(request!!)
            .enqueue(object : Callback<ApiResponse<ProfileData>> {

                override fun onFailure(call: Call<ApiResponse<ProfileData>>, t: Throwable) {
                    signUpProfileState.value = Resource.error(failureAppError())
                }

                override fun onResponse(
                    call: Call<ApiResponse<ProfileData>>,
                    response: Response<ApiResponse<ProfileData>>
                ) {
                    if (response.isSuccessful) {

                        // Mirrors login's success path step for step; any change to how
                        // credentials are saved has to be made in both places.
                        val body = response.body()?.data
                        body?.let {
                            if (!body.acessToken.isNullOrBlank()) {
                                val profileData = ProfileData()
                                profileData.id = body.id
                                profileData.languageCode = body.languageCode
                                PrefsManager.prefs().putObject("user_data", profileData)

                                PrefsManager.prefs().putString("access_token", body.acessToken.replace("\"",""))
                            }
                        }

                        PrefsManager.prefs().putBoolean("is_guest_login", false)
                        signUpProfileState.value = Resource.success(body)
                    } else {
                        signUpProfileState.value =
                            Resource.error(response.getAppError())
                    }
                }

            })

    }

    fun uploadProfileImage(part: MultipartBody.Part?) {

        imageState.value = Resource.loading()

        ApiClient.apiService.uploadProfileImage(
            part!!
        ).enqueue(object : Callback<ApiResponse<Image>> {

            override fun onFailure(call: Call<ApiResponse<Image>>, t: Throwable) {
                imageState.value = Resource.error(failureAppError())
            }

            override fun onResponse(
                call: Call<ApiResponse<Image>>,
                response: Response<ApiResponse<Image>>
            ) {
                if (response.isSuccessful) {
                    // Unlike login, no preferences are touched; the image data, possibly null, is
                    // passed straight to observers.
                    imageState.value = Resource.success(response.body()?.data)
                } else {
                    imageState.value = Resource.error(response.getAppError())
                }
            }

        })

    }

}
