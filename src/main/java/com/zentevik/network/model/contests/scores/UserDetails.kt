/*
 * Gson model of one scoreboard entry, where score and rank default to zero and the user defaults
 * to null.
 */
package com.zentevik.network.model.contests.scores

import com.google.gson.annotations.SerializedName

data class UserDetails(
    @SerializedName("score") val score: Int? = 0,
    @SerializedName("rank") val rank: Int? = 0,
    @SerializedName("userId") val userId: UserData? = null
)
