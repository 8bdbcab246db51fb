/*
 * Gson-mapped holder of UserDetails plus monthly and yearly score lists; both lists reuse
 * ScoreMonthlyItem, so entries share one shape.
 */
package com.zentevik.network.model.contests.scores

import com.google.gson.annotations.SerializedName

data class DataScores(

	@field:SerializedName("userDetails")
	val userDetails: UserDetails? = null,

	@field:SerializedName("scoreMonthly")
	val scoreMonthly: ArrayList<ScoreMonthlyItem>? = null,

	@field:SerializedName("scoreYearly")
	val scoreYearly: ArrayList<ScoreMonthlyItem>? = null
)
