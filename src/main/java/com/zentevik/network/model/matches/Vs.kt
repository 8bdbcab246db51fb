/*
 * Parcelable pair of match data: an optional nested LastMatch, a link and two point values kept as
 * strings. The write and read paths must keep the same field order.
 */
package com.zentevik.network.model.matches

import android.os.Parcel
import android.os.Parcelable

data class Vs(
    val last_match: LastMatch? = null,
    val vs_link: String? = null,
    val team1_points: String? = null,
    val team2_points: String? = null
) : Parcelable {
    /**
     * The leading int tells whether a LastMatch follows; 0 means it was null and nothing else was
     * written for it.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) LastMatch.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            if (last_match != null) {
                writeInt(1)
                // LastMatch writes inline here, so its own read must stop exactly where vs_link
                // begins.
                last_match.writeToParcel(parcel, 0)
            } else {
                writeInt(0)
            }
            writeString(vs_link)
            writeString(team1_points)
            writeString(team2_points)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Vs> {
        override fun createFromParcel(parcel: Parcel): Vs {
            return Vs(parcel)
        }

        override fun newArray(size: Int): Array<Vs?> {
            return arrayOfNulls(size)
        }
    }
}
