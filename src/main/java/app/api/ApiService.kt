/*
 * Declares each server call as a Retrofit interface, which ApiClient turns into a working proxy. A
 * method only builds a Call; nothing is sent until the caller runs execute or enqueue, and each
 * Call can run once. Request data travels in three ways: @Body objects become JSON through the
 * Gson converter, @Field values go as a form-encoded body, and @Query values are appended to the
 * URL. Replies are parsed from JSON into ApiResponse wrappers, and the type argument sets the
 * shape Gson expects for the payload.
 */
package app.api

import com.zentevik.network.model.ApiResponse
import com.zentevik.network.model.Image
import com.zentevik.network.model.comment.CommentRequest
import com.zentevik.network.model.comment.ResponseComment
import com.zentevik.network.model.contests.ContestItem
import com.zentevik.network.model.contests.LanguageRequest
import com.zentevik.network.model.contests.ResponseContest
import com.zentevik.network.model.contests.SaveContestRequest
import com.zentevik.network.model.contests.scores.DataScores
import com.zentevik.network.model.country.DataItem
import com.zentevik.network.model.draws.DrawsData
import com.zentevik.network.model.drawsFixture.DataDraws
import com.zentevik.network.model.feed.ResponseFeed
import com.zentevik.network.model.feed.SocialFeedItem
import com.zentevik.network.model.following.ResponseLogout
import com.zentevik.network.model.guestlogin.GuestLoginRequest
import com.zentevik.network.model.guestlogin.ResponseGuestLogin
import com.zentevik.network.model.login.LoginRequest
import com.zentevik.network.model.matches.MatchData
import com.zentevik.network.model.matches.MatchDetailData
import com.zentevik.network.model.news.FeedItem
import com.zentevik.network.model.news.ResponseNews
import com.zentevik.network.model.player.Data
import com.zentevik.network.model.player.PlayerDetail
import com.zentevik.network.model.profile.NotificationData
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.network.model.ranking.DataRanking
import com.zentevik.network.model.ranking.ResponseRanking
import com.zentevik.network.model.updateProfile.UpdateProfile
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Paths begin with a slash, so Retrofit resolves them from the host root and drops any path
 * segment in ApiClient.baseUrl; a base ending in /v2/ would still reach /user/login.
 */
interface ApiService {
    /**
     * Sign-up and login send the same LoginRequest body, and both answer with the ProfileData of
     * the account.
     */
    @POST("/user/signup")
    fun signUp(
        @Body signupRequest: LoginRequest
    ): Call<ApiResponse<ProfileData>>

    @POST("/user/login")
    fun login(
        @Body loginRequest: LoginRequest
    ): Call<ApiResponse<ProfileData>>

    @FormUrlEncoded
    @POST("/user/logout")
    fun logout(
        @Field("deviceToken") deviceToken: String,
        @Field("languageCode") languageCode: String
    ): Call<ResponseLogout>

    /**
     * Shares its reply type with logout, so callers read both through ResponseLogout.
     */
    @FormUrlEncoded
    @POST("/user/forgotPassword")
    fun forgotPassword(
        @Field("languageCode") languageCode: String,
        @Field("email") email: String
    ): Call<ResponseLogout>

    @FormUrlEncoded
    @POST("/user/deleteAccount")
    fun deleteAccount(
        @Field("languageCode") languageCode: String
    ): Call<ApiResponse<ProfileData>>

    @FormUrlEncoded
    @POST("/user/resendVerifyEmail")
    fun resendVerifyEmail(
        @Field("languageCode") languageCode: String
    ): Call<ApiResponse<ProfileData>>

    @FormUrlEncoded
    @POST("/user/likePost")
    fun likePost(
        @Field("postId") postId: String
    ): Call<ApiResponse<ResponseComment>>

    @FormUrlEncoded
    @POST("/user/likeComment")
    fun likeComment(
        @Field("commentId") commentId: String,
        @Field("type") type: String
    ): Call<ApiResponse<ResponseComment>>

    @FormUrlEncoded
    @POST("/user/reportComment")
    fun reportComment(
        @Field("commentId") commentId: String,
        @Field("reportReason") reportReason: String
    ): Call<ApiResponse<ResponseComment>>

    /**
     * Field names go to the server exactly as written: this call sends player_id while
     * addToFavorite sends playerId.
     */
    @FormUrlEncoded
    @POST("/user/bellIcon")
    fun toggleBellIcon(
        @Field("languageCode") languageCode: String,
        @Field("player_id") playerId: String
    ): Call<ApiResponse<PlayerDetail>>

    @FormUrlEncoded
    @POST("/user/addToFav")
    fun addToFavorite(
        @Field("languageCode") languageCode: String,
        @Field("playerId") playerId: String
    ): Call<ApiResponse<PlayerDetail>>

    @FormUrlEncoded
    @POST("/user/matchFollowUnfollow")
    fun toggleMatchFollow(
        @Field("matchId") matchId: String,
        @Field("languageCode") languageCode: String
    ): Call<ApiResponse<MatchData>>

    /**
     * Sends the whole UpdateProfile object as JSON; the default Gson setup used by ApiClient
     * leaves null fields out of the body.
     */
    @POST("/user/updateProfile")
    fun updateProfile(
        @Body updateProfile: UpdateProfile
    ): Call<ApiResponse<ProfileData>>

    /**
     * Guest sign-up returns ResponseGuestLogin rather than ProfileData, the same type
     * getAppVersion parses.
     */
    @POST("/user/GuestSignup")
    fun guestSignUp(
        @Body loginRequest: GuestLoginRequest
    ): Call<ApiResponse<ResponseGuestLogin>>

    @Multipart
    @POST("/user/uploadProfileImage")
    fun uploadProfileImage(@Part image: MultipartBody.Part): Call<ApiResponse<Image>>

    @GET("/user/getProfile")
    fun getProfile(
        @Query("languageCode") languageCode: String
    ): Call<ApiResponse<ProfileData>>

    /**
     * searchNews and searchSocial hit the same endpoint with the same parameters. They differ only
     * in how the reply list is parsed, as FeedItem or SocialFeedItem, so the caller picks the
     * method that matches the types it asks for.
     */
    @GET("/user/searchNewsAndSocial")
    fun searchNews(
        @Query("types") types: String,
        @Query("title") title: String,
        @Query("languageCode") languageCode: String
    ): Call<ApiResponse<List<FeedItem>>>

    @GET("/user/listPrizes")
    fun listPrizes(
        @Query("languageCode") languageCode: String,
        @Query("skip") skip: Int,
        @Query("limit") limit: Int
    ): Call<ApiResponse<ResponseContest>>

    @GET("/user/searchNewsAndSocial")
    fun searchSocial(
        @Query("types") types: String,
        @Query("title") title: String,
        @Query("languageCode") languageCode: String
    ): Call<ApiResponse<List<SocialFeedItem>>>

    /**
     * Int parameters are written as decimal text, so completed 1 becomes completed=1; year is sent
     * as given.
     */
    @GET("/user/getDraws")
    fun getDraws(
        @Query("languageCode") languageCode: String,
        @Query("skip") skip: Int,
        @Query("limit") limit: Int,
        @Query("completed") completed: Int,
        @Query("year") year: String,
        @Query("offset") offset: Int
    ): Call<ApiResponse<DrawsData>>
    @GET("/user/getFollowedMatches")
    fun getFollowedMatches(
        @Query("languageCode") languageCode: String,
        @Query("skip") skip: Int,
        @Query("limit") limit: Int,
        @Query("uncompletedMatches") uncompletedMatches: Boolean,
        @Query("offset") offset: Int
    ): Call<ApiResponse<ArrayList<MatchDetailData>>>

    @GET("/user/getDrawsFixture")
    fun getDrawsFixture(
        @Query("languageCode") languageCode: String,
        @Query("drawId") drawId: String,
    ): Call<ApiResponse<DataDraws>>

    @GET("/user/AppVersion")
    fun getAppVersion(
        @Query("deviceType") deviceType: String,
        @Query("currentVersion") currentVersion: String
    ): Call<ApiResponse<ResponseGuestLogin>>

    /**
     * uncompletedMatches is nullable here, and Retrofit omits a null query value, so passing null
     * sends no uncompletedMatches parameter at all. getFollowedMatches always sends one, as true
     * or false.
     */
    @GET("/user/getAllMatches")
    fun getAllMatches(
        @Query("languageCode") languageCode: String,
        @Query("skip") skip: Int,
        @Query("limit") limit: Int,
        @Query("uncompletedMatches") uncompletedMatches: Boolean?,
        @Query("offset") offset: Int,
        @Query("Id") id: String
    ): Call<ApiResponse<ArrayList<MatchDetailData>>>

    /**
     * getRules, getCopyrights and canWatchVideo take only a language code, and all three parse
     * their reply as ContestItem.
     */
    @GET("/user/getRules")
    fun getRules(
        @Query("languageCode") languageCode: String
    ): Call<ApiResponse<ContestItem>>

    @GET("/user/getCopyrights")
    fun getCopyrights(
        @Query("languageCode") languageCode: String
    ): Call<ApiResponse<ContestItem>>

    @GET("/user/canWatchVideo")
    fun canWatchVideo(
        @Query("languageCode") languageCode: String
    ): Call<ApiResponse<ContestItem>>

    /**
     * Posts a NotificationData object as JSON and parses the reply into the same type.
     */
    @POST("/user/NotificationSettings")
    fun updateNotificationSettings(@Body notificationRequest: NotificationData
    ): Call<ApiResponse<NotificationData>>

    @GET("/user/getLiveScore")
    fun getLiveScores(
        @Query("languageCode") languageCode: String,
        @Query("skip") skip: Int,
        @Query("limit") limit: Int
    ): Call<ApiResponse<ArrayList<MatchDetailData>>>

    /**
     * Monthly and yearly scores share their parameters and the DataScores reply and differ only in
     * path; the id is sent under the query name _id.
     */
    @GET("/user/getScoreMonthly")
    fun getMonthlyScores(
        @Query("languageCode") languageCode: String,
        @Query("skip") skip: Int,
        @Query("limit") limit: Int,
        @Query("_id") id: String
    ): Call<ApiResponse<DataScores>>

    @GET("/user/getScoreYearly")
    fun getYearlyScores(
        @Query("languageCode") languageCode: String,
        @Query("skip") skip: Int,
        @Query("limit") limit: Int,
        @Query("_id") id: String
    ): Call<ApiResponse<DataScores>>

    @GET("/user/getCountries")
    fun getCountries(
        @Query("languageCode") languageCode: String,
        @Query("skip") skip: Int,
        @Query("limit") limit: Int
    ): Call<ApiResponse<List<DataItem>>>

    @GET("/user/getPlayersProfile")
    fun getPlayerProfile(
        @Query("player_id") playerId: String,
        @Query("languageCode") languageCode: String
    ): Call<ApiResponse<PlayerDetail>>

    @GET("/user/getCriteriaForRanking")
    fun getRankingCriteria(
        @Query("languageCode") languageCode: String
    ): Call<ApiResponse<ResponseRanking>>

    @GET("/user/getRanking")
    fun getRanking(
        @Query("languageCode") languageCode: String,
        @Query("skip") skip: Int,
        @Query("limit") limit: Int,
        @Query("rankingType") rankingType: String,
        @Query("category") category: String
    ): Call<ApiResponse<DataRanking>>

    /**
     * News and social feeds page with the same skip and limit pair but parse into different reply
     * types, ResponseNews and ResponseFeed.
     */
    @GET("/user/getNewsFeed")
    fun getNewsFeed(
        @Query("languageCode") languageCode: String,
        @Query("skip") skip: Int,
        @Query("limit") limit: Int
    ): Call<ApiResponse<ResponseNews>>

    @GET("/user/getYears")
    fun getYears(
        @Query("languageCode") languageCode: String
    ): Call<ApiResponse<ArrayList<String>>>

    @GET("/user/getContest")
    fun getContest(
        @Query("languageCode") languageCode: String
    ): Call<ApiResponse<ResponseContest>>

    /**
     * Despite the get prefix, this is a POST whose body is a LanguageRequest object serialized to
     * JSON, not a bare string.
     */
    @POST("/user/points")
    fun getPoints(
        @Body languageCode: LanguageRequest
    ): Call<ApiResponse<ResponseContest>>

    /**
     * postComment, replyToComment, editComment and deleteComment all post the same CommentRequest
     * type and parse ResponseComment; the path alone tells the server which action to take.
     */
    @POST("/user/comment")
    fun postComment(
        @Body request: CommentRequest
    ): Call<ApiResponse<ResponseComment>>
    @POST("/user/answersToContest")
    fun submitContestAnswers(
        @Body request: SaveContestRequest
    ): Call<ApiResponse<ResponseContest>>

    @GET("/user/getSocialFeed")
    fun getSocialFeed(
        @Query("languageCode") languageCode: String,
        @Query("skip") skip: Int,
        @Query("limit") limit: Int
    ): Call<ApiResponse<ResponseFeed>>

    @POST("/user/replyToComment")
    fun replyToComment(
        @Body request: CommentRequest
    ): Call<ApiResponse<ResponseComment>>

    @POST("/user/editComment")
    fun editComment(
        @Body request: CommentRequest
    ): Call<ApiResponse<ResponseComment>>

    @POST("/user/deleteComment")
    fun deleteComment(
        @Body request: CommentRequest
    ): Call<ApiResponse<ResponseComment>>

    /**
     * Uses the same skip and limit paging as getReplyList, but also names the post, a comment and
     * a filter.
     */
    @GET("/user/getSocialFeedById")
    fun getSocialFeedById(
        @Query("skip") skip:  Int,
        @Query("limit") limit:  Int,
        @Query("postId") postId: String,
        @Query("commentId") commentId: String,
        @Query("filter") filter: String
    ): Call<ApiResponse<ResponseComment>>

    @GET("/user/replyList")
    fun getReplyList(
        @Query("skip") skip:  Int,
        @Query("limit") limit:  Int,
        @Query("commentId") commentId: String
    ): Call<ApiResponse<ResponseComment>>

    @GET("/user/reasons")
    fun getReasons(
        @Query("languageCode") languageCode: String
    ): Call<ApiResponse<ResponseComment>>

    /**
     * searchPlayers and getPlayers share the endpoint; searchPlayers adds the name query, and its
     * Kotlin parameter type is sent under the query name screen.
     */
    @GET("/user/getPlayers")
    fun searchPlayers(
        @Query("screen") type:  Int,
        @Query("languageCode") languageCode: String,
        @Query("skip") skip:  Int,
        @Query("limit") limit:  Int,
        @Query("name") name: String
    ): Call<ApiResponse<Data>>

    /**
     * With no name parameter, the request carries only screen, language and paging.
     */
    @GET("/user/getPlayers")
    fun getPlayers(
        @Query("screen") type:  Int,
        @Query("languageCode") languageCode: String,
        @Query("skip") skip:  Int,
        @Query("limit") limit:  Int
    ): Call<ApiResponse<Data>>
}
