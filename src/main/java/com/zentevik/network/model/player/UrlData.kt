/*
 * Parcels one nullable link so that gear entries can travel between screens.
 */
package com.zentevik.network.model.player

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A link of a player's gear (racket, shoe).
 */
data class UrlData(

    @field:SerializedName("url")
    val url: String? = null
) : Parcelable {
    /**
     * Reads back the one string writeToParcel writes, including null.
     */
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    override fun describeContents(): Int = 0

    /**
     * Provides the static CREATOR that Android needs, through the named companion.
     */
    companion object CREATOR : Parcelable.Creator<UrlData> {
        override fun createFromParcel(parcel: Parcel): UrlData = UrlData(parcel)

        override fun newArray(size: Int): Array<UrlData?> = arrayOfNulls(size)
    }
}
