/*
 * Runs every contest request through one callback factory. Each request first sets its LiveData to
 * loading, then to success with the envelope's data or to an error. Each LiveData is created on
 * first access. contestItem is shared by three requests, so it holds whichever answer arrived
 * last.
 */
package com.zentevik.ui.dashboard.contests

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.ApiClient
import com.zentevik.network.model.ApiResponse
import com.zentevik.network.model.Resource
import com.zentevik.network.model.contests.ContestItem
import com.zentevik.network.model.contests.LanguageRequest
import com.zentevik.network.model.contests.ResponseContest
import com.zentevik.network.model.contests.SaveContestRequest
import com.zentevik.network.model.contests.scores.DataScores
import com.zentevik.network.model.failureAppError
import com.zentevik.network.model.getAppError
import com.zentevik.utils.LanguagePrefs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves the contest screens (home, play, prizes and rules, scores, copyright page). Each request
 * publishes loading first, then success or error, through the LiveData its screen observes.
 */
class ContestViewModel : ViewModel() {

    /** The current contest, from getContest. */
    val contests: MutableLiveData<Resource<ResponseContest>> by lazy {
        // Created on first access of contests, whether by an observing screen or by fetchContests.
        MutableLiveData<Resource<ResponseContest>>()
    }

    /** The points request sent after a rewarded video. */
    val points: MutableLiveData<Resource<ResponseContest>> by lazy {
        MutableLiveData<Resource<ResponseContest>>()
    }

    /** canWatchVideo, the rules or the copyright page, whichever this screen asked for. */
    val contestItem: MutableLiveData<Resource<ContestItem>> by lazy {
        MutableLiveData<Resource<ContestItem>>()
    }

    /** A page of prizes. */
    val prizes: MutableLiveData<Resource<ResponseContest>> by lazy {
        MutableLiveData<Resource<ResponseContest>>()
    }

    /** The answers submitted from the play screen. */
    val saveResult: MutableLiveData<Resource<ResponseContest>> by lazy {
        MutableLiveData<Resource<ResponseContest>>()
    }

    /** A page of the monthly or yearly leaderboard. */
    val scores: MutableLiveData<Resource<DataScores>> by lazy {
        MutableLiveData<Resource<DataScores>>()
    }

    fun fetchContests() {
        contests.value = Resource.loading()
        // The language is read when the call is made, so a language change applies from the next
        // request on.
        ApiClient.apiService.getContest(LanguagePrefs.getLanguage()).enqueue(callbackFor(contests))
    }

    fun requestPoints(request: LanguageRequest) {
        points.value = Resource.loading()
        ApiClient.apiService.getPoints(request).enqueue(callbackFor(points))
    }

    /**
     * Asks whether another rewarded video may be watched for points.
     */
    fun fetchCanWatchVideo() {
        contestItem.value = Resource.loading()
        // Shares contestItem with fetchRules and fetchCopyrights; a screen that calls two of them
        // sees both answers in turn on the same LiveData.
        ApiClient.apiService.canWatchVideo(LanguagePrefs.getLanguage()).enqueue(callbackFor(contestItem))
    }

    fun saveContest(request: SaveContestRequest) {
        saveResult.value = Resource.loading()
        // Each call enqueues a new request, and saveResult ends with whichever answer arrives
        // last.
        ApiClient.apiService.submitContestAnswers(request).enqueue(callbackFor(saveResult))
    }

    /**
     * The contest rules, as HTML in onLanguageChangeData.content.
     */
    fun fetchRules() {
        contestItem.value = Resource.loading()
        ApiClient.apiService.getRules(LanguagePrefs.getLanguage()).enqueue(callbackFor(contestItem))
    }

    fun fetchPrizes(offset: Int, limit: Int) {
        prizes.value = Resource.loading()
        // offset and limit go to the server unchanged; the view model keeps no paging position of
        // its own.
        ApiClient.apiService.listPrizes(LanguagePrefs.getLanguage(), offset, limit).enqueue(callbackFor(prizes))
    }

    /**
     * The copyright (DMCA) page, as HTML in onLanguageChangeData.content.
     */
    fun fetchCopyrights() {
        contestItem.value = Resource.loading()
        ApiClient.apiService.getCopyrights(LanguagePrefs.getLanguage()).enqueue(callbackFor(contestItem))
    }

    /**
     * Monthly scores. Loading is published only when isProgress is set, so paging does not bring
     * up the loader.
     */
    fun fetchMonthlyScores(offset: Int, limit: Int, userId: String, isProgress: Boolean) {
        // With isProgress false, the previous page stays in scores until this one answers.
        if (isProgress) scores.value = Resource.loading()
        ApiClient.apiService.getMonthlyScores(LanguagePrefs.getLanguage(), offset, limit, userId)
            .enqueue(callbackFor(scores))
    }

    /**
     * Yearly scores, otherwise the same as fetchMonthlyScores.
     */
    fun fetchYearlyScores(offset: Int, limit: Int, userId: String, isProgress: Boolean) {
        if (isProgress) scores.value = Resource.loading()
        // Publishes into the same scores LiveData as the monthly call, so a screen that switches
        // between them sees whichever answer came last.
        ApiClient.apiService.getYearlyScores(LanguagePrefs.getLanguage(), offset, limit, userId)
            .enqueue(callbackFor(scores))
    }

    /**
     * A 2xx response publishes its data (null for an empty body); any other response, and a
     * transport failure, publishes an error.
     */
    private fun <T> callbackFor(liveData: MutableLiveData<Resource<T>>): Callback<ApiResponse<T>> =
        object : Callback<ApiResponse<T>> {
            // Every transport failure, whatever the throwable, becomes the same generic
            // ApiFailure.
            override fun onFailure(call: Call<ApiResponse<T>>, t: Throwable) {
                liveData.value = Resource.error(failureAppError())
            }

            override fun onResponse(call: Call<ApiResponse<T>>, response: Response<ApiResponse<T>>) {
                // isSuccessful means a 2xx code. E.g. a 404 whose body has the message "Not found"
                // takes the else branch as ApiError(404, "Not found"), and a 401 becomes
                // ApiUnauthorized.
                if (response.isSuccessful) {
                    // The value is set directly rather than posted, which relies on Retrofit
                    // handing callbacks to the main thread on Android.
                    liveData.value = Resource.success(response.body()?.data)
                } else {
                    liveData.value = Resource.error(response.getAppError())
                }
            }
        }
}
