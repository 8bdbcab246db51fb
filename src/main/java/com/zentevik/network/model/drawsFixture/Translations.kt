/*
 * Holds a name in one language, tagged by lang, and is Parcelable so that TeamPlayersItem can
 * write it inline into its own parcel.
 */
package com.zentevik.network.model.drawsFixture

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Translations(

	@SerializedName("name")
	val name: String? = null,

	@SerializedName("lang")
	val lang: String? = null
): Parcelable {
	/**
	 * The order name then lang must match writeToParcel, because TeamPlayersItem calls this
	 * constructor directly after reading its presence flag.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readString()
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(name)
		parcel.writeString(lang)
	}

	/**
	 * Returns 0 because the object holds no file descriptors.
	 */
	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<Translations> {
		override fun createFromParcel(parcel: Parcel): Translations {
			return Translations(parcel)
		}

		override fun newArray(size: Int): Array<Translations?> {
			return arrayOfNulls(size)
		}
	}
}
