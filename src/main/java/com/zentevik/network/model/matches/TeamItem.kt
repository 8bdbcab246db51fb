/*
 * Holds a team entry's country image, four strings, a list of Long points and a country name, and
 * copies them into and out of an Android Parcel. The order is fixed: countryImage, country,
 * country_code, player_id, name, points, country_name. The constructor reads in exactly that
 * sequence, so adding or moving a field means editing both sides the same way.
 */
package com.zentevik.network.model.matches

import android.os.Parcel
import android.os.Parcelable
import com.zentevik.network.model.Image

data class TeamItem(

    val countryImage: Image? = null,

    val country: String? = null,

    val country_code: String? = null,

    val player_id: String? = null,

    val name: String? = null,

    val points: ArrayList<Long>? = null,

    val country_name: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // Points are stored as a flag, a count, then each value, so [3, 7] becomes 1, 2, 3L,
            // 7L, and an empty list becomes 1, 0, which reads back as an empty ArrayList rather
            // than null.
            val size = parcel.readInt()
            ArrayList<Long>(size).apply {
                repeat(size) { add(parcel.readLong()) }
            }
        } else null,
        parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    // Each nullable value is preceded by an int flag: 1 if present, 0 if null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (countryImage != null) {
            parcel.writeInt(1)
            // Written without a class name, so the constructor must call Image.CREATOR directly
            // instead of readParcelable.
            countryImage.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(country)
        parcel.writeString(country_code)
        parcel.writeString(player_id)
        parcel.writeString(name)
        if (points != null) {
            parcel.writeInt(1)
            parcel.writeInt(points.size)
            for (point in points) {
                parcel.writeLong(point)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(country_name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TeamItem> {
            override fun createFromParcel(parcel: Parcel): TeamItem {
                return TeamItem(parcel)
            }

            override fun newArray(size: Int): Array<TeamItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
