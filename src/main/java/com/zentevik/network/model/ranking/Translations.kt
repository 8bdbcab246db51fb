/*
 * Wraps a single optional name, which is null when absent.
 */
package com.zentevik.network.model.ranking

data class Translations(
	val name: String? = null
)
