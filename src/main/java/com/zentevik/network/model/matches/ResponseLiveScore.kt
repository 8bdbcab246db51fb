/*
 * Gson maps the JSON keys statusCode, message and data onto these fields, and any absent key
 * leaves its field null.
 */
package com.zentevik.network.model.matches

import com.google.gson.annotations.SerializedName

data class ResponseLiveScore(

    @field:SerializedName("statusCode")
    val statusCode: Int? = null,

    @field:SerializedName("message")
    val message: String? = null,

    @field:SerializedName("data")
    val data: ArrayList<MatchDetailData>? = null
)
