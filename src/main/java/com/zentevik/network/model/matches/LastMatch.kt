/*
 * Carries five optional text fields about an earlier match as a Parcelable. Every field is written
 * and read as a plain string in declaration order, so no presence flags are needed.
 */
package com.zentevik.network.model.matches

import android.os.Parcel
import android.os.Parcelable

data class LastMatch(
    val date: String? = null,
    val score: String? = null,
    val iso_date: String? = null,
    val tournament: String? = null,
    val win: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Order must stay date, score, iso_date, tournament, win to match the Parcel constructor.
     * writeString handles null values directly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeString(score)
        parcel.writeString(iso_date)
        parcel.writeString(tournament)
        parcel.writeString(win)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LastMatch> {
        override fun createFromParcel(parcel: Parcel): LastMatch {
            return LastMatch(parcel)
        }

        override fun newArray(size: Int): Array<LastMatch?> {
            return arrayOfNulls(size)
        }
    }


}
