/*
 * Describes one winning player in a draws fixture, using @SerializedName to map snake_case JSON
 * keys onto camelCase properties, all nullable Strings.
 */
package com.zentevik.network.model.drawsFixture

import com.google.gson.annotations.SerializedName

data class WinnerItem(

    @SerializedName("country_code")
    val countryCode: String? = null,

    @SerializedName("player_id")
    val playerId: String? = null,

    @SerializedName("_id")
    val id: String? = null,

    @SerializedName("player")
    val player: String? = null
)
