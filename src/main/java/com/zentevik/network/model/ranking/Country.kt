/*
 * Describes a country in ranking data with its codes, image, per-language names, deleted and
 * blocked flags and series; every field is nullable and defaults to null.
 */
package com.zentevik.network.model.ranking

import com.zentevik.network.model.Image

data class Country(

	val onLanguageChangeData: List<OnLanguageChangeDataItem>? = null,

	val image: Image? = null,

	val alpha3Code: String? = null,

	val isDeleted: Boolean? = null,

	val alpha2Code: String? = null,

	val series: Int? = null,

	val __v: Int? = null,

	val isBlocked: Boolean? = null,

	val _id: String? = null
)
