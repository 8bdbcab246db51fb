/*
 * Gson model of a tournament record with dates and timezone as raw strings, blocked and deleted
 * flags, and per-language names; the server keys _id and __v map to id and V, and nothing here
 * parses or checks them.
 */
package com.zentevik.network.model.drawsFixture

import com.google.gson.annotations.SerializedName

data class Tournament(

	@SerializedName("isDeleted")
	val isDeleted: Boolean? = null,

	@SerializedName("endDate")
	val endDate: String? = null,

	@SerializedName("timezone")
	val timezone: String? = null,

	@SerializedName("translations")
	val translations: List<TranslationsItem?>? = null,

	@SerializedName("tournamentId")
	val tournamentId: String? = null,

	@SerializedName("__v")
	val V: Int? = null,

	@SerializedName("isBlocked")
	val isBlocked: Boolean? = null,

	@SerializedName("fullTournamentName")
	val fullTournamentName: String? = null,

	@SerializedName("_id")
	val id: String? = null,

	@SerializedName("startDate")
	val startDate: String? = null
)
