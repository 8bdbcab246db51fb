/*
 * Bundles singles, mixed and doubles CareerMatch records and parcels them as a flat stream in that
 * order. Each record is written by CareerMatch, which in turn writes its ALL blocks, so one
 * PerformanceData nests three levels of flags and strings in a single Parcel.
 */
package com.zentevik.network.model.player

import android.os.Parcel
import android.os.Parcelable

data class PerformanceData(
    val career_singles: CareerMatch? = null,
    val career_mixed: CareerMatch? = null,
    val career_doubles: CareerMatch? = null,
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // each nested value is preceded by 1 when present, 0 when null
        val career_singles = this.career_singles
        if (career_singles != null) {
            parcel.writeInt(1)
            // The whole singles record, with its own two flags and their string blocks, is written
            // here before the mixed flag.
            career_singles.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val career_mixed = this.career_mixed
        if (career_mixed != null) {
            parcel.writeInt(1)
            career_mixed.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val career_doubles = this.career_doubles
        if (career_doubles != null) {
            parcel.writeInt(1)
            career_doubles.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PerformanceData> {
        override fun createFromParcel(parcel: Parcel): PerformanceData {
            // Reads in the order singles, mixed, doubles. For singles present, mixed null and
            // doubles present, the stream is 1, the singles record, 0, 1, the doubles record, and
            // the result is PerformanceData(singles, null, doubles).
            return PerformanceData(
                if (parcel.readInt() != 0) CareerMatch.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) CareerMatch.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) CareerMatch.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<PerformanceData?> {
            return arrayOfNulls(size)
        }
    }
}
