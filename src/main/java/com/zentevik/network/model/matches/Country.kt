/*
 * Holds a country record whose image, flags and counters may each be absent, and makes it
 * Parcelable so Android can pass it between components. writeToParcel writes the fields in
 * declaration order, and the Parcel constructor reads them back in that same order. Nullable
 * non-string values carry a leading presence int. CREATOR is how Android rebuilds instances.
 */
package com.zentevik.network.model.matches

import android.os.Parcel
import android.os.Parcelable

import com.zentevik.network.model.Image

data class Country(
    val image: Image? = null,
    val alpha3Code: String? = null,
    val isDeleted: Boolean? = null,
    val alpha2Code: String? = null,
    val series: Int? = null,
    val __v: Int? = null,
    val isBlocked: Boolean? = null,
    val _id: String? = null
) : Parcelable {
    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString()
    ) {
    }

    /**
     * Parcel stores no field names, so this order must match the constructor exactly. Adding or
     * reordering a field on one side only shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (image != null) {
            parcel.writeInt(1)
            // Image writes its own fields inline at this position, and the constructor reads them
            // back through Image.CREATOR.
            image.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // Strings get no presence flag because writeString records null itself.
        parcel.writeString(alpha3Code)
        // Booleans take two ints when present: isDeleted = false writes 1 then 0, while null
        // writes a single 0. The reader consumes one or two ints depending on that first value.
        if (isDeleted != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isDeleted) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(alpha2Code)
        if (series != null) {
            parcel.writeInt(1)
            parcel.writeInt(series)
        } else {
            parcel.writeInt(0)
        }
        if (__v != null) {
            parcel.writeInt(1)
            parcel.writeInt(__v)
        } else {
            parcel.writeInt(0)
        }
        if (isBlocked != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isBlocked) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(_id)
    }

    /**
     * Returning 0 declares that the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this object by the name CREATOR when it recreates Country values or arrays of
     * them.
     */
    companion object CREATOR : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel): Country {
            return Country(parcel)
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }
    }
}
