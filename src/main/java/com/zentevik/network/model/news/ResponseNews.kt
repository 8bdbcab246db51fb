/*
 * Holds a news response read by Gson: the feed items and their count.
 */
package com.zentevik.network.model.news

import com.google.gson.annotations.SerializedName

data class ResponseNews(
    @SerializedName("feed")
    val feed: List<FeedItem>? = null,
    @SerializedName("count")
    val count: Int? = null,
)
