/*
 * Loads draw data for the ranking screens through the shared API service and publishes each result
 * as a Resource on one of three LiveData fields: a paged draws list, one draw's fixture detail and
 * the list of selectable years. Each load first posts loading, then success or error from the
 * Retrofit callback. Only the draws list keeps state between calls: offset, loading and
 * lastPageReached together decide whether another page may be requested and from which position.
 * Every request sends the current language from LanguagePrefs.
 */
package com.zentevik.ui.dashboard.ranking.draws

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.ApiClient
import com.zentevik.network.model.ApiResponse
import com.zentevik.network.model.PagingResult
import com.zentevik.network.model.Resource
import com.zentevik.network.model.draws.DrawsData
import com.zentevik.network.model.draws.DrawsItem
import com.zentevik.network.model.drawsFixture.DataDraws
import com.zentevik.network.model.failureAppError
import com.zentevik.network.model.getAppError
import com.zentevik.utils.LanguagePrefs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class DrawsViewModel : ViewModel() {

    /**
     * Position of the next page to request; moves in steps of 20 and goes back to 0 on refresh.
     */
    private var offset = 0
    /**
     * True while a draws request is outstanding; cleared in both onResponse and onFailure, so a
     * failed request does not block later pages.
     */
    private var loading = false
    /**
     * Set once a page shorter than 20 items arrives; only a successful refresh response clears it.
     */
    private var lastPageReached = false

    /**
     * Carries a PagingResult whose isRefresh flag lets the observer tell a fresh first page from a
     * further page.
     */
    val drawsLiveData by lazy {
        MutableLiveData<Resource<PagingResult<List<DrawsItem>>>>()
    }

    /**
     * Pages hold 20 items. offset moves forward only when a full page arrives, and a refresh
     * restarts from 0 before the request is built. A next page is asked for only once the last
     * one has come, and not after the last page.
     */
    fun loadDraws(isRefresh: Boolean, completed: Int, year: String, timeOffset: Int) {
        // A refresh skips this guard, so it is sent even while a page request is in flight or
        // after the last page was reached.
        if (!isRefresh && (loading || lastPageReached)) return
        loading = true
        // LiveData.value must be set on the main thread; Retrofit delivers enqueue callbacks there
        // on Android, so the callbacks below set it directly too.
        drawsLiveData.value = Resource.loading()
        if (isRefresh) {
            offset = 0
        }
        ApiClient.getApiService().getDraws(LanguagePrefs.getLanguage(), offset, 20, completed, year, timeOffset)
            .enqueue(object : Callback<ApiResponse<DrawsData>> {
                override fun onResponse(
                    call: Call<ApiResponse<DrawsData>>,
                    response: Response<ApiResponse<DrawsData>>
                ) {
                    if (response.isSuccessful) {
                        // The refresh request was sent with offset 0, so paging state restarts
                        // here before the page size is counted.
                        if (isRefresh) {
                            lastPageReached = false
                            offset = 0
                        }
                        // A missing body, data or draws list counts as 0 items and so marks the
                        // last page. Example: at offset 40, if 20 items arrive the offset becomes
                        // 60; if 7 arrive, lastPageReached turns true and the offset stays 40.
                        val size = response.body()?.data?.draws?.size ?: 0
                        if (size < 20) {
                            Timber.d("Last group is received")
                            lastPageReached = true
                        } else {
                            Timber.d("Next page for topic groups is available")
                            offset += 20
                        }

                        // data is passed on as received and may be null when the body carries no
                        // draws list.
                        val result = PagingResult<List<DrawsItem>>(
                            isRefresh = isRefresh,
                            data = response.body()?.data?.draws
                        )
                        drawsLiveData.value = Resource.success(result)
                    } else {
                        // An HTTP error leaves offset and lastPageReached unchanged, so the next
                        // call asks for the same page again.
                        drawsLiveData.value = Resource.error(getAppError(response))
                    }
                    loading = false
                }

                // A network or conversion failure does not touch the paging state, so a retry
                // requests the same offset.
                override fun onFailure(call: Call<ApiResponse<DrawsData>>, t: Throwable) {
                    loading = false
                    drawsLiveData.value = Resource.error(failureAppError())
                }

            })
    }

    val drawDetailLiveData by lazy {
        MutableLiveData<Resource<DataDraws?>>()
    }

    /**
     * Fetches the fixture for one draw id; there is no guard, so overlapping calls each post their
     * own result and the last response to arrive wins.
     */
    fun loadDrawDetail(drawsId: String) {
        drawDetailLiveData.value = Resource.loading()
        ApiClient.getApiService().getDrawsFixture(LanguagePrefs.getLanguage(), drawsId)
            .enqueue(object : Callback<ApiResponse<DataDraws>> {
                override fun onResponse(
                    call: Call<ApiResponse<DataDraws>>,
                    response: Response<ApiResponse<DataDraws>>
                ) {
                    // A successful response with no body or data still posts success, carrying
                    // null.
                    if (response.isSuccessful) {
                        val data = response.body()?.data
                        drawDetailLiveData.value = Resource.success(data)
                    } else {
                        drawDetailLiveData.value = Resource.error(getAppError(response))
                    }
                }

                override fun onFailure(call: Call<ApiResponse<DataDraws>>, t: Throwable) {
                    drawDetailLiveData.value = Resource.error(failureAppError())
                }

            })
    }

    val drawYearsLiveData by lazy {
        MutableLiveData<Resource<ArrayList<String>?>>()
    }

    /**
     * Year strings for the filter; as with the detail load, a success may carry a null list.
     */
    fun loadDrawYears() {
        drawYearsLiveData.value = Resource.loading()
        ApiClient.getApiService().getYears(LanguagePrefs.getLanguage())
            .enqueue(object : Callback<ApiResponse<ArrayList<String>>> {
                override fun onResponse(
                    call: Call<ApiResponse<ArrayList<String>>>,
                    response: Response<ApiResponse<ArrayList<String>>>
                ) {
                    if (response.isSuccessful) {
                        val data = response.body()?.data
                        drawYearsLiveData.value = Resource.success(data)
                    } else {
                        drawYearsLiveData.value = Resource.error(getAppError(response))
                    }
                }

                override fun onFailure(call: Call<ApiResponse<ArrayList<String>>>, t: Throwable) {
                    drawYearsLiveData.value = Resource.error(failureAppError())
                }

            })
    }

}
