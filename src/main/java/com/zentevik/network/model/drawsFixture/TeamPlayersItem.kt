/*
 * Player entry that links an id to a Translations object and an Image; it is made Parcelable by
 * writing each nested object behind an int presence flag.
 */
package com.zentevik.network.model.drawsFixture

import android.os.Parcel
import android.os.Parcelable

import com.zentevik.network.model.draws.Image

import com.google.gson.annotations.SerializedName

data class TeamPlayersItem(

	@SerializedName("player_id")
	val playerId: String? = null,

	@SerializedName("translations")
	val translations: Translations? = null,

	@SerializedName("image")
	val countryImage: Image? = null
): Parcelable {
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readInt().takeIf { it != 0 }?.let { Translations(parcel) },
		parcel.readInt().takeIf { it != 0 }?.let { Image.CREATOR.createFromParcel(parcel) }
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(playerId)
		// Writes 1 and then the object, or only 0; the constructor's takeIf checks depend on this,
		// and the two fields must stay in this order.
		if (translations != null) {
			parcel.writeInt(1)
			translations.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}

		if (countryImage != null) {
			parcel.writeInt(1)
			countryImage.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<TeamPlayersItem> {
		override fun createFromParcel(parcel: Parcel): TeamPlayersItem {
			return TeamPlayersItem(parcel)
		}

		override fun newArray(size: Int): Array<TeamPlayersItem?> {
			return arrayOfNulls(size)
		}
	}
}
