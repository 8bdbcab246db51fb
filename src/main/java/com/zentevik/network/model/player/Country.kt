/*
 * Pairs an optional Image with optional OnLanguageChangeData and flattens both into one Parcel
 * through their own writeToParcel and CREATOR. Each nested value comes after a presence flag, and
 * the reader checks that flag before it calls the matching CREATOR.
 */
package com.zentevik.network.model.player

import android.os.Parcel
import android.os.Parcelable
import com.zentevik.network.model.Image
import com.zentevik.network.model.country.OnLanguageChangeData

data class Country(
    val image: Image? = null,
    val onLanguageChangeData: OnLanguageChangeData? = null,
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // each nested value is preceded by 1 when present, 0 when null
        val image = this.image
        if (image != null) {
            parcel.writeInt(1)
            // The nested writer appends its own fields inline, so the flag for
            // onLanguageChangeData follows whatever Image writes.
            image.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val onLanguageChangeData = this.onLanguageChangeData
        if (onLanguageChangeData != null) {
            parcel.writeInt(1)
            onLanguageChangeData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel): Country {
            // The first flag and object belong to image and the second to onLanguageChangeData, in
            // the same order writeToParcel used. A parcel of 0 then 0 gives Country(null, null).
            return Country(
                if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) OnLanguageChangeData.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }
    }
}
