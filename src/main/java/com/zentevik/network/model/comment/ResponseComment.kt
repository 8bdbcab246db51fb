/*
 * Gson target for comment-related responses, where each nullable field holds one possible payload.
 * Payloads include comment or reply lists, a single added, replied, updated or deleted comment, a
 * post, and report reasons. Callers read whichever field their call fills.
 */
package com.zentevik.network.model.comment

import com.zentevik.network.model.feed.SocialFeedItem
import com.zentevik.network.model.news.FeedItem

import com.google.gson.annotations.SerializedName

data class ResponseComment(
    @SerializedName("feed") val feed: List<FeedItem>? = null,
    @SerializedName("count") val count: Int? = null,
    @SerializedName("adapterPos") var adapterPos: Int? = null,
    @SerializedName("addComment") val addComment: CommentItem? = null,
    @SerializedName("getPost") val getPost: SocialFeedItem? = null,
    @SerializedName("feedSocial") val feedSocial: SocialFeedItem? = null,
    @SerializedName("replies") val replies: ArrayList<CommentItem>? = null,
    @SerializedName("comments") val comments: ArrayList<CommentItem>? = null,
    var isAlreadyLiked: Boolean? = false,
    @SerializedName("reasons") val reasons: ArrayList<ReasonsItem>? = null,
    @SerializedName("reply") var reply: CommentItem? = null,
    @SerializedName("deleteComments") var deleteComments: CommentItem? = null,
    @SerializedName("update") var update: CommentItem? = null,
    @SerializedName("commentId") var commentId: String? = null
)
