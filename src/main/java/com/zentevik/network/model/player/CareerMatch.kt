/*
 * Groups an all-time and a current-year ALL block and parcels them by handing each one to ALL's
 * own writeToParcel and CREATOR.
 */
package com.zentevik.network.model.player

import android.os.Parcel
import android.os.Parcelable

data class CareerMatch(
    val ALL: ALL? = null,
    val CURRENT_YEAR: ALL? = null,
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // each nested value is preceded by 1 when present, 0 when null
        val all = this.ALL
        if (all != null) {
            parcel.writeInt(1)
            // The nested block writes its five strings right after its flag, so the reader must
            // consume them before it reads the next flag.
            all.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val currentYear = this.CURRENT_YEAR
        if (currentYear != null) {
            parcel.writeInt(1)
            currentYear.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CareerMatch> {
        override fun createFromParcel(parcel: Parcel): CareerMatch {
            // Reads in write order: with ALL null and CURRENT_YEAR present, the parcel holds 0,
            // then 1 and five strings, which gives CareerMatch(null, thatBlock).
            return CareerMatch(
                if (parcel.readInt() != 0) com.zentevik.network.model.player.ALL.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) com.zentevik.network.model.player.ALL.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<CareerMatch?> {
            return arrayOfNulls(size)
        }
    }
}
