/*
 * Holds two draw fixtures that Gson reads from the keys "draw" and "draw1"; a key missing from the
 * JSON leaves its property null.
 */
package com.zentevik.network.model.drawsFixture

import com.google.gson.annotations.SerializedName

data class DataDraws(

	@field:SerializedName("draw")
	val draws: DataDrawsFixture? = null,

	@field:SerializedName("draw1")
	val draws1: DataDrawsFixture? = null
)
