/*
 * Short player summary with country code and name; every field is optional.
 */
package com.zentevik.network.model.ranking

data class PlayersInfoItem(

	val countryCode: String? = null,

	val player_id: String? = null,

	val countryName: String? = null,

	val _id: String? = null,

	val playerName: String? = null
)
