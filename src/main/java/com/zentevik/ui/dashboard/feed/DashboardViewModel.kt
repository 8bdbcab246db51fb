/*
 * Drives the dashboard's news feed, social feed and comment screens. Each method starts an
 * asynchronous Retrofit call through ApiClient and publishes the outcome to a LiveData as a
 * Resource, which goes to loading and then to success or error. News and social feed lists are
 * paged by offset: a swipe refresh resets the offset, a full page advances it by the page size,
 * and a short page marks the list exhausted. Callers check canLoadNews or canLoadFeed before
 * asking for another page. The isLoading flag is shared by most requests here, and the comment
 * page load also shares feedOffset and feedExhausted with the social feed paging.
 */
package com.zentevik.ui.dashboard.feed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.ApiClient
import com.zentevik.network.model.ApiResponse
import com.zentevik.network.model.PagingResult
import com.zentevik.network.model.Resource
import com.zentevik.network.model.comment.CommentRequest
import com.zentevik.network.model.comment.ResponseComment
import com.zentevik.network.model.failureAppError
import com.zentevik.network.model.feed.ResponseFeed
import com.zentevik.network.model.feed.SocialFeedItem
import com.zentevik.network.model.getAppError
import com.zentevik.network.model.news.FeedItem
import com.zentevik.network.model.news.ResponseNews
import com.zentevik.utils.LanguagePrefs
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import timber.log.Timber
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class DashboardViewModel : ViewModel() {

    /**
     * Each stream is created lazily on first access, either through its getter or through the
     * method that posts to it.
     */
    private val newsPagingLive by lazy { MutableLiveData<Resource<PagingResult<ResponseNews>>>() }
    private val feedPagingLive by lazy { MutableLiveData<Resource<PagingResult<ResponseFeed>>>() }
    private val newsFeedLive by lazy { MutableLiveData<Resource<ApiResponse<List<FeedItem>>>>() }
    private val socialFeedLive by lazy { MutableLiveData<Resource<ApiResponse<List<SocialFeedItem>>>>() }
    private val commentLive by lazy { MutableLiveData<Resource<ResponseComment>>() }
    /**
     * replyToComment, editComment and deleteComment all publish to this one stream.
     */
    private val commentActionLive by lazy { MutableLiveData<Resource<ResponseComment>>() }
    private val commentPagingLive by lazy { MutableLiveData<Resource<PagingResult<ResponseComment>>>() }
    private val postLikeLive by lazy { MutableLiveData<Resource<ResponseComment>>() }
    private val commentReactLive by lazy { MutableLiveData<Resource<ResponseComment>>() }
    private val reasonsLive by lazy { MutableLiveData<Resource<ResponseComment>>() }
    private val replyLive by lazy { MutableLiveData<Resource<ResponseComment>>() }

    /**
     * Offset of the next news page to request. It grows by newsLimit after each full page and
     * returns to 0 on swipe refresh.
     */
    private var newsOffset = 0

    /**
     * Page size for news requests, and also the cut-off: a page with fewer items than this ends
     * news paging.
     */
    @Suppress("PrivatePropertyName")
    private val newsLimit = 20


    /**
     * Offset of the next social feed page. loadCommentPage reads and advances this same counter,
     * so comment paging and feed paging move it together.
     */
    private var feedOffset = 0

    @Suppress("PrivatePropertyName")
    private val feedLimit = 20

    /**
     * Set by the three paged loads and cleared when most requests in this class finish, including
     * requests that never set it. It reflects whichever tracked request finished last, not each
     * list separately.
     */
    private var isLoading = false

    /**
     * Becomes true once a short news page arrives. Only a successful swipe refresh clears it.
     */
    private var newsExhausted = false

    /**
     * Gate for the next news page. It is false while a tracked request is in flight or after the
     * last news page has arrived.
     */
    fun canLoadNews(): Boolean {
        return !isLoading && !newsExhausted
    }

    /**
     * Set true by a short page from either loadFeed or loadCommentPage, and cleared by a swipe
     * refresh in either one.
     */
    private var feedExhausted = false
    fun canLoadFeed(): Boolean {
        return !isLoading && !feedExhausted
    }

    /**
     * The getters return the mutable streams themselves, so observers receive every value the
     * methods below post.
     */
    fun getReasonsLiveData() = reasonsLive
    fun getReplyLiveData() = replyLive
    fun getCommentActionLiveData() = commentActionLive
    fun getNewsFeedLiveData() = newsFeedLive
    fun getSocialFeedLiveData() = socialFeedLive
    fun getFeedPagingLiveData() = feedPagingLive
    fun getCommentLiveData() = commentLive
    fun getCommentPagingLiveData() = commentPagingLive
    fun getCommentReactLiveData() =
        commentReactLive
    fun getPostLikeLiveData() = postLikeLive
    fun getNewsPagingLiveData() = newsPagingLive

    /**
     * load news with paging
     */
    fun loadNews(isSwipeRefresh: Boolean) {
        // Marks the load as in progress before the request, so canLoadNews refuses another page
        // until a callback clears the flag.
        isLoading = true
        newsPagingLive.value = Resource.loading()
        // Resetting here makes a refresh request ask for the first page instead of the next one.
        if (isSwipeRefresh) {
            newsOffset = 0
        }
        ApiClient.getApiService().getNewsFeed(LanguagePrefs.getLanguage(), newsOffset, newsLimit)
            .enqueue(object : Callback<ApiResponse<ResponseNews>> {
                override fun onResponse(
                    call: Call<ApiResponse<ResponseNews>>,
                    response: Response<ApiResponse<ResponseNews>>
                ) {
                    if (response.isSuccessful) {

                        // Exhaustion is cleared only after a refresh succeeds, so a failed refresh
                        // keeps the earlier end-of-list state.
                        if (isSwipeRefresh) {
                            newsExhausted = false
                            newsOffset = 0
                        }

                        // Page accounting with newsLimit 20: from offset 0, a page of 20 items
                        // moves the offset to 20 for the next call. A later page of 7 items sets
                        // newsExhausted and leaves the offset at 20. A missing body or feed counts
                        // as an empty page and ends paging.
                        with(response.body()?.data?.feed ?: emptyList()) {
                            if (size < newsLimit) {
                                Timber.d("Last group is received")
                                newsExhausted = true
                            } else {
                                Timber.d("Next page for topic groups is available")
                                newsOffset += newsLimit
                            }
                        }

                        // isRefresh carries the swipe-refresh flag through to the observer,
                        // together with the whole data object rather than only the feed list.
                        newsPagingLive.value = Resource.success(
                            PagingResult(
                                isRefresh = isSwipeRefresh,
                                data = response.body()?.data
                            )
                        )

                    } else {
                        // HTTP error responses leave the offset and exhaustion unchanged, so the
                        // next load asks for the same page again.
                        newsPagingLive.value = Resource.error(response.getAppError())
                    }
                    // Retrofit on Android runs these callbacks on the main thread, which is why
                    // LiveData.value can be set directly here.
                    isLoading = false
                }

                // Network or conversion failures also leave the paging state untouched.
                override fun onFailure(call: Call<ApiResponse<ResponseNews>>, t: Throwable) {
                    isLoading = false
                    newsPagingLive.value = Resource.error(failureAppError())
                }
            })
    }


    /**
     * get feed by page
     */
    fun loadFeed(isSwipeRefresh: Boolean) {
        // Follows the same flow as loadNews, but over feedOffset and feedExhausted.
        isLoading = true
        feedPagingLive.value = Resource.loading()
        // Only the offset is reset before the request. feedExhausted waits for a successful
        // response.
        if (isSwipeRefresh) feedOffset = 0
        ApiClient.getApiService().getSocialFeed(LanguagePrefs.getLanguage(), feedOffset, feedLimit)
            .enqueue(object : Callback<ApiResponse<ResponseFeed>> {
                override fun onResponse(
                    call: Call<ApiResponse<ResponseFeed>>,
                    response: Response<ApiResponse<ResponseFeed>>
                ) {
                    if (response.isSuccessful) {

                        if (isSwipeRefresh) {
                            feedExhausted = false
                            feedOffset = 0
                        }
                        // Paging depends on the size of socialFeed alone. The newsFeed entries
                        // handled below do not move the offset.
                        val nextFeed = response.body()?.data?.socialFeed ?: emptyList()
                        if (nextFeed.size < feedLimit) {
                            Timber.d("Last group is received")
                            feedExhausted = true
                        } else {
                            Timber.d("Next page for topic groups is available")
                            feedOffset += feedLimit
                        }

                        // raw news feed entries are converted into typed items by their "type" value
                        for (i in 0 until (response.body()?.data?.newsFeed?.size ?: 0)) {
                            // Each raw newsFeed entry arrives as a Gson LinkedTreeMap. It is
                            // turned back into a JSON tree so Gson can bind it to a concrete item
                            // class, and a fresh Gson instance is built for each entry.
                            val data = response.body()?.data?.newsFeed?.get(i) as LinkedTreeMap<String, Any>
                            val gson = Gson()
                            val reResponse = gson.toJsonTree(data)
                            val reResponseObject = reResponse.asJsonObject
                            // The type value is turned into a string and lowercased with the
                            // default locale, so "News" and "NEWS" both take the news branch. A
                            // missing key becomes the string "null" and falls to the social
                            // branch.
                            when (data["type"].toString().lowercase(Locale.getDefault())) {
                                "news" -> {
                                    // containsValue checks whether any top-level value in the
                                    // entry equals this exact string. Only then is the entry read
                                    // as a FeedItem; any other news entry is read as a
                                    // SocialFeedItem.
                                    if (data.containsValue("onLanguageChangeData")) {
                                        val feedFeedItem =
                                            Gson().fromJson(reResponseObject, FeedItem::class.java)
                                        // Converted items are appended to newsFeedNew on the
                                        // response body itself, so they reach the observer inside
                                        // the data object published below. If newsFeedNew is null,
                                        // the item is dropped.
                                        response.body()?.data?.newsFeedNew?.add(feedFeedItem)
                                    } else {
                                        val feedSocialItem = Gson().fromJson(
                                            reResponseObject,
                                            SocialFeedItem::class.java
                                        )
                                        response.body()?.data?.newsFeedNew?.add(feedSocialItem)
                                    }
                                }
                                else -> {
                                    // Every type other than news is bound as a SocialFeedItem.
                                    val feedSocialItem = Gson().fromJson(
                                        reResponseObject,
                                        SocialFeedItem::class.java
                                    )
                                    response.body()?.data?.newsFeedNew?.add(feedSocialItem)
                                }
                            }
                        }
                        // Published only after every newsFeed entry is converted, so the observer
                        // gets the page together with its converted items.
                        feedPagingLive.value =
                            Resource.success(
                                PagingResult(
                                    isRefresh = isSwipeRefresh,
                                    data = response.body()?.data
                                )
                            )
                    } else {
                        feedPagingLive.value = Resource.error(response.getAppError())
                    }

                    isLoading = false
                }

                override fun onFailure(call: Call<ApiResponse<ResponseFeed>>, t: Throwable) {
                    isLoading = false
                    feedPagingLive.value = Resource.error(failureAppError())
                }

            })
    }


    /**
     * Runs a one-off search with no paging state. It publishes the whole ApiResponse, not only its
     * data, to newsFeedLive.
     */
    fun searchNews(type: String, query: String, defaultLanguage: String) {
        newsFeedLive.value = Resource.loading()
        ApiClient.getApiService().searchNews(type, query, defaultLanguage)
            .enqueue(object : Callback<ApiResponse<List<FeedItem>>> {
                override fun onResponse(
                    call: Call<ApiResponse<List<FeedItem>>>,
                    response: Response<ApiResponse<List<FeedItem>>>
                ) {
                    if (response.isSuccessful)
                        newsFeedLive.value = Resource.success(data = response.body())
                    else
                        newsFeedLive.value = Resource.error(response.getAppError())

                    // Clears the shared isLoading flag without having set it. A search that
                    // finishes while a page load is pending therefore lets canLoadNews and
                    // canLoadFeed return true again.
                    isLoading = false
                }

                override fun onFailure(call: Call<ApiResponse<List<FeedItem>>>, t: Throwable) {
                    isLoading = false
                    newsFeedLive.value = Resource.error(failureAppError())
                }
            })
    }

    /**
     * Works like searchNews for social items and publishes to socialFeedLive.
     */
    fun searchSocialFeed(type: String, query: String, defaultLanguage: String) {
        socialFeedLive.value = Resource.loading()
        ApiClient.getApiService().searchSocial(type, query, defaultLanguage)
            .enqueue(object : Callback<ApiResponse<List<SocialFeedItem>>> {
                override fun onResponse(
                    call: Call<ApiResponse<List<SocialFeedItem>>>,
                    response: Response<ApiResponse<List<SocialFeedItem>>>
                ) {
                    if (response.isSuccessful)
                        socialFeedLive.value = Resource.success(data = response.body())
                    else
                        socialFeedLive.value = Resource.error(response.getAppError())

                    isLoading = false
                }

                override fun onFailure(call: Call<ApiResponse<List<SocialFeedItem>>>, t: Throwable) {
                    isLoading = false
                    socialFeedLive.value = Resource.error(failureAppError())
                }
            })
    }


    /**
     * Publishes only the data part of the response to commentLive. A successful response without a
     * body gives a success holding null.
     */
    fun postComment(body: CommentRequest) {
        commentLive.value = Resource.loading()
        ApiClient.getApiService().postComment(body)
            .enqueue(object : Callback<ApiResponse<ResponseComment>> {
                override fun onResponse(
                    call: Call<ApiResponse<ResponseComment>>,
                    response: Response<ApiResponse<ResponseComment>>
                ) {
                    if (response.isSuccessful)
                        commentLive.value = Resource.success(data = response.body()?.data)
                    else {
                        commentLive.value =
                            Resource.error(response.getAppError())
                    }

                    isLoading = false
                }

                override fun onFailure(call: Call<ApiResponse<ResponseComment>>, t: Throwable) {
                    isLoading = false
                    commentLive.value = Resource.error(failureAppError())
                }
            })

    }

    /**
     * Results of this call reach observers through commentActionLive in the order responses
     * arrive, mixed with edit and delete results.
     */
    fun replyToComment(body: CommentRequest) {
        commentActionLive.value = Resource.loading()
        ApiClient.getApiService().replyToComment(body)
            .enqueue(object : Callback<ApiResponse<ResponseComment>> {
                override fun onResponse(
                    call: Call<ApiResponse<ResponseComment>>,
                    response: Response<ApiResponse<ResponseComment>>
                ) {
                    if (response.isSuccessful) {

                        commentActionLive.value = Resource.success(data = response.body()?.data)
                    } else {
                        commentActionLive.value =
                            Resource.error(response.getAppError())
                    }

                    isLoading = false

                }

                override fun onFailure(call: Call<ApiResponse<ResponseComment>>, t: Throwable) {
                    isLoading = false
                    commentActionLive.value = Resource.error(failureAppError())
                }
            })

    }

    /**
     * Differs from replyToComment only in the endpoint it calls.
     */
    fun editComment(body: CommentRequest) {
        commentActionLive.value = Resource.loading()
        ApiClient.getApiService().editComment(body)
            .enqueue(object : Callback<ApiResponse<ResponseComment>> {
                override fun onResponse(
                    call: Call<ApiResponse<ResponseComment>>,
                    response: Response<ApiResponse<ResponseComment>>
                ) {
                    if (response.isSuccessful)
                        commentActionLive.value = Resource.success(data = response.body()?.data)
                    else
                        commentActionLive.value =
                            Resource.error(response.getAppError())


                    isLoading = false
                }

                override fun onFailure(call: Call<ApiResponse<ResponseComment>>, t: Throwable) {
                    isLoading = false
                    commentActionLive.value = Resource.error(failureAppError())
                }
            })

    }


    /**
     * Differs from replyToComment only in the endpoint it calls.
     */
    fun deleteComment(body: CommentRequest) {
        commentActionLive.value = Resource.loading()
        ApiClient.getApiService().deleteComment(body)
            .enqueue(object : Callback<ApiResponse<ResponseComment>> {
                override fun onResponse(
                    call: Call<ApiResponse<ResponseComment>>,
                    response: Response<ApiResponse<ResponseComment>>
                ) {
                    if (response.isSuccessful)
                        commentActionLive.value = Resource.success(data = response.body()?.data)
                    else
                        commentActionLive.value =
                            Resource.error(response.getAppError())


                    isLoading = false
                }

                override fun onFailure(call: Call<ApiResponse<ResponseComment>>, t: Throwable) {
                    isLoading = false
                    commentActionLive.value = Resource.error(failureAppError())
                }
            })

    }


    /**
     * Pages a post's comments with the feed paging counters. It starts from whatever offset
     * loadFeed left, and it changes the offset and exhaustion flag that loadFeed and canLoadFeed
     * use next.
     */
    fun loadCommentPage(
        isSwipeRefresh: Boolean,
        postId: String,
        sortBy: String?,
        filterBy: String?
    ) {
        isLoading = true
        // Unlike loadFeed, exhaustion is cleared before the request, so it stays cleared even if
        // the refresh then fails.
        if (isSwipeRefresh) {
            feedExhausted = false
            feedOffset = 0
        }
        commentPagingLive.value = Resource.loading()

        // Null sort and filter values are sent as empty strings.
        ApiClient.getApiService().getSocialFeedById(
            feedOffset,
            feedLimit,
            postId,
            filterBy.orEmpty(),
            sortBy.orEmpty()
        ).enqueue(object : Callback<ApiResponse<ResponseComment>> {
            override fun onFailure(call: Call<ApiResponse<ResponseComment>>, t: Throwable) {
                isLoading = false
                commentPagingLive.value = Resource.error(failureAppError())
            }

            override fun onResponse(
                call: Call<ApiResponse<ResponseComment>>,
                response: Response<ApiResponse<ResponseComment>>
            ) {
                if (response.isSuccessful) {
                    // Uses the same page rule with feedLimit 20: 20 comments advance feedOffset by
                    // 20, and fewer set feedExhausted. A missing comment list counts as empty.
                    val nextFeed = response.body()?.data?.comments ?: arrayListOf()
                    if (nextFeed.size < feedLimit) {
                        Timber.d("Last group is received")
                        feedExhausted = true
                    } else {
                        Timber.d("Next page for topic groups is available")
                        feedOffset += feedLimit
                    }

                    commentPagingLive.value =
                        Resource.success(
                            PagingResult(
                                isRefresh = isSwipeRefresh,
                                data = response.body()?.data
                            )
                        )
                } else commentPagingLive.value = Resource.error(response.getAppError())

                // Cleared after either outcome, so canLoadFeed can allow the next comment page.
                isLoading = false
            }
        })
    }


    /**
     * Offset and limit come from the caller rather than from this class's counters, so reply
     * paging keeps no state here.
     */
    fun loadCommentReplies(commentReplyOffset: Int, commentId: String, pos: Int, limit: Int) {
        replyLive.value = Resource.loading()
        ApiClient.getApiService().getReplyList(commentReplyOffset, limit, commentId)
            .enqueue(object : Callback<ApiResponse<ResponseComment>> {
                override fun onResponse(
                    call: Call<ApiResponse<ResponseComment>>,
                    response: Response<ApiResponse<ResponseComment>>
                ) {
                    if (response.isSuccessful) {
                        // Stamps the caller's pos onto the returned data as adapterPos, so the
                        // result carries back the position it was requested for. Nothing is
                        // stamped when the body or data is null.
                        response.body()?.data?.let { it.adapterPos = pos }
                        replyLive.value = Resource.success(data = response.body()?.data)
                    } else replyLive.value = Resource.error(response.getAppError())

                    isLoading = false
                }

                override fun onFailure(call: Call<ApiResponse<ResponseComment>>, t: Throwable) {
                    isLoading = false
                    replyLive.value = Resource.error(failureAppError())
                }
            })
    }


    /**
     * The type string is passed to likeComment unchanged.
     */
    fun reactToComment(commentId: String, type: String) {
        commentReactLive.value = Resource.loading()

        ApiClient.getApiService().likeComment(commentId, type)
            .enqueue(object : Callback<ApiResponse<ResponseComment>> {
                override fun onResponse(
                    call: Call<ApiResponse<ResponseComment>>,
                    response: Response<ApiResponse<ResponseComment>>
                ) {

                    if (response.isSuccessful)
                        // Success carries no data, so observers see only the status.
                        commentReactLive.value = Resource.success()
                    else
                        commentReactLive.value = Resource.error(response.getAppError())

                    isLoading = false
                }

                override fun onFailure(call: Call<ApiResponse<ResponseComment>>, t: Throwable) {
                    isLoading = false
                    commentReactLive.value = Resource.error(failureAppError())
                }
            })

    }

    /**
     * Requests the reasons in the saved language. This call never reads or changes isLoading.
     */
    fun loadReasons() {
        reasonsLive.value = Resource.loading()
        ApiClient.getApiService().getReasons(LanguagePrefs.getLanguage())
            .enqueue(object : Callback<ApiResponse<ResponseComment>> {
                override fun onResponse(
                    call: Call<ApiResponse<ResponseComment>>,
                    response: Response<ApiResponse<ResponseComment>>
                ) {
                    if (response.isSuccessful)
                        reasonsLive.value = Resource.success(data = response.body()?.data)
                    else
                        reasonsLive.value = Resource.error(response.getAppError())

                }

                override fun onFailure(call: Call<ApiResponse<ResponseComment>>, t: Throwable) {
                    reasonsLive.value = Resource.error(failureAppError())
                }
            })
    }

    /**
     * Likes a post and publishes the result to postLikeLive, tagged with the adapter position the
     * caller supplied.
     */
    fun likePost(postId: String, postAdapterPos: Int) {
        postLikeLive.value = Resource.loading()
        ApiClient.getApiService().likePost(postId)
            .enqueue(object : Callback<ApiResponse<ResponseComment>> {
                override fun onResponse(
                    call: Call<ApiResponse<ResponseComment>>,
                    response: Response<ApiResponse<ResponseComment>>
                ) {
                    if (response.isSuccessful) {
                        // Like loadCommentReplies, stamps postAdapterPos onto the returned data so
                        // the observer knows which post the result belongs to.
                        response.body()?.data?.let {
                            it.adapterPos = postAdapterPos
                        }

                        postLikeLive.value = Resource.success(data = response.body()?.data)
                    } else
                        postLikeLive.value = Resource.error(response.getAppError())

                    // Clears the shared flag here as well, even though likePost never sets it.
                    isLoading = false
                }

                override fun onFailure(call: Call<ApiResponse<ResponseComment>>, t: Throwable) {
                    isLoading = false
                    postLikeLive.value = Resource.error(failureAppError())

                }
            })
    }

}
