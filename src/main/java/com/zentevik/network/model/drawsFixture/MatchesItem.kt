/*
 * Gson model of a single match within a stage. It carries each side's team entries, player lists
 * and country entry, plus the score and winner as strings and a serial number.
 */
package com.zentevik.network.model.drawsFixture

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MatchesItem(

	@field:SerializedName("draw_id")
	val drawId: String? = null,

	@field:SerializedName("team_1")
	val team1: List<Team2Item?>? = null,

	@field:SerializedName("score")
	val score: String? = null,

	@field:SerializedName("winner")
	val winner: String? = null,

	@field:SerializedName("team2Players")
	val team2Players: ArrayList<TeamPlayersItem>? = null,

	@field:SerializedName("team1Players")
	val team1Players: ArrayList<TeamPlayersItem>? = null,

	@field:SerializedName("serial_no")
	val serialNo: Int? = null,

	@field:SerializedName("team_2")
	val team2: List<Team2Item>? = null,

	@field:SerializedName("country2")
	val country2: TeamPlayersItem? = null,

	@field:SerializedName("country1")
	val country1: TeamPlayersItem? = null
) : Parcelable
