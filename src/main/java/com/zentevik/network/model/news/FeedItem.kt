/*
 * Gson maps one news feed entry; only onLanguageChangeData is mutable after parsing.
 */
package com.zentevik.network.model.news

import com.google.gson.annotations.SerializedName

data class FeedItem(
    @SerializedName("onLanguageChangeData")
    var onLanguageChangeData: OnLanguageChangeData? = null,
    @SerializedName("createdAt")
    val createdAt: String? = null,
    @SerializedName("_id")
    val id: String? = null
)
