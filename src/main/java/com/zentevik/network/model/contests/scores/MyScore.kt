/*
 * Gson-mapped score record with user IDs; score entries and the _id value stay untyped.
 */
package com.zentevik.network.model.contests.scores

import com.google.gson.annotations.SerializedName

data class MyScore(
	@field:SerializedName("score")
	val score: List<Any>? = null,

	@field:SerializedName("userIds")
	val userIds: List<String>? = null,

	@field:SerializedName("_id")
	val id: Any? = null,


)
