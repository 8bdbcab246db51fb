/*
 * One player entry with image, translations, country code and name; every field is nullable and
 * defaults to null.
 */
package com.zentevik.network.model.ranking

import com.zentevik.network.model.Image

data class PlayersItem(

	val image: Image? = null,

	val player_id: String? = null,

	val countryCode: String? = null,

	val translations: Translations? = null,

	val name: String? = null,

	val _id: String? = null
)
