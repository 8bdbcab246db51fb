/*
 * Holds five nullable statistic strings and lets Android pass them between components as a Parcel.
 * writeToParcel writes the fields in declaration order and CREATOR reads them back in that same
 * order, so the two sides must change together.
 */
package com.zentevik.network.model.player

import android.os.Parcel
import android.os.Parcelable

data class ALL(
    val PLAYED: String? = null,
    val WON: String? = null,
    val LOST: String? = null,
    val EARNINGS: String? = null,
    val BALANCE: String? = null,
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(PLAYED)
        parcel.writeString(WON)
        parcel.writeString(LOST)
        parcel.writeString(EARNINGS)
        parcel.writeString(BALANCE)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ALL> {
        /**
         * Arguments map by position to PLAYED, WON, LOST, EARNINGS and BALANCE, and a null written
         * by writeString comes back as null from readString.
         */
        override fun createFromParcel(parcel: Parcel): ALL {
            return ALL(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ALL?> {
            return arrayOfNulls(size)
        }
    }
}
