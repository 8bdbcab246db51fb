/*
 * Groups a converted date, one MatchData and a list of MatchData into a Parcelable. The nested
 * values are written inline through their own writeToParcel and read back through
 * MatchData.CREATOR. The Parcel constructor and writeToParcel must follow the same order:
 * convertedDate, _id, then tournaments.
 */
package com.zentevik.network.model.matches

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class MatchDetailData(
    val convertedDate: String? = null,
    val _id: MatchData? = null,
    val tournaments: ArrayList<MatchData>? = null
) : Parcelable {
    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) MatchData.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) {
            // The count follows the presence flag. Because the loop stops when count reaches zero,
            // flag 1 with count 0 reads back as an empty list, while flag 0 gives null.
            var count = parcel.readInt()
            val list = ArrayList<MatchData>(count)
            while (count != 0) {
                list.add(MatchData.CREATOR.createFromParcel(parcel))
                count--
            }
            list
        } else {
            null
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(convertedDate)
        if (_id != null) {
            parcel.writeInt(1)
            _id.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (tournaments != null) {
            parcel.writeInt(1)
            // For example, two tournaments write 1, then 2, then both MatchData bodies back to
            // back, which is the sequence the constructor expects.
            parcel.writeInt(tournaments.size)
            for (data in tournaments) {
                data.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MatchDetailData> {
        override fun createFromParcel(parcel: Parcel): MatchDetailData {
            return MatchDetailData(parcel)
        }

        override fun newArray(size: Int): Array<MatchDetailData?> {
            return arrayOfNulls(size)
        }
    }


}
