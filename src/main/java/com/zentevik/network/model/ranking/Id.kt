/*
 * Key of a ranking entry; change is the only field without a default.
 */
package com.zentevik.network.model.ranking

data class Id(

	val country: Country? = null,

	val change: Int,

	val rankingType: String? = null,

	val rank: String? = null,

	val category: String? = null,

	val points: String? = null
)
