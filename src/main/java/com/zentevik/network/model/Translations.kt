/*
 * Parcels localized names between screens as two nullable strings.
 */
package com.zentevik.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The names of a player or a tournament in the chosen language.
 */
data class Translations(

    @field:SerializedName("name")
    val name: String? = null,

    @field:SerializedName("fullTournamentName")
    val fullTournamentName: String? = null
) : Parcelable {
    /**
     * Reads name and then fullTournamentName, the order writeToParcel writes them; swapping either
     * side would swap the fields.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(fullTournamentName)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion named CREATOR is the static field Android reads to rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<Translations> {
        override fun createFromParcel(parcel: Parcel): Translations = Translations(parcel)

        override fun newArray(size: Int): Array<Translations?> = arrayOfNulls(size)
    }
}
