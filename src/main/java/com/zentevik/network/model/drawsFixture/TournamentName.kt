/*
 * Parcelable draw or tournament label whose toString returns only the name, so it reads as that
 * name wherever it is turned into text.
 */
package com.zentevik.network.model.drawsFixture

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TournamentName(

	@SerializedName("fullTournamentName")
	val fullTournamentName: String? = null,

	@SerializedName("_id")
	val id: String? = null,

	@SerializedName("id")
	val drawId: String? = null,

	@SerializedName("name")
	val name: String? = null,

	@SerializedName("size")
	val size: String? = null
) : Parcelable {
    /**
     * Returns an empty string rather than "null" when name is missing.
     */
    override fun toString(): String {
        return name?:""
    }

	/**
	 * Reads the five strings in exactly the order writeToParcel writes them; a new field must be
	 * added at the same position in both.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString()
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(fullTournamentName)
		parcel.writeString(id)
		parcel.writeString(drawId)
		parcel.writeString(name)
		parcel.writeString(size)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<TournamentName> {
		override fun createFromParcel(parcel: Parcel): TournamentName {
			return TournamentName(parcel)
		}

		override fun newArray(size: Int): Array<TournamentName?> {
			return arrayOfNulls(size)
		}
	}
}
