package com.zentevik.ui.dashboard.report

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.zentevik.network.model.ApiResponse
import com.zentevik.network.model.failureAppError
import com.zentevik.network.model.getAppError
import com.zentevik.network.model.Resource
import com.zentevik.network.model.comment.ResponseComment

import app.api.ApiClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentReportViewModel : ViewModel() {

    /**
     * Observers receive loading first, then exactly one success or error for each report call.
     */
    val reportResult: MutableLiveData<Resource<ResponseComment>>
            by lazy { MutableLiveData<Resource<ResponseComment>>() }

    /**
     * Reports a comment with reason
     * @param commentId id of comment to report
     * @param reason reason to report comment
     * */
    fun reportComment(commentId: String, reason: String) {
        // Loading is set before the request is queued, so it shows until one of the callbacks
        // below replaces it.
        this.reportResult.setValue(Resource.loading())
        ApiClient.getApiService().reportComment(commentId, reason)
            .enqueue(object : Callback<ApiResponse<ResponseComment>> {
                // Reached only when no HTTP response arrived at all; server error codes go to
                // onResponse.
                override fun onFailure(call: Call<ApiResponse<ResponseComment>>, t: Throwable) {
                    this@CommentReportViewModel.reportResult
                        .setValue(Resource.error(failureAppError()))
                }

                override fun onResponse(
                    call: Call<ApiResponse<ResponseComment>>,
                    response: Response<ApiResponse<ResponseComment>>
                ) {
                    // Only 2xx codes count; the body is never read, so success carries no data.
                    if (response.isSuccessful) {
                        this@CommentReportViewModel.reportResult
                            .setValue(Resource.success())
                    } else {
                        this@CommentReportViewModel.reportResult
                            .setValue(Resource.error(response.getAppError()))
                    }
                }
            })
    }

}
