/*
 * Loads the current user's profile for the saved language and publishes it through
 * profileLiveData, first as loading and then as success or error. Observers therefore see loading
 * at the start of each call. On a successful response the profile is also cached under user_data
 * unless the guest flag is set; comment rows read that key for the user's id.
 */
package com.zentevik.ui.dashboard.following

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.api.ApiClient
import com.zentevik.network.model.ApiResponse
import com.zentevik.network.model.Resource
import com.zentevik.network.model.failureAppError
import com.zentevik.network.model.getAppError
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.utils.LanguagePrefs
import com.zentevik.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileViewModel : ViewModel() {
    /**
     * Created on first access, so observers and loadProfile share one instance.
     */
    val profileLiveData: MutableLiveData<Resource<ProfileData>> by lazy {
        MutableLiveData<Resource<ProfileData>>()
    }

    fun loadProfile() {
        // setValue is also used in the Retrofit callbacks, which Retrofit delivers on the Android
        // main thread.
        profileLiveData.setValue(Resource.loading())
        ApiClient.api.getProfile(LanguagePrefs.getLanguage()).enqueue(object :
            Callback<ApiResponse<ProfileData>> {
            override fun onFailure(
                call: Call<ApiResponse<ProfileData>>,
                throwable: Throwable
            ) {
                // Any transport failure maps to the generic failureAppError.
                profileLiveData.setValue(Resource.error(failureAppError()))
            }

            override fun onResponse(
                call: Call<ApiResponse<ProfileData>>,
                response: Response<ApiResponse<ProfileData>>
            ) {
                // A successful HTTP status counts as success even if the body or its data is null;
                // that value is passed on as it is.
                if (response.isSuccessful) {
                    // Guests skip the cache, so a profile fetched in guest mode never overwrites
                    // user_data.
                    if(!PrefsManager.getInstance().getBoolean("is_guest_login",false)){
                        PrefsManager.getInstance().save("user_data",response.body()?.data)
                    }
                    profileLiveData.setValue(Resource.success(response.body()?.data))
                } else {
                    profileLiveData.setValue(Resource.error(response.getAppError()))
                }
            }
        })
    }
}
