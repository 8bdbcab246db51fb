/*
 * Parcels a player's per-event ranks, which are kept as nullable strings rather than numbers.
 */
package com.zentevik.network.model.player

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A player's rank in each event; an event the player doesn't play is "".
 */
data class WorldRanking(

    @field:SerializedName("men_single")
    val men_single: String? = null,

    @field:SerializedName("women_single")
    val women_single: String? = null,

    @field:SerializedName("men_doubles")
    val men_doubles: String? = null,

    @field:SerializedName("women_doubles")
    val women_doubles: String? = null,

    @field:SerializedName("mixed")
    val mixed: String? = null
) : Parcelable {
    /**
     * Reads the five ranks in the written order: men's singles, women's singles, men's doubles,
     * women's doubles, mixed. All are strings, so a reordering would not fail but would show ranks
     * under the wrong event.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(men_single)
        parcel.writeString(women_single)
        parcel.writeString(men_doubles)
        parcel.writeString(women_doubles)
        parcel.writeString(mixed)
    }

    override fun describeContents(): Int = 0

    /**
     * Android finds the creator through this companion's static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<WorldRanking> {
        override fun createFromParcel(parcel: Parcel): WorldRanking = WorldRanking(parcel)

        override fun newArray(size: Int): Array<WorldRanking?> = arrayOfNulls(size)
    }
}
