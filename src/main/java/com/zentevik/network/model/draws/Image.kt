/*
 * Parcels a logo or flag as two nullable strings. Code in the same package, such as DrawsItem,
 * gets this Image rather than the model one.
 */
package com.zentevik.network.model.draws

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A tournament logo or a country flag: full size and thumbnail addresses.
 */
data class Image(

    @field:SerializedName("thumbnail")
    val thumbnail: String? = null,

    @field:SerializedName("original")
    val original: String? = null
) : Parcelable {
    /**
     * Reads thumbnail and then original, matching writeToParcel.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(thumbnail)
        parcel.writeString(original)
    }

    override fun describeContents(): Int = 0

    /**
     * Supplies the static CREATOR through the named companion, as Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image = Image(parcel)

        override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
    }
}
