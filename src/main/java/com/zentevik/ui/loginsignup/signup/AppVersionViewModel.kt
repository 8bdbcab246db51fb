/*
 * Sends the device type and current version to the app-version endpoint and publishes loading,
 * then the answer's data or an error, through one LiveData. Screens observe it through
 * getAppVersionLiveData and start the request with checkAppVersion.
 */
package com.zentevik.ui.loginsignup.signup

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.ApiClient
import com.zentevik.network.model.ApiResponse
import com.zentevik.network.model.Resource
import com.zentevik.network.model.failureAppError
import com.zentevik.network.model.getAppError
import com.zentevik.network.model.guestlogin.ResponseGuestLogin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Unlike login, this writes no preferences and only posts the result.
 */
class AppVersionViewModel : ViewModel() {

    /**
     * Built on first access, by either the getter or checkAppVersion.
     */
    private val appVersionState by lazy { MutableLiveData<Resource<ResponseGuestLogin>>() }

    /**
     * Returns the mutable LiveData itself, so a caller can also set its value.
     */
    fun getAppVersionLiveData(): MutableLiveData<Resource<ResponseGuestLogin>> {
        return appVersionState
    }

    fun checkAppVersion(deviceType: String,currentVersion:String) {

        // Loading is published synchronously before the request is queued, so observers see it
        // before any answer.
        appVersionState.value = Resource.loading()

        ApiClient.apiService.getAppVersion(deviceType,currentVersion)
            .enqueue(object : Callback<ApiResponse<ResponseGuestLogin>> {

                override fun onFailure(
                    call: Call<ApiResponse<ResponseGuestLogin>>,
                    e: Throwable
                ) {
                    // Every transport failure maps to the same generic app error, and the
                    // throwable is not passed on.
                    appVersionState.value = Resource.error(failureAppError())
                }

                override fun onResponse(
                    call: Call<ApiResponse<ResponseGuestLogin>>,
                    response: Response<ApiResponse<ResponseGuestLogin>>
                ) {
                    if (response.isSuccessful) {
                        // data can be null on a 2xx response, and success is still posted with it.
                        appVersionState.value = Resource.success(response.body()?.data)
                    } else {
                        // A non-2xx answer becomes ApiUnauthorized for a 401 and ApiError carrying
                        // the code otherwise.
                        appVersionState.value = Resource.error(response.getAppError())
                    }
                }

            })
    }


}
