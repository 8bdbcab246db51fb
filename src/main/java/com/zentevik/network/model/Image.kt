/*
 * Carries an API image between screens as a Parcelable, keeping its nullable fields through the
 * round trip.
 */
package com.zentevik.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * An image of the API: its full size and thumbnail addresses and its size in pixels (width,
 * height). Written inline by the models that hold one.
 */
data class Image(

    @field:SerializedName("thumbnail")
    val thumbnail: String? = null,

    @field:SerializedName("original")
    var original: String? = null,

    @field:SerializedName("dimensions")
    val dimensions: List<Int>? = null
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes; createIntArray gives null for an array written as
     * null, so missing dimensions stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.createIntArray()?.toList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(thumbnail)
        parcel.writeString(original)
        // Written as a length and then the values, e.g. [640, 480] becomes 2, 640, 480.
        parcel.writeIntArray(dimensions?.toIntArray())
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR exposes the static field Android looks up when it unparcels.
     */
    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image = Image(parcel)

        override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
    }
}
