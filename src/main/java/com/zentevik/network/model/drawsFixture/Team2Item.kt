/*
 * Carries the same player fields as Team1Item but is Parcelable, so it can travel between Android
 * components; the parcel constructor reads the three strings back in the order writeToParcel
 * writes them.
 */
package com.zentevik.network.model.drawsFixture

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Team2Item(

	@SerializedName("country_code")
	val countryCode: String? = null,

	@SerializedName("player_id")
	val playerId: String? = null,

	@SerializedName("player")
	val player: String? = null
): Parcelable {
	/**
	 * The read order must match writeToParcel below; swapping two lines would silently put values
	 * into the wrong fields.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readString(),
		parcel.readString()
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(countryCode)
		parcel.writeString(playerId)
		parcel.writeString(player)
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * The companion is named CREATOR so the Android framework can find it when unparceling.
	 */
	companion object CREATOR : Parcelable.Creator<Team2Item> {
		override fun createFromParcel(parcel: Parcel): Team2Item {
			return Team2Item(parcel)
		}

		override fun newArray(size: Int): Array<Team2Item?> {
			return arrayOfNulls(size)
		}
	}
}
