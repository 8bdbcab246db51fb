/*
 * Wraps the ranking list; the annotation binds it to the JSON key ranking.
 */
package com.zentevik.network.model.ranking

import com.google.gson.annotations.SerializedName

data class DataRanking(

	@SerializedName("ranking")
	val ranking: ArrayList<Ranking>? = null
)
