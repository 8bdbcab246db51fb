/*
 * Pairs a lang value with category and type strings, all nullable.
 */
package com.zentevik.network.model.ranking

data class TranslationsItem(
    val _id: String? = null,
    val lang: String? = null,
    val category: String? = null,
    val type: String? = null
)
