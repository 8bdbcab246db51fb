/*
 * Gson-mapped player entry with country code, id and name; each field stays null when absent.
 */
package com.zentevik.network.model.drawsFixture

import com.google.gson.annotations.SerializedName

data class Team1Item(

	@SerializedName("country_code")
	val countryCode: String? = null,

	@SerializedName("player_id")
	val playerId: String? = null,

	@SerializedName("player")
	val player: String? = null
)
