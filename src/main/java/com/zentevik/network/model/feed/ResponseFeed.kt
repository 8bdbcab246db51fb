/*
 * Feed response payload: social posts and ads are typed lists, while news items stay as Gson's
 * untyped LinkedTreeMap key-value maps.
 */
package com.zentevik.network.model.feed

import com.google.gson.internal.LinkedTreeMap

data class ResponseFeed(

    val count: Int? = null,

    val socialFeed: List<SocialFeedItem?>? = null,

    val newsFeed: List<LinkedTreeMap<String, Any?>?>? = null,

    val newsFeedNew: ArrayList<Any>? = ArrayList(),

    val Advt: List<AdvtItem?>? = null
)
