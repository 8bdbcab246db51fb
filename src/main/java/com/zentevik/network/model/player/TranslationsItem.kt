/*
 * Parcels a player's localized name as a single nullable string.
 */
package com.zentevik.network.model.player

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A player's name in the chosen language.
 */
data class TranslationsItem(

    @field:SerializedName("name")
    val name: String? = null
) : Parcelable {
    /**
     * Reads back the one string writeToParcel writes; a null name stays null.
     */
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion named CREATOR supplies the static field Android needs.
     */
    companion object CREATOR : Parcelable.Creator<TranslationsItem> {
        override fun createFromParcel(parcel: Parcel): TranslationsItem = TranslationsItem(parcel)

        override fun newArray(size: Int): Array<TranslationsItem?> = arrayOfNulls(size)
    }
}
