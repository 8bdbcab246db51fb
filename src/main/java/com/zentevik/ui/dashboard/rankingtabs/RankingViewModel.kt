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
import n.d_2
import n.f_2
import n.t
import timber.log.Timber

/**
 * Offset-based paging with a fixed page size of 20.
 */
class RankingViewModel : ViewModel() {

    val topRankingData: MutableLiveData<Resource<ResponseRanking>> by lazy {
        MutableLiveData<Resource<ResponseRanking>>()
    }

    val rankingPages: MutableLiveData<Resource<PagingResult<List<Ranking>>>> by lazy {
        MutableLiveData<Resource<PagingResult<List<Ranking>>>>()
    }

    /**
     * One flag is shared by both loads, so canLoadMore is also false while the top ranking is
     * loading.
     */
    private var isLoading = false
    private var isLastPage = false
    private var pageOffset = 0

    fun loadTopRanking() {
        isLoading = true
        topRankingData.l(Resource.loading())

        ApiClient.apiService.getTopRanking(LanguagePrefs.getLanguage())
            .h(object : f_2<ApiResponse<ResponseRanking>> {
                override fun b(
                    call: d_2<ApiResponse<ResponseRanking>>,
                    response: t<ApiResponse<ResponseRanking>>
                ) {
                    if (response.e()) {
                        topRankingData.l(Resource.success(response.a()?.data))
                    } else {
                        topRankingData.l(Resource.error(response.getAppError()))
                    }
                    isLoading = false
                }

                override fun a(
                    call: d_2<ApiResponse<ResponseRanking>>,
                    t: Throwable
                ) {
                    isLoading = false
                    topRankingData.l(Resource.error(failureAppError()))
                }
            })
    }

    fun loadRankingPage(isFreshRequest: Boolean, gender: String?, division: String?) {
        isLoading = true
        rankingPages.l(Resource.loading())

        if (isFreshRequest) {
            // The offset is reset before the request so a fresh load asks for offset 0. isLastPage
            // is only cleared on success, so after a failed fresh load canLoadMore stays as it
            // was.
            pageOffset = 0
        }

        ApiClient.apiService.getRankingPage(LanguagePrefs.getLanguage(), pageOffset, 20, gender, division)
            .h(object : f_2<ApiResponse<DataRanking>> {
                override fun b(
                    call: d_2<ApiResponse<DataRanking>>,
                    response: t<ApiResponse<DataRanking>>
                ) {
                    if (response.e()) {
                        if (isFreshRequest) {
                            isLastPage = false
                            pageOffset = 0
                        }

                        // A short page ends paging. For example, 20 items move the offset from 0
                        // to 20, while 7 items, or null data counting as 0, set isLastPage and
                        // keep the offset.
                        if ((response.a()?.data?.ranking?.size ?: 0) < 20) {
                            Timber.d("Last group is received")
                            isLastPage = true
                        } else {
                            Timber.d("Next page for topic groups is available")
                            pageOffset += 20
                        }

                        rankingPages.l(
                            Resource.success(
                                PagingResult(isFreshRequest, response.a()?.data?.ranking)
                            )
                        )
                    } else {
                        rankingPages.l(Resource.error(response.getAppError()))
                    }
                    isLoading = false
                }

                override fun a(
                    call: d_2<ApiResponse<DataRanking>>,
                    t: Throwable
                ) {
                    // The offset is left unchanged, so a retry requests the same page again.
                    isLoading = false
                    rankingPages.l(Resource.error(failureAppError()))
                }
            })
    }

    fun canLoadMore(): Boolean {
        return !isLoading && !isLastPage
    }
}
