/*
 * Holds one localized tournament name; @SerializedName maps the JSON keys "_id" and "lang" onto
 * Kotlin properties.
 */
package com.zentevik.network.model.drawsFixture

import com.google.gson.annotations.SerializedName

data class TranslationsItem(
    @SerializedName("fullTournamentName")
    val fullTournamentName: String? = null,

    @SerializedName("_id")
    val id: String? = null,

    @SerializedName("lang")
    val lang: String? = null
)
