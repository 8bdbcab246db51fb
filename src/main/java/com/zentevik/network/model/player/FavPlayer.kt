/*
 * Holds two nullable flags; bell defaults to false, fav to null.
 */
package com.zentevik.network.model.player

data class FavPlayer
(
    val fav: Boolean? = null,
    val bell: Boolean? = false,
)
