/*
 * Holds the player list that Gson fills from one page's answer.
 */
package com.zentevik.network.model.player

import com.google.gson.annotations.SerializedName

/**
 * The players of one page of the players list.
 */
class Players {
    @SerializedName("players")
    var players: List<Player>? = null
}
