/*
 * Carries a ranking response as nullable category and type lists, defaulting to null.
 */
package com.zentevik.network.model.ranking

data class ResponseRanking(
    val category: List<CategoryItem?>? = null,
    val type: List<TypeItem?>? = null
)
