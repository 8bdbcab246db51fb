/*
 * Gson model with a nullable Players value and a nullable screen number, both marked @Expose.
 */
package com.zentevik.network.model.player

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Data {
    @SerializedName("players")
    @Expose
    var players: Players? = null

    @SerializedName("screen")
    @Expose
    var screen: Int? = null
}
