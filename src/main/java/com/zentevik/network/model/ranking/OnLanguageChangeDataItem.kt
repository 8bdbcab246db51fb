/*
 * Pairs a country name with the language it belongs to.
 */
package com.zentevik.network.model.ranking

data class OnLanguageChangeDataItem(

	val languageId: String? = null,

	val _id: String? = null,

	val countryName: String? = null
)
