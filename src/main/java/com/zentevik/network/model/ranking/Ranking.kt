/*
 * Holds one ranking's player lists and identifier; every field defaults to null.
 */
package com.zentevik.network.model.ranking

data class Ranking(
    val players: List<PlayersItem?>? = null,
    val _id: Id? = null,
    val playersInfo: List<PlayersInfoItem?>? = null
)
