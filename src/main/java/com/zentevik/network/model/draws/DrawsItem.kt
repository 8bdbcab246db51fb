/*
 * Carries a draws-list tournament between screens, with its nested events, logo and localized
 * texts parcelled inside it.
 */
package com.zentevik.network.model.draws

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zentevik.network.model.drawsFixture.TournamentName

/**
 * A tournament of the draws list: its events (drawId, each one draw) and the draw it opens on.
 */
data class DrawsItem(

    @field:SerializedName("drawId")
    val drawId: ArrayList<TournamentName>? = null,

    @field:SerializedName("draws")
    val draws: TournamentName? = null,

    @field:SerializedName("image")
    val image: Image? = null,

    @field:SerializedName("onLanguageChangeData")
    val onLanguageChangeData: OnLanguageChangeDataItem? = null,

    @field:SerializedName("startDate")
    val startDate: String? = null,

    @field:SerializedName("endDate")
    val endDate: String? = null
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Image here is this
     * package's logo Image, not the model Image with dimensions.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(TournamentName.CREATOR),
        parcel.readParcelable(TournamentName::class.java.classLoader),
        if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) OnLanguageChangeDataItem.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list is written as length -1, which createTypedArrayList turns back into null.
        parcel.writeTypedList(drawId)
        // writeParcelable also writes the class name, which is why the reader passes a class
        // loader.
        parcel.writeParcelable(draws, flags)
        parcel.writeInt(if (image != null) 1 else 0)
        image?.writeToParcel(parcel, flags)
        parcel.writeInt(if (onLanguageChangeData != null) 1 else 0)
        onLanguageChangeData?.writeToParcel(parcel, flags)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DrawsItem> {
        override fun createFromParcel(parcel: Parcel): DrawsItem = DrawsItem(parcel)

        override fun newArray(size: Int): Array<DrawsItem?> = arrayOfNulls(size)
    }
}
