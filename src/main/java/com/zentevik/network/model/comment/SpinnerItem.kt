/*
 * Pairs a filter value with a title; toString returns the title, or an empty string when the title
 * is null.
 */
package com.zentevik.network.model.comment

import com.google.gson.annotations.SerializedName

data class SpinnerItem(
    @SerializedName("filter") val filter: String? = null,
    @SerializedName("title") val title: String? = null
) {
    override fun toString(): String {
        return title ?: ""
    }
}
