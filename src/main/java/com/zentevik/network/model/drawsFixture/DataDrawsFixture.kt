/*
 * Gson model of one draw: its tournament references, winners, draw settings, and a list of stages
 * whose matches carry the results. Every property defaults to null, so a missing JSON key reads as
 * null.
 */
package com.zentevik.network.model.drawsFixture

import com.google.gson.annotations.SerializedName

/**
 * Some property names differ from their JSON keys, such as "_id" to id and
 * "qualification_consolation" to qualificationConsolation. Renaming a property does not change
 * parsing, but editing an annotation string does. size arrives as a String, not a number.
 */
data class DataDrawsFixture(

	@field:SerializedName("tournamentName")
	val tournamentName: TournamentName? = null,

	@field:SerializedName("winner")
	val winner: List<WinnerItem>? = null,

	@field:SerializedName("size")
	val size: String? = null,

	@field:SerializedName("tournamentId")
	val tournamentId: String? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("stages")
	val stages: ArrayList<StagesItem>? = null,

	@field:SerializedName("qualification_consolation")
	val qualificationConsolation: String? = null,

	@field:SerializedName("draw_type")
	val drawType: String? = null,

	@field:SerializedName("_id")
	val id: String? = null,

	@field:SerializedName("tournament")
	val tournament: Tournament? = null
)
