/*
 * Keeps match and player data for a dashboard screen, wrapping each result in a Resource and
 * publishing it through LiveData holders. Each public request method first sets its holder to
 * loading, then enqueues a Retrofit call, and the callback replaces that with success or error. A
 * socket listener registered in init also feeds the live-match holder, and onCleared unregisters
 * it. The request methods share the loading, hasMore and page fields: every callback resets
 * loading, the paged results carry hasMore, and fetchLiveScores uses page as its skip value.
 */
package com.zentevik.ui.dashboard.livescore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.api.ApiClient
import app.core.socket.LiveScoreParser
import app.core.socket.SocketManager
import com.zentevik.network.model.ApiResponse
import com.zentevik.network.model.PagingResult
import com.zentevik.network.model.Resource
import com.zentevik.network.model.failureAppError
import com.zentevik.network.model.getAppError
import com.zentevik.network.model.matches.MatchData
import com.zentevik.network.model.matches.MatchDetailData
import com.zentevik.network.model.player.PlayerDetail
import com.zentevik.utils.LanguagePrefs
import io.socket.emitter.Emitter
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class DashboardViewModel: ViewModel() {
    /**
     * This is the instance returned by SocketManager.getInstance(), not one this ViewModel
     * creates. Only the listener below is attached and detached here, so any other users of the
     * same instance keep their own handlers.
     */
    private val socket = SocketManager.getInstance()

    /**
     * Each holder is built lazily on first access. The public getter and the callbacks therefore
     * reach the same instance, whichever touches it first.
     */
    private val matchesData by lazy { MutableLiveData<Resource<ArrayList<MatchDetailData>>>() }
    private val pagedMatchesData by lazy { MutableLiveData<Resource<PagingResult<ArrayList<MatchDetailData>>>>() }
    private val matchFollowData by lazy { MutableLiveData<Resource<MatchData>>() }
    private val playerDetailData by lazy { MutableLiveData<Resource<PlayerDetail>>() }
    private val playerFollowData by lazy { MutableLiveData<Resource<PlayerDetail>>() }
    private val playerBellData by lazy { MutableLiveData<Resource<PlayerDetail>>() }

    /**
     * Reset to false by every callback in this class, whether the call succeeded or failed.
     */
    private var loading = false
    /**
     * Copied into every PagingResult built by searchMatches and loadMatches, so observers see
     * whatever value it holds when the response arrives.
     */
    private var hasMore = true
    /**
     * Used as the skip argument for fetchLiveScores, unlike the paged methods, which take their
     * page number as a parameter.
     */
    private var page = 0

    /**
     * These getters expose the MutableLiveData itself rather than a read-only LiveData, so an
     * observer holding one of them can also write to it.
     */
    val matches: MutableLiveData<Resource<ArrayList<MatchDetailData>>>
        get() = matchesData
    val matchFollow: MutableLiveData<Resource<MatchData>>
        get() = matchFollowData
    val pagedMatches: MutableLiveData<Resource<PagingResult<ArrayList<MatchDetailData>>>>
        get() = pagedMatchesData
    val playerDetail: MutableLiveData<Resource<PlayerDetail>>
        get() = playerDetailData
    val playerFollow: MutableLiveData<Resource<PlayerDetail>>
        get() = playerFollowData
    val playerBell: MutableLiveData<Resource<PlayerDetail>>
        get() = playerBellData

    // Socket events arrive off the main thread, hence the asynchronous update
    private val liveScoreListener = Emitter.Listener {args ->
        val data = LiveScoreParser.parse(args.firstOrNull())
        // Only a parsed payload whose statusCode is 200 is published. A null parse result or any
        // other status leaves matches unchanged, and the payload is only logged.
        if (data?.statusCode == 200) {
            // Live socket pushes and fetchLiveScores write to the same holder, so whichever
            // arrives last replaces the other's list.
            matchesData.postValue(Resource.success(data.data))
        }
        // This logs every payload at error level, including null or rejected ones.
        Timber.e("data.... $data")
    }
    /**
     * The listener is attached before connect(), so it is already in place for events that arrive
     * once the connection opens.
     */
    init {
        socket.on("liveData", liveScoreListener)
        socket.connect()
    }

    override fun onCleared() {
        super.onCleared()
        // Only this ViewModel's listener is removed. The socket is not disconnected here, so the
        // connection opened in init stays up after the ViewModel is cleared.
        socket.off("liveData", liveScoreListener)

    }


    /**
     * Sends a getLiveScore request and returns nothing. The matches holder changes only if the
     * liveData listener later receives a payload with status 200.
     */
    fun emitLiveScores() {
        val data = JSONObject()
        // JSONObject.putOpt skips the key when the value is null, so a null language sends an
        // empty object rather than a null field.
        data.putOpt("languageCode", LanguagePrefs.language)
        socket.emit("getLiveScore", data)
        Timber.e("emitLiveScores emitLiveScores emitLiveScores....")

    }

    /**
     * Searches matches one page at a time. pageNumber is passed straight through as skip with a
     * fixed limit of 20, so the caller decides whether skip counts pages or items. A null matchId
     * is sent as an empty string, and uncompletedOnly may be null, unlike in loadMatches.
     */
    fun searchMatches(
        pageNumber: Int,
        uncompletedOnly: Boolean?,
        timeZoneOffset: Int,
        matchId: String?
    ) {

        // setValue must run on the main thread, so this method and the other request methods must
        // be called from it. Retrofit's enqueue callbacks run on the main thread on Android, which
        // keeps the later setValue calls valid.
        pagedMatchesData.setValue(
            Resource.loading()
        )
        ApiClient.service.getAllMatches(
            languageCode = LanguagePrefs.language,
            skip = pageNumber,
            limit = 20,
            uncompletedMatches = uncompletedOnly,
            offset = timeZoneOffset,
            id = matchId ?: ""
        )
            .enqueue(
                object : Callback<ApiResponse<ArrayList<MatchDetailData>>> {
                    override fun onResponse(
                        call: Call<ApiResponse<ArrayList<MatchDetailData>>>,
                        response: Response<ApiResponse<ArrayList<MatchDetailData>>>
                    ) {
                        // isSuccessful covers HTTP 2xx only. A 2xx reply with a null body or null
                        // data still counts as success, with an empty list: for example, a 204
                        // gives PagingResult(hasMore, []).
                        if (response.isSuccessful) {
                            pagedMatchesData.setValue(
                                Resource.success(
                                    PagingResult(
                                        hasMore,
                                        response.body()?.data ?: arrayListOf()
                                    )
                                )
                            )

                        } else {
                            // Non-2xx responses are turned into an error through getAppError,
                            // which reads the response itself. Network or conversion failures
                            // reach onFailure instead.
                            pagedMatchesData.setValue(
                                Resource.error(getAppError(response))
                            )
                        }
                        loading = false
                    }

                    override fun onFailure(
                        call: Call<ApiResponse<ArrayList<MatchDetailData>>>,
                        t: Throwable
                    ) {
                        loading = false

                        pagedMatchesData.setValue(
                            Resource.error(failureAppError())
                        )
                    }
                })
    }
    /**
     * Loads the followed matches with the same paging and error handling as searchMatches, but
     * with no id filter. Both methods write to pagedMatchesData, so if their calls overlap, the
     * callback that finishes last sets the value observers see.
     */
    fun loadMatches(
        pageNumber: Int,
        uncompletedOnly: Boolean,
        timeZoneOffset: Int
    ) {

        pagedMatchesData.setValue(
            Resource.loading()
        )
        ApiClient.service.getFollowedMatches(
            languageCode = LanguagePrefs.language,
            skip = pageNumber,
            limit = 20,
            uncompletedMatches = uncompletedOnly,
            offset = timeZoneOffset
        )
            .enqueue(
                object : Callback<ApiResponse<ArrayList<MatchDetailData>>> {
                    override fun onResponse(
                        call: Call<ApiResponse<ArrayList<MatchDetailData>>>,
                        response: Response<ApiResponse<ArrayList<MatchDetailData>>>
                    ) {
                        // As in searchMatches, a null body or null data turns into an empty list,
                        // so observers never get a null page on success.
                        if (response.isSuccessful) {
                            pagedMatchesData.setValue(
                                Resource.success(
                                    PagingResult(
                                        hasMore,
                                        response.body()?.data ?: arrayListOf()
                                    )
                                )
                            )

                        } else {
                            pagedMatchesData.setValue(
                                Resource.error(getAppError(response))
                            )
                        }
                        loading = false
                    }

                    override fun onFailure(
                        call: Call<ApiResponse<ArrayList<MatchDetailData>>>,
                        t: Throwable
                    ) {
                        loading = false

                        pagedMatchesData.setValue(
                            Resource.error(failureAppError())
                        )
                    }
                })
    }

    /**
     * Fetches one page of live matches into the same holder the socket listener fills. Because
     * skip comes from the page field, repeated calls request the same page until that field
     * changes.
     */
    fun fetchLiveScores() {

        matchesData.setValue(
            Resource.loading()
        )
        ApiClient.service.getLiveScores(
            languageCode = LanguagePrefs.language,
            skip = page,
            limit = 20
        )
            .enqueue(
                object : Callback<ApiResponse<ArrayList<MatchDetailData>>> {
                    override fun onResponse(
                        call: Call<ApiResponse<ArrayList<MatchDetailData>>>,
                        response: Response<ApiResponse<ArrayList<MatchDetailData>>>
                    ) {
                        // Unlike the paged methods, a null body or null data is passed through, so
                        // success can carry a null list here.
                        if (response.isSuccessful) {
                            matchesData.setValue(
                                Resource.success(
                                   response.body()?.data
                                )
                            )

                        } else {
                            matchesData.setValue(
                                Resource.error(getAppError(response))
                            )
                        }
                        loading = false
                    }

                    override fun onFailure(
                        call: Call<ApiResponse<ArrayList<MatchDetailData>>>,
                        t: Throwable
                    ) {
                        loading = false

                        matchesData.setValue(
                            Resource.error(failureAppError())
                        )
                    }
                })
    }
    /**
     * Loads a player profile into the detail holder. A null playerId is sent as an empty string
     * rather than stopping the call.
     */
    fun loadPlayerDetail(playerId: String?) {

        playerDetail.setValue(
            Resource.loading()
        )
        ApiClient.service.getPlayerProfile(
            playerId ?: "",
            LanguagePrefs.language
        )
            .enqueue(
                object : Callback<ApiResponse<PlayerDetail>> {
                    override fun onResponse(
                        call: Call<ApiResponse<PlayerDetail>>,
                        response: Response<ApiResponse<PlayerDetail>>
                    ) {
                        // A 2xx reply with no body yields a success holding null data, which
                        // observers must handle.
                        if (response.isSuccessful) {
                            playerDetail.setValue(
                                Resource.success(
                                    response.body()?.data
                                )
                            )
                        } else {
                            playerDetail.setValue(
                                Resource.error(getAppError(response))
                            )
                        }
                        loading = false
                    }

                    override fun onFailure(
                        call: Call<ApiResponse<PlayerDetail>>,
                        t: Throwable
                    ) {
                        loading = false

                        playerDetail.setValue(
                            Resource.error(failureAppError())
                        )
                    }
                })
    }

    /**
     * Detail, follow and bell each use their own holder, so these three PlayerDetail requests
     * never overwrite one another.
     */
    fun togglePlayerFollow(playerId: String?) {

        // Loading is published before the request is sent, so an observer shows progress even if
        // the call fails at once.
        playerFollow.setValue(
            Resource.loading()
        )
        ApiClient.service.addToFavorite(
            languageCode = LanguagePrefs.language,
            playerId = playerId ?: ""
        )
            .enqueue(
                object : Callback<ApiResponse<PlayerDetail>> {
                    override fun onResponse(
                        call: Call<ApiResponse<PlayerDetail>>,
                        response: Response<ApiResponse<PlayerDetail>>
                    ) {
                        if (response.isSuccessful) {
                            playerFollow.setValue(
                                Resource.success(
                                    response.body()?.data
                                )
                            )
                        } else {
                            playerFollow.setValue(
                                Resource.error(getAppError(response))
                            )
                        }
                        loading = false
                    }

                    override fun onFailure(
                        call: Call<ApiResponse<PlayerDetail>>,
                        t: Throwable
                    ) {
                        loading = false

                        playerFollow.setValue(
                            Resource.error(failureAppError())
                        )
                    }
                })
    }

    /**
     * Toggles follow state for a match. matchId is non-null here, unlike the player ids, so no
     * empty-string substitution is needed.
     */
    fun toggleMatchFollow(matchId: String) {

        matchFollow.setValue(
            Resource.loading()
        )
        ApiClient.service.toggleMatchFollow(
            matchId,
            LanguagePrefs.language
        )
            .enqueue(
                object : Callback<ApiResponse<MatchData>> {
                    override fun onResponse(
                        call: Call<ApiResponse<MatchData>>,
                        response: Response<ApiResponse<MatchData>>
                    ) {
                        // As with the player calls, success may carry null data when the 2xx body
                        // is empty.
                        if (response.isSuccessful) {
                            matchFollow.setValue(
                                Resource.success(
                                    response.body()?.data
                                )
                            )
                        } else {
                            matchFollow.setValue(
                                Resource.error(getAppError(response))
                            )
                        }
                        loading = false
                    }

                    override fun onFailure(
                        call: Call<ApiResponse<MatchData>>,
                        t: Throwable
                    ) {
                        loading = false

                        matchFollow.setValue(
                            Resource.error(failureAppError())
                        )
                    }
                })
    }

    /**
     * Toggles a player's bell setting through its own holder. A null playerId becomes an empty
     * string, matching togglePlayerFollow.
     */
    fun togglePlayerBell(playerId: String?) {

        playerBell.setValue(
            Resource.loading()
        )
        ApiClient.service.toggleBellIcon(
            languageCode = LanguagePrefs.language,
            playerId = playerId ?: ""
        )
            .enqueue(
                object : Callback<ApiResponse<PlayerDetail>> {
                    override fun onResponse(
                        call: Call<ApiResponse<PlayerDetail>>,
                        response: Response<ApiResponse<PlayerDetail>>
                    ) {
                        if (response.isSuccessful) {
                            playerBell.setValue(
                                Resource.success(
                                    response.body()?.data
                                )
                            )
                        } else {
                            playerBell.setValue(
                                Resource.error(getAppError(response))
                            )
                        }
                        loading = false
                    }

                    // Any transport failure sets the same generic error from failureAppError. The
                    // Throwable is neither logged nor passed on, so its details do not reach
                    // observers.
                    override fun onFailure(
                        call: Call<ApiResponse<PlayerDetail>>,
                        t: Throwable
                    ) {
                        loading = false

                        playerBell.setValue(
                            Resource.error(failureAppError())
                        )
                    }
                })
    }
}
