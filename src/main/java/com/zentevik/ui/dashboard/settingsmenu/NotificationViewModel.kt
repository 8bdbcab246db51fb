/*
 * Sends updated notification settings to the server and publishes the outcome as a Resource in one
 * LiveData. updateNotification first sets LOADING, then enqueues the Retrofit call. The callback
 * replaces the value with SUCCESS carrying the body's data, or with ERROR. On Android, Retrofit
 * runs these callbacks on the main thread, which is why they can assign value directly.
 */
package com.zentevik.ui.dashboard.settingsmenu

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.ApiClient
import com.zentevik.network.model.ApiResponse
import com.zentevik.network.model.Resource
import com.zentevik.network.model.failureAppError
import com.zentevik.network.model.getAppError
import com.zentevik.network.model.profile.NotificationData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationViewModel : ViewModel() {

    private val notifications =
        MutableLiveData<Resource<NotificationData>>()

    /**
     * Hands out the mutable instance itself, so observers could also write to it.
     */
    fun getNotifications():
            MutableLiveData<Resource<NotificationData>> =
        notifications

    fun updateNotification(
        body: NotificationData
    ) {
        // Assigning value must happen on the main thread, so updateNotification must be called
        // from there.
        notifications.value =
            Resource.loading()

        ApiClient
            .apiService
            .updateNotificationSettings(body)
            .enqueue(
                object :
                    Callback<ApiResponse<NotificationData>> {

                    override fun onFailure(
                        call: Call<ApiResponse<NotificationData>>,
                        t: Throwable
                    ) {

                        // Covers network errors and failed request or response handling; the
                        // Throwable is discarded in favour of a generic app error.
                        notifications.value =
                            Resource.error(
                                failureAppError()
                            )
                    }

                    override fun onResponse(
                        call: Call<ApiResponse<NotificationData>>,
                        response: Response<ApiResponse<NotificationData>>
                    ) {

                        if (response.isSuccessful) {

                            // A 2xx status with an empty body still counts as SUCCESS, with null
                            // data.
                            notifications.value =
                                Resource.success(
                                    response.body()?.data
                                )

                        } else {

                            // Non-2xx responses are turned into an error built from the response.
                            notifications.value =
                                Resource.error(
                                    response.getAppError()
                                )
                        }
                    }
                }
            )
    }
}
