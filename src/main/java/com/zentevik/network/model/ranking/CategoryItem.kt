/*
 * Holds a ranking category label with its id and translations, every field optional.
 */
package com.zentevik.network.model.ranking

data class CategoryItem(

	val translations: List<TranslationsItem>? = null,

	val _id: String? = null,

	val category: String? = null
)
