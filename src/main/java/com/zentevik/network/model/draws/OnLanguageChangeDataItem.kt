/*
 * Parcels a localized text block as three nullable strings so that it can travel inside DrawsItem.
 */
package com.zentevik.network.model.draws

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The texts of a tournament, a prize or a rules / copyright page in the chosen language.
 */
data class OnLanguageChangeDataItem(

    @field:SerializedName("name")
    val name: String? = null,

    @field:SerializedName("text")
    val text: String? = null,

    @field:SerializedName("content")
    val content: String? = null
) : Parcelable {
    /**
     * Reads name, text and content in the order they are written. All three are strings, so a
     * mismatch would not fail but would silently swap the texts.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(text)
        parcel.writeString(content)
    }

    override fun describeContents(): Int = 0

    /**
     * DrawsItem calls this directly after reading its presence flag.
     */
    companion object CREATOR : Parcelable.Creator<OnLanguageChangeDataItem> {
        override fun createFromParcel(parcel: Parcel): OnLanguageChangeDataItem = OnLanguageChangeDataItem(parcel)

        override fun newArray(size: Int): Array<OnLanguageChangeDataItem?> = arrayOfNulls(size)
    }
}
