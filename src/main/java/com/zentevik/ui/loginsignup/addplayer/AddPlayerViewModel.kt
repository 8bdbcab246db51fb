/*
 * Runs the network calls behind the add-player and account screens, each through Retrofit's
 * enqueue. Every call first posts a loading Resource to its own LiveData, then posts success or
 * error from the callback. Guest login and profile update also write the response into
 * PrefsManager before reporting success. Player paging keeps offset, screen, loading and
 * lastPageReached across calls, so loadPlayers and canLoadMore must share one instance. Callers
 * observe results only through the getter functions at the end.
 */
package com.zentevik.ui.loginsignup.addplayer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.ApiClient
import com.zentevik.network.model.ApiResponse
import com.zentevik.network.model.PagingResult
import com.zentevik.network.model.Resource
import com.zentevik.network.model.failureAppError
import com.zentevik.network.model.getAppError
import com.zentevik.network.model.guestlogin.GuestLoginRequest
import com.zentevik.network.model.guestlogin.ResponseGuestLogin
import com.zentevik.network.model.player.Data
import com.zentevik.network.model.player.Player
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.network.model.updateProfile.UpdateProfile
import com.zentevik.utils.LanguagePrefs
import com.zentevik.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class AddPlayerViewModel : ViewModel() {

    /**
     * Row offset inside the current screen, advanced by 20 after each full page.
     */
    private var offset = 0
    /**
     * True from the start of loadPlayers until its callback finishes, on success, HTTP error or
     * failure.
     */
    private var loading = false
    /**
     * Set once a page returns fewer than 20 players; only a successful refresh clears it.
     */
    private var lastPageReached = false
    /**
     * Screen number sent with each player request; after a full page it is replaced by the screen
     * the response reports, or by 1 if none is reported.
     */
    private var screen = 1

    /**
     * Each LiveData is created lazily on first use of its getter, and the callbacks also reach it
     * through that getter.
     */
    private val playersLiveData: MutableLiveData<Resource<PagingResult<List<Player>>>> by lazy { MutableLiveData() }
    private val guestLoginLiveData by lazy { MutableLiveData<Resource<ApiResponse<ResponseGuestLogin>>>() }
    private val updateProfileLiveData by lazy { MutableLiveData<Resource<ApiResponse<ProfileData>>>() }
    private val resendVerifyEmailLiveData by lazy { MutableLiveData<Resource<ApiResponse<ProfileData>>>() }
    private val deleteAccountLiveData by lazy { MutableLiveData<Resource<ApiResponse<ProfileData>>>() }

    /**
     * The server is asked to delete the account for the current language; success carries no
     * payload, so observers learn only that the request succeeded.
     */
    fun deleteAccount() {
        getDeleteAccountLiveData().value = Resource.loading()
        ApiClient.getApiService().deleteAccount(LanguagePrefs.getLanguage())
            .enqueue(object : Callback<ApiResponse<ProfileData>> {
                override fun onFailure(call: Call<ApiResponse<ProfileData>>, t: Throwable) {
                    // A transport failure such as no connection is reported with a generic error,
                    // while a non-2xx reply is turned into an error built from the response
                    // itself.
                    getDeleteAccountLiveData().setValue(Resource.error(failureAppError()))
                }

                override fun onResponse(
                    call: Call<ApiResponse<ProfileData>>,
                    response: Response<ApiResponse<ProfileData>>
                ) {
                    if (response.isSuccessful) {
                        getDeleteAccountLiveData().value = Resource.success()
                    } else {
                        getDeleteAccountLiveData().setValue(Resource.error(getAppError(response)))
                    }
                }
            })
    }

    /**
     * Uses a different endpoint and its own LiveData from deleteAccount, so the two can run
     * independently.
     */
    fun resendVerifyEmail() {
        getResendVerifyEmailLiveData().value = Resource.loading()
        ApiClient.getApiService().resendVerifyEmail(LanguagePrefs.getLanguage())
            .enqueue(object : Callback<ApiResponse<ProfileData>> {
                override fun onFailure(call: Call<ApiResponse<ProfileData>>, t: Throwable) {
                    getResendVerifyEmailLiveData().setValue(Resource.error(failureAppError()))
                }

                override fun onResponse(
                    call: Call<ApiResponse<ProfileData>>,
                    response: Response<ApiResponse<ProfileData>>
                ) {
                    // Only the HTTP status is checked; the response body is not read.
                    if (response.isSuccessful) {
                        getResendVerifyEmailLiveData().value = Resource.success()
                    } else {
                        getResendVerifyEmailLiveData().setValue(Resource.error(getAppError(response)))
                    }
                }
            })
    }

    /**
     * Fetches one page of 20 players, or 20 search hits when a query is given; isRefresh restarts
     * paging, otherwise the stored offset and screen continue from the last full page.
     */
    fun loadPlayers(isRefresh: Boolean, searchQuery: String?) {
        loading = true
        getPlayersLiveData().value = Resource.loading()

        // A refresh starts again from the first row of screen 1.
        if (isRefresh) {
            offset = 0
            screen = 1
        }

        // A null or empty query uses the plain list endpoint; both endpoints get the same screen,
        // offset and page size.
        val playersCall = if (searchQuery.isNullOrEmpty()) {
            ApiClient.getApiService().getPlayers(screen, LanguagePrefs.getLanguage(), offset, 20)
        } else {
            ApiClient.getApiService().searchPlayers(screen, LanguagePrefs.getLanguage(), offset, 20, searchQuery)
        }

        playersCall.enqueue(object : Callback<ApiResponse<Data>> {
            override fun onFailure(call: Call<ApiResponse<Data>>, t: Throwable) {
                loading = false
                getPlayersLiveData().value = Resource.error(failureAppError())
            }

            override fun onResponse(
                call: Call<ApiResponse<Data>>,
                response: Response<ApiResponse<Data>>
            ) {
                if (response.isSuccessful) {
                    // A successful refresh clears lastPageReached so paging can run again after an
                    // earlier short page.
                    if (isRefresh) {
                        lastPageReached = false
                        offset = 0
                    }
                    // A missing body or player list counts as an empty page, which also marks the
                    // last page.
                    val players = response.body()?.data?.players?.players ?: listOf()
                    // check if next group is available
                    if (players.size < 20) {
                        Timber.d("Last group is received")
                        lastPageReached = true
                    } else {
                        Timber.d("Next page for topic groups is available")
                        // For example, a full page on screen 1 at offset 0 whose response reports
                        // screen 1 leaves screen 1 and moves offset to 20, so the next call asks
                        // for rows 20 to 39.
                        val previousScreen = screen
                        screen = response.body()?.data?.screen ?: 1
                        offset += 20
                        // Moving from screen 1 to screen 2 restarts rows at 0; within screen 2
                        // the offset goes on 20, 40, ...
                        if (screen == 2 && previousScreen != 2) offset = 0
                    }
                    // The page goes out with the isRefresh flag it was requested with; on an HTTP
                    // error offset and screen stay as they were, so a retry asks for the same
                    // page.
                    getPlayersLiveData().value = Resource.success(PagingResult(isRefresh, players))
                } else {
                    getPlayersLiveData().value = Resource.error(getAppError(response))
                }
                // The flag is cleared only after the LiveData value is set, so canLoadMore stays
                // false until observers have the result.
                loading = false
            }
        })
    }

    /**
     * Signs up a guest and, on success, stores the session locally before reporting it.
     */
    fun guestLogin(guestLoginRequest: GuestLoginRequest) {
        getGuestLoginLiveData().value = Resource.loading()
        ApiClient.getApiService().guestSignUp(guestLoginRequest)
            .enqueue(object : Callback<ApiResponse<ResponseGuestLogin>> {
                override fun onFailure(
                    call: Call<ApiResponse<ResponseGuestLogin>>,
                    t: Throwable
                ) {
                    getGuestLoginLiveData().setValue(Resource.error(failureAppError()))
                }

                override fun onResponse(
                    call: Call<ApiResponse<ResponseGuestLogin>>,
                    response: Response<ApiResponse<ResponseGuestLogin>>
                ) {
                    if (response.isSuccessful) {
                        // The access token is saved as an empty string when absent, and the guest
                        // flag and the whole data object are saved before success is posted, so
                        // observers can read them from prefs straight away.
                        PrefsManager.getInstance()!!
                            .putString("access_token", response.body()?.data?.acessToken ?: "")
                        PrefsManager.getInstance()!!
                            .putBoolean("is_guest_login", true)
                        PrefsManager.getInstance()!!
                            .putObject("guestData", response.body()?.data)
                        getGuestLoginLiveData().value = Resource.success(response.body())
                    } else {
                        getGuestLoginLiveData().setValue(Resource.error(getAppError(response)))
                    }
                }
            })
    }

    /**
     * Sends the profile changes; the returned profile is cached only on success.
     */
    fun updateProfile(request: UpdateProfile) {
        getUpdateProfileLiveData().value = Resource.loading()
        ApiClient.getApiService().updateProfile(request)
            .enqueue(object : Callback<ApiResponse<ProfileData>> {
                override fun onFailure(call: Call<ApiResponse<ProfileData>>, t: Throwable) {
                    getUpdateProfileLiveData().setValue(Resource.error(failureAppError()))
                }

                override fun onResponse(
                    call: Call<ApiResponse<ProfileData>>,
                    response: Response<ApiResponse<ProfileData>>
                ) {
                    if (response.isSuccessful) {
                        // The profile returned by the server is stored under "user_data" before
                        // success is posted.
                        PrefsManager.getInstance()!!.putObject(
                            "user_data",
                            response.body()?.data
                        )
                        getUpdateProfileLiveData().value = Resource.success()
                    } else {
                        getUpdateProfileLiveData().setValue(Resource.error(getAppError(response)))
                    }
                }
            })
    }

    /**
     * Paging should ask this before loadPlayers: it is false while a request is in flight or after
     * a short page.
     */
    fun canLoadMore(): Boolean = !loading && !lastPageReached

    /**
     * JvmName gives Java callers names such as deleteAccountLiveData() for these getters.
     */
    @JvmName("deleteAccountLiveData")
    fun getDeleteAccountLiveData() = deleteAccountLiveData

    @JvmName("guestLoginLiveData")
    fun getGuestLoginLiveData() = guestLoginLiveData

    @JvmName("playersLiveData")
    fun getPlayersLiveData() = playersLiveData

    @JvmName("updateProfileLiveData")
    fun getUpdateProfileLiveData() = updateProfileLiveData

    @JvmName("resendVerifyEmailLiveData")
    fun getResendVerifyEmailLiveData() = resendVerifyEmailLiveData
}
