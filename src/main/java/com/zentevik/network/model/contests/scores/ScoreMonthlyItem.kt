/*
 * Gson-mapped entry of a score list, holding the score, deletion and blocked flags, and the "__v"
 * key as V.
 */
package com.zentevik.network.model.contests.scores

import com.google.gson.annotations.SerializedName

data class ScoreMonthlyItem(

	@field:SerializedName("score")
	val score: Int? = null,

	@field:SerializedName("isDeleted")
	val isDeleted: Boolean? = null,

	@field:SerializedName("__v")
	val V: Int? = null,

	@field:SerializedName("isBlocked")
	val isBlocked: Boolean? = null,

	@field:SerializedName("_id")
	val id: String? = null,

	@field:SerializedName("userId")
	val userId: UserData? = null
)
