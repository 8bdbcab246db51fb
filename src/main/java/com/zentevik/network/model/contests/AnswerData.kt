/*
 * Holds an answer record mapped by Gson (a matches string, a list of TeamItem and an id) and turns
 * it into an Android Parcel and back. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them: matches, then a presence flag followed by the size and items of
 * winData, then id.
 */
package com.zentevik.network.model.contests

import android.os.Parcel
import android.os.Parcelable

import com.zentevik.network.model.matches.TeamItem

import com.google.gson.annotations.SerializedName

data class AnswerData (

	@SerializedName("matches") val matches : String? = null,
	@SerializedName("winData") val winData : ArrayList<TeamItem>? = null,
	@SerializedName("_id") val id : String? = null
) : Parcelable {
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		if (parcel.readInt() != 0) {
			val size = parcel.readInt()
			ArrayList<TeamItem>(size).apply {
				repeat(size) { add(TeamItem.CREATOR.createFromParcel(parcel)) }
			}
		} else null,
		parcel.readString()) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(matches)
		// The list is preceded by a presence flag and its size
		val winData = winData
		if (winData != null) {
			parcel.writeInt(1)
			parcel.writeInt(winData.size)
			for (item in winData) {
				item.writeToParcel(parcel, 0)
			}
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(id)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<AnswerData> {
		override fun createFromParcel(parcel: Parcel): AnswerData {
			return AnswerData(parcel)
		}

		override fun newArray(size: Int): Array<AnswerData?> {
			return arrayOfNulls(size)
		}
	}

}
