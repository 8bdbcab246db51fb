/*
 * Carries one contest as Gson maps it, including its tournament, image and list of matches, and
 * lets Android pass it between components as a Parcel. writeToParcel and the Parcel constructor
 * share one fixed field order. Each nullable number, boolean, nested object and list is preceded
 * by an int flag, while strings go through writeString directly. windowCloseTime and matches are
 * var, so they can change after parsing, and the current values are what get parcelled.
 */
package com.zentevik.network.model.contests

import android.os.Parcel
import android.os.Parcelable

import com.zentevik.network.model.draws.Image
import com.zentevik.network.model.draws.OnLanguageChangeDataItem
import com.zentevik.network.model.matches.MatchData
import com.zentevik.network.model.matches.Tournament

import com.google.gson.annotations.SerializedName

data class ContestItem (

	@SerializedName("resultTime") val resultTime : Long? = null,
	@SerializedName("onLanguageChangeData") val onLanguageChangeData : OnLanguageChangeDataItem? = null,
	@SerializedName("createdAt") val createdAt : String? = null,
	@SerializedName("windowCloseTime") var windowCloseTime : Long? = null,
	@SerializedName("isDeleted") val isDeleted : Boolean? = null,
	@SerializedName("tournamentId") val tournamentId : String? = null,
	@SerializedName("isBlocked") val isBlocked : Boolean? = null,
	@SerializedName("startTime") val startTime : Long? = null,
	@SerializedName("_id") val id : String? = null,
	@SerializedName("tournament") val tournament : Tournament? = null,
	@SerializedName("image") val image : Image? = null,
	@SerializedName("matches") var matches : ArrayList<MatchData>? = null
) : Parcelable {
	/**
	 * Reads fields back in the exact order writeToParcel wrote them. Adding or moving a field on
	 * only one side shifts every later read and corrupts the object. Nested types are rebuilt
	 * through their own CREATOR, so their write and read orders must match as well.
	 */
	constructor(parcel: Parcel) : this(
		if (parcel.readInt() != 0) parcel.readLong() else null,
		if (parcel.readInt() != 0) OnLanguageChangeDataItem.CREATOR.createFromParcel(parcel) else null,
		parcel.readString(),
		if (parcel.readInt() != 0) parcel.readLong() else null,
		if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
		parcel.readString(),
		if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
		if (parcel.readInt() != 0) parcel.readLong() else null,
		parcel.readString(),
		if (parcel.readInt() != 0) Tournament.CREATOR.createFromParcel(parcel) else null,
		if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
		if (parcel.readInt() != 0) {
			val size = parcel.readInt()
			ArrayList<MatchData>(size).apply {
				repeat(size) { add(MatchData.CREATOR.createFromParcel(parcel)) }
			}
		} else null) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Each nullable value is preceded by a presence flag
		val resultTime = resultTime
		if (resultTime != null) {
			parcel.writeInt(1)
			parcel.writeLong(resultTime)
		} else {
			parcel.writeInt(0)
		}
		val onLanguageChangeData = onLanguageChangeData
		if (onLanguageChangeData != null) {
			parcel.writeInt(1)
			onLanguageChangeData.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		// Strings carry no separate flag, because Parcel.writeString already records null and
		// readString returns it.
		parcel.writeString(createdAt)
		val windowCloseTime = windowCloseTime
		if (windowCloseTime != null) {
			parcel.writeInt(1)
			parcel.writeLong(windowCloseTime)
		} else {
			parcel.writeInt(0)
		}
		val isDeleted = isDeleted
		if (isDeleted != null) {
			parcel.writeInt(1)
			parcel.writeInt(if (isDeleted) 1 else 0)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(tournamentId)
		val isBlocked = isBlocked
		if (isBlocked != null) {
			parcel.writeInt(1)
			parcel.writeInt(if (isBlocked) 1 else 0)
		} else {
			parcel.writeInt(0)
		}
		val startTime = startTime
		if (startTime != null) {
			parcel.writeInt(1)
			parcel.writeLong(startTime)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(id)
		val tournament = tournament
		if (tournament != null) {
			parcel.writeInt(1)
			tournament.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		val image = image
		if (image != null) {
			parcel.writeInt(1)
			image.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		val matches = matches
		if (matches != null) {
			parcel.writeInt(1)
			parcel.writeInt(matches.size)
			// Each item is written inline without its class name, so the reader must use
			// MatchData.CREATOR to rebuild it.
			for (data in matches) {
				data.writeToParcel(parcel, 0)
			}
		} else {
			parcel.writeInt(0)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<ContestItem> {
		override fun createFromParcel(parcel: Parcel): ContestItem {
			return ContestItem(parcel)
		}

		override fun newArray(size: Int): Array<ContestItem?> {
			return arrayOfNulls(size)
		}
	}


}
