/*
 * Fetches countries from the API in chunks of 500, using page as the skip value, and publishes
 * loading, success or error through results. Each success carries only the newly fetched chunk in
 * a PagingResult tagged with isFirstPage, so joining chunks together is left to the observer.
 * filteredCountries holds a case-insensitive name match over the data currently in results.
 * Callers should check canLoadMore before asking for another chunk.
 */
package com.zentevik.ui.loginsignup.addcountry

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.ApiClient
import com.zentevik.network.model.ApiResponse
import com.zentevik.network.model.PagingResult
import com.zentevik.network.model.Resource
import com.zentevik.network.model.country.DataItem
import com.zentevik.network.model.failureAppError
import com.zentevik.network.model.getAppError
import com.zentevik.utils.LanguagePrefs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import java.util.Locale

class CountryListViewModel : ViewModel() {

    /**
     * This holds only the latest request's state, so each call replaces what an earlier one
     * published.
     */
    val results by lazy { MutableLiveData<Resource<PagingResult<List<DataItem>>>>() }

    val filteredCountries by lazy { MutableLiveData<List<DataItem>>() }

    private var page = 0

    /**
     * It is set before the request and cleared in both callbacks, so canLoadMore refuses
     * overlapping requests.
     */
    private var loading = false

    private var lastPageReached = false

    /**
     * With isFirstPage true, page is reset to 0 before the call and, on success, lastPageReached is
     * cleared and page set to 1.
     */
    fun loadCountries(
        isFirstPage: Boolean
    ) {
        loading = true
        results.value = Resource.loading()
        if (isFirstPage) {
            page = 0
        }
        ApiClient.apiService.getCountries(
            languageCode = LanguagePrefs.getLanguage(),
            skip = page,
            limit = 500
        ).enqueue(object : Callback<ApiResponse<List<DataItem>>> {
            override fun onFailure(call: Call<ApiResponse<List<DataItem>>>, t: Throwable) {
                loading = false
                results.value = Resource.error(error = failureAppError())
            }

            override fun onResponse(
                call: Call<ApiResponse<List<DataItem>>>,
                response: Response<ApiResponse<List<DataItem>>>
            ) {
                if (response.isSuccessful) {
                    if (isFirstPage) {
                        lastPageReached = false
                        page = 1
                    }
                    val apiResponse = response.body()
                    val countries = apiResponse?.data ?: emptyList()
                    // For example, 120 countries ends paging, and exactly 500 moves page forward
                    // by 500. A null body counts as empty and also ends paging.
                    if (countries.size < 500) {
                        Timber.d("Last group is received")
                        lastPageReached = true
                    } else {
                        Timber.d("Next page for topic groups is available")
                        page += 500
                    }
                    results.value = Resource.success(data = PagingResult(isFirstPage, countries))
                } else {
                    // An unsuccessful HTTP response leaves page and lastPageReached unchanged.
                    results.value = Resource.error(error = getAppError(response))
                }
                loading = false
            }
        })
    }

    fun filterCountries(query: String) {
        // When results holds no data the filtered list is empty. An empty query matches every
        // item, and a missing name becomes "" so it matches only an empty query.
        val filteredList = results.value?.data?.result?.filter {
            val countryName = it.onLanguageChangeData?.countryName?.lowercase(Locale.getDefault()) ?: ""
            countryName.contains(query.lowercase(Locale.getDefault()))
        } ?: emptyList()
        filteredCountries.value = filteredList
    }

    fun canLoadMore() = !loading && !lastPageReached

}
