/*
 * Loads ranking criteria and offset-paged ranking lists from the API and publishes each as a
 * Resource on its own LiveData: first a loading state, then success or error. The page load keeps
 * pageOffset and isLastPage between calls. A caller decides whether to fetch the next page by
 * checking canLoadMore, which reads those flags together with the shared isLoading flag. A fresh
 * request restarts from offset 0. Both loads post through setValue, so they and their Retrofit
 * callbacks must run on the main thread.
 */
package com.zentevik.ui.dashboard.rankingtabs

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.ApiClient
import com.zentevik.network.model.ApiResponse
import com.zentevik.network.model.PagingResult
import com.zentevik.network.model.Resource
import com.zentevik.network.model.failureAppError
import com.zentevik.network.model.getAppError
import com.zentevik.network.model.ranking.DataRanking
import com.zentevik.network.model.ranking.Ranking
import com.zentevik.network.model.ranking.ResponseRanking
import com.zentevik.utils.LanguagePrefs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class RankingViewModel : ViewModel() {

    /**
     * Created on first access by lazy, so observers and loads share the same instance.
     */
    val rankingCriteria: MutableLiveData<Resource<ResponseRanking>> by lazy {
        MutableLiveData<Resource<ResponseRanking>>()
    }

    val rankingPages: MutableLiveData<Resource<PagingResult<List<Ranking>>>> by lazy {
        MutableLiveData<Resource<PagingResult<List<Ranking>>>>()
    }

    /**
     * One flag is shared by both loads, so canLoadMore is also false while the criteria are
     * loading.
     */
    private var isLoading = false
    private var isLastPage = false
    /**
     * Offset of the next page to request, advanced in steps of 20, the page size passed to
     * getRanking.
     */
    private var pageOffset = 0

    fun loadRankingCriteria() {
        isLoading = true
        rankingCriteria.setValue(Resource.loading())

        ApiClient.apiService.getRankingCriteria(LanguagePrefs.getLanguage())
            .enqueue(object : Callback<ApiResponse<ResponseRanking>> {
                override fun onResponse(
                    call: Call<ApiResponse<ResponseRanking>>,
                    response: Response<ApiResponse<ResponseRanking>>
                ) {
                    // Cleared before the result goes out: its observer may start a page load,
                    // which sets the flag again for as long as that page is pending.
                    isLoading = false
                    if (response.isSuccessful) {
                        rankingCriteria.setValue(Resource.success(response.body()?.data))
                    } else {
                        rankingCriteria.setValue(Resource.error(response.getAppError()))
                    }
                }

                override fun onFailure(
                    call: Call<ApiResponse<ResponseRanking>>,
                    t: Throwable
                ) {
                    isLoading = false
                    rankingCriteria.setValue(Resource.error(failureAppError()))
                }
            })
    }

    fun loadRankingPage(isFreshRequest: Boolean, rankingType: String?, category: String?) {
        isLoading = true
        rankingPages.setValue(Resource.loading())

        if (isFreshRequest) {
            pageOffset = 0
        }

        // A null type or category is sent as an empty string.
        ApiClient.apiService.getRanking(LanguagePrefs.getLanguage(), pageOffset, 20, rankingType ?: "", category ?: "")
            .enqueue(object : Callback<ApiResponse<DataRanking>> {
                override fun onResponse(
                    call: Call<ApiResponse<DataRanking>>,
                    response: Response<ApiResponse<DataRanking>>
                ) {
                    if (response.isSuccessful) {
                        // Reset again on success so a fresh request clears a last-page flag left
                        // by an earlier list, and so the increment below counts from the first
                        // page even if the offset moved while this call was pending.
                        if (isFreshRequest) {
                            isLastPage = false
                            pageOffset = 0
                        }

                        // A short or missing list ends paging. Starting from offset 0, a full page
                        // of 20 moves the offset to 20; a following page of 7 sets isLastPage and
                        // leaves the offset at 20.
                        if ((response.body()?.data?.ranking?.size ?: 0) < 20) {
                            Timber.d("Last group is received")
                            isLastPage = true
                        } else {
                            Timber.d("Next page for topic groups is available")
                            pageOffset += 20
                        }

                        rankingPages.setValue(
                            Resource.success(
                                PagingResult(isFreshRequest, response.body()?.data?.ranking)
                            )
                        )
                    } else {
                        // On error the offset and last-page flag stay unchanged, so the next call
                        // requests the same page again.
                        rankingPages.setValue(Resource.error(response.getAppError()))
                    }
                    // Cleared only after the result is posted, so observers of rankingPages still
                    // see canLoadMore return false while they handle it.
                    isLoading = false
                }

                override fun onFailure(
                    call: Call<ApiResponse<DataRanking>>,
                    t: Throwable
                ) {
                    isLoading = false
                    rankingPages.setValue(Resource.error(failureAppError()))
                }
            })
    }

    fun canLoadMore(): Boolean {
        return !isLoading && !isLastPage
    }
}
