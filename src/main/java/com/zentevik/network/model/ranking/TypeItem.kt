/*
 * Describes a type string with its translations list; every field may be null.
 */
package com.zentevik.network.model.ranking

data class TypeItem(
    val translations: List<TranslationsItem?>? = null,
    val _id: String? = null,
    val type: String? = null
)
