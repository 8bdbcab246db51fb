/*
 * Gson-mapped pair of image strings, a thumbnail and an original, either possibly null.
 */
package com.zentevik.network.model.contests.scores

import com.google.gson.annotations.SerializedName

data class Image(

	@field:SerializedName("thumbnail")
	val thumbnail: String? = null,

	@field:SerializedName("original")
	val original: String? = null
)
