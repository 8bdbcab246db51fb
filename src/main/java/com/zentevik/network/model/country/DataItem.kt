/*
 * A Gson-mapped country and language entry that Android can also pass between components as a
 * Parcel. writeToParcel writes the fields in a fixed order, and CREATOR.createFromParcel reads
 * them back in exactly that order. The nested OnLanguageChangeData and Image objects are written
 * and read by their own writeToParcel and CREATOR.
 */
package com.zentevik.network.model.country

import android.os.Parcel
import android.os.Parcelable

import com.zentevik.network.model.Image

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a null value survives a parcel round trip as null. isSelected
 * defaults to false instead of null.
 */
data class DataItem(
    @field:SerializedName("onLanguageChangeData")
    val onLanguageChangeData: OnLanguageChangeData? = null,
    @field:SerializedName("image")
    val image: Image? = null,
    @field:SerializedName("alpha2Code")
    val alpha2Code: String? = null,
    @field:SerializedName("_id")
    var id: String? = null,
    @field:SerializedName("isSelected")
    var isSelected: Boolean? = false,
    @field:SerializedName("nativeLang")
    var nativeLang: String? = null,
    @field:SerializedName("language")
    var language: String? = null,
    @field:SerializedName("locale")
    var locale: String? = null,
    @field:SerializedName("languageCode")
    var languageCode: String? = null,
    @field:SerializedName("notificationTitle")
    var notificationTitle: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The nested object is written inline right after its flag, so the reader must take the
        // flag first and only then call that class's CREATOR.
        if (onLanguageChangeData != null) {
            parcel.writeInt(1)
            onLanguageChangeData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (image != null) {
            parcel.writeInt(1)
            image.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // writeString encodes null itself, so the string fields need no separate flag.
        parcel.writeString(alpha2Code)
        parcel.writeString(id)
        // isSelected is copied to a local because it is a var, and only a local allows the null
        // check to smart-cast.
        val selected = isSelected
        if (selected != null) {
            parcel.writeInt(1)
            // The Boolean takes two ints: true is written as 1,1 and false as 1,0, while null is a
            // single 0.
            parcel.writeInt(if (selected) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(nativeLang)
        parcel.writeString(language)
        parcel.writeString(locale)
        parcel.writeString(languageCode)
        parcel.writeString(notificationTitle)
    }


    companion object CREATOR : Parcelable.Creator<DataItem> {
        override fun createFromParcel(parcel: Parcel): DataItem {
            // The arguments are positional and must follow the order used in writeToParcel.
            // Reordering one would shift every later read onto the wrong field.
            return DataItem(
                if (parcel.readInt() != 0) OnLanguageChangeData.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<DataItem?> {
            return arrayOfNulls(size)
        }
    }
}
