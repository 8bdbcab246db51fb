/*
 * Groups one stage's matches under the stage "_id", keeping the order of the JSON array.
 */
package com.zentevik.network.model.drawsFixture

import com.google.gson.annotations.SerializedName

data class StagesItem(

	@field:SerializedName("_id")
	val id: String? = null,

	@field:SerializedName("matches")
	val matches: ArrayList<MatchesItem>? = null
)
