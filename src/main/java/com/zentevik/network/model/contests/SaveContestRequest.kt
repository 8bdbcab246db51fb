/*
 * Gson-mapped payload pairing contest and tournament IDs with a list of AnswerData entries and a
 * language code.
 */
package com.zentevik.network.model.contests

import com.google.gson.annotations.SerializedName

data class SaveContestRequest(

	@field:SerializedName("contestId")
	var contestId: String? = null,

	@field:SerializedName("tournamentId")
	var tournamentId: String? = null,

	@field:SerializedName("answers")
	var answers: ArrayList<AnswerData>? = null,

	@field:SerializedName("languageCode")
	var languageCode: String? = null
)
