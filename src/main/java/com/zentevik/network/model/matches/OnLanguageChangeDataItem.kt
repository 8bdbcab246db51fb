/*
 * Holds three optional strings and copies them into and out of an Android Parcel, reading them
 * back in the same order they are written.
 */
package com.zentevik.network.model.matches

import android.os.Parcel
import android.os.Parcelable

data class OnLanguageChangeDataItem(

    val languageId: String? = null,

    val _id: String? = null,

    val countryName: String? = null
) : Parcelable {
    /**
     * Reads languageId, _id, then countryName, the order writeToParcel uses; reordering either
     * side would swap field values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(languageId)
        parcel.writeString(_id)
        parcel.writeString(countryName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OnLanguageChangeDataItem> {
            override fun createFromParcel(parcel: Parcel): OnLanguageChangeDataItem {
                return OnLanguageChangeDataItem(parcel)
            }

            override fun newArray(size: Int): Array<OnLanguageChangeDataItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
