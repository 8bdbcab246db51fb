/*
 * Holds five nullable strings and makes them passable as an Android Parcel, writing each field and
 * reading it back in declaration order.
 */
package com.zentevik.network.model.player

import android.os.Parcel
import android.os.Parcelable

data class CareerWins(
    val mS: String? = null,
    val mD: String? = null,
    val wS: String? = null,
    val xD: String? = null,
    val wD: String? = null,
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mS)
        parcel.writeString(mD)
        parcel.writeString(wS)
        parcel.writeString(xD)
        parcel.writeString(wD)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CareerWins> {
        override fun createFromParcel(parcel: Parcel): CareerWins {
            // Positional arguments follow the write order mS, mD, wS, xD, wD; if either side were
            // reordered, values would land in the wrong fields with no error.
            return CareerWins(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CareerWins?> {
            return arrayOfNulls(size)
        }
    }
}
