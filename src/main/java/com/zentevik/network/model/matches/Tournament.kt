/*
 * Carries a tournament record across an Android Parcel. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them, because a Parcel has no field names. Nullable
 * Boolean, Int and nested Translations values are each preceded by an int presence flag (1
 * present, 0 null). Strings are written directly since writeString and readString handle null
 * themselves.
 */
package com.zentevik.network.model.matches

import android.os.Parcel
import android.os.Parcelable
import com.zentevik.network.model.Translations

data class Tournament(
    val isDeleted: Boolean? = null,
    val endDate: String? = null,
    val translations: Translations? = null,
    val tournamentId: String? = null,
    val __v: Int? = null,
    val isBlocked: Boolean? = null,
    val fullTournamentName: String? = null,
    val _id: String? = null,
    val startDate: String? = null
) : Parcelable {
    /**
     * Mirrors writeToParcel step by step; for example isDeleted = false is written as 1 then 0, so
     * the flag reads non-zero and the second int 0 becomes false.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        if (parcel.readInt() != 0) Translations.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            if (isDeleted != null) {
                writeInt(1)
                writeInt(if (isDeleted) 1 else 0)
            } else {
                writeInt(0)
            }
            writeString(endDate)
            if (translations != null) {
                writeInt(1)
                // Translations writes its fields inline in this parcel, so its CREATOR must
                // consume exactly those bytes before tournamentId is read.
                translations.writeToParcel(parcel, 0)
            } else {
                writeInt(0)
            }
            writeString(tournamentId)
            if (__v != null) {
                writeInt(1)
                writeInt(__v)
            } else {
                writeInt(0)
            }
            if (isBlocked != null) {
                writeInt(1)
                writeInt(if (isBlocked) 1 else 0)
            } else {
                writeInt(0)
            }
            writeString(fullTournamentName)
            writeString(_id)
            writeString(startDate)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild Tournament instances and typed arrays from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Tournament> {
        override fun createFromParcel(parcel: Parcel): Tournament {
            return Tournament(parcel)
        }

        override fun newArray(size: Int): Array<Tournament?> {
            return arrayOfNulls(size)
        }
    }
}
