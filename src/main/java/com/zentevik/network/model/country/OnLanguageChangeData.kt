/*
 * A model of three nullable strings that DataItem carries, parcelled in declaration order.
 */
package com.zentevik.network.model.country

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OnLanguageChangeData(
    @field:SerializedName("languageId")
    val languageId: String? = null,
    @field:SerializedName("_id")
    val _id: String? = null,
    @field:SerializedName("countryName")
    val countryName: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * No presence flags are needed because writeString handles null. The order is languageId, _id,
     * countryName, and createFromParcel must read them back in that same sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(languageId)
        parcel.writeString(_id)
        parcel.writeString(countryName)
    }

    companion object CREATOR : Parcelable.Creator<OnLanguageChangeData> {
        override fun createFromParcel(parcel: Parcel): OnLanguageChangeData {
            return OnLanguageChangeData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OnLanguageChangeData?> {
            return arrayOfNulls(size)
        }
    }
}
