/*
 * Holds a user's profile as decoded from JSON and lets Android pass it between components as a
 * Parcelable. The SerializedName keys decide the JSON mapping. writeToParcel and
 * Creator.createFromParcel share one fixed byte layout: the writer emits the fields in constructor
 * order, and the reader consumes them in the same order to rebuild the object through its
 * positional constructor. Most nullable non-string values are written as a presence int followed
 * by the value.
 */
package com.zentevik.network.model.profile

import android.os.Parcel
import android.os.Parcelable

import com.zentevik.network.model.Image
import com.zentevik.network.model.country.DataItem
import com.zentevik.network.model.player.Player

import com.google.gson.annotations.SerializedName

/**
 * Each property reads its JSON key from SerializedName, so names can differ, for example playerId
 * from "player_id" and id from "_id". The nine notification flags default to false when built
 * without that argument, and every other property defaults to null. Being a data class, equals and
 * hashCode cover the var properties too, so changing email or a flag changes the hash of an
 * instance already held in a hash-based collection.
 */
data class ProfileData(

	@field:SerializedName("favCountries")
	val favCountries: List<DataItem>? = null,

	@field:SerializedName("isBlocked")
	val isBlocked: Boolean? = null,

	@field:SerializedName("acessToken")
	val acessToken: String? = null,

	@field:SerializedName("type")
	val type: String? = null,

	@field:SerializedName("createdAt")
	val createdAt: String? = null,

	@field:SerializedName("password")
	val password: String? = null,

	@field:SerializedName("player_id")
	val playerId: List<String?>? = null,

	@field:SerializedName("isDeleted")
	val isDeleted: Boolean? = null,

	@field:SerializedName("__v")
	val V: Int? = null,

	@field:SerializedName("accountDeleted")
	val accountDeleted: Boolean? = null,

	@field:SerializedName("email")
	var email: String? = null,

	@field:SerializedName("favPlayers")
	val favPlayers: List<Player>? = null,

	@field:SerializedName("image")
	val image: Image? = null,

	@field:SerializedName("dateOfBirth")
	val dateOfBirth: Long? = null,

	@field:SerializedName("languageCode")
	var languageCode: String? = null,

	@field:SerializedName("userName")
	var userName: String? = null,

	@field:SerializedName("deviceToken")
	val deviceToken: List<String?>? = null,

	@field:SerializedName("emailVerified")
	val emailVerified: Boolean? = null,

	@field:SerializedName("dob")
	val dob: String? = null,

	@field:SerializedName("_id")
	var id: String? = null,

	@field:SerializedName("loginType")
	var loginType: String? = null,

	@field:SerializedName("contestScore")
	val contestScore: Int? = null,

	@field:SerializedName("country")
	val country: DataItem? = null,

	@field:SerializedName("playersFollowingNotifications")
	var playersFollowingNotifications: Boolean? = false,

	@field:SerializedName("countryFollowingNotifications")
	var countryFollowingNotifications: Boolean? = false,

	@field:SerializedName("contestAlertNotifications")
	var contestAlertNotifications: Boolean? = false,

	@field:SerializedName("rankingNotifications")
	var rankingNotifications: Boolean? = false,

	@field:SerializedName("contestPriseScoreNotifications")
	var contestPriseScoreNotifications: Boolean? = false,

	@field:SerializedName("socialPostNotifications")
	var socialPostNotifications: Boolean? = false,

	@field:SerializedName("newsPostNotifications")
	var newsPostNotifications: Boolean? = false,

	@field:SerializedName("DrawsNotifications")
	var drawsNotifications: Boolean? = false,

	@field:SerializedName("commentsNotifications")
	var commentsNotifications: Boolean? = false
) : Parcelable {
	// Android looks up a static field named CREATOR when unparcelling this type.
	companion object {
		/**
		 * JvmField exposes CREATOR as that plain static field instead of a getter on the companion
		 * object.
		 */
		@JvmField
		val CREATOR: Parcelable.Creator<ProfileData> = Creator()
	}

	class Creator : Parcelable.Creator<ProfileData> {
		// Nullable values are preceded by a presence flag (1 = present, 0 = null)
		override fun createFromParcel(parcel: Parcel): ProfileData {
			// Arguments are positional, so each read must match both the constructor's parameter
			// order and the order writeToParcel uses; one read out of place shifts every read
			// after it. String and string-list fields have no presence int because readString and
			// createStringArrayList return null for a null that was written.
			return ProfileData(
				if (parcel.readInt() != 0) {
					// run on parcel lets readInt and this refer to the parcel, and return@run
					// hands the list back as the argument.
					parcel.run {
						val favCountriesArrayList: ArrayList<DataItem> = ArrayList()
						// This count follows the presence int. A count of 0 gives an empty list,
						// which is distinct from null, where the presence int is 0 and no count
						// follows.
						repeat(readInt()) {
							// Each element is read by DataItem's own creator, so it must have been
							// written with DataItem.writeToParcel, as the writer does.
							favCountriesArrayList.add(DataItem.CREATOR.createFromParcel(this))
						}
						return@run favCountriesArrayList
					}
				} else null,
				if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.createStringArrayList(),
				if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
				if (parcel.readInt() != 0) parcel.readInt() else null,
				if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
				parcel.readString(),
				if (parcel.readInt() != 0) {
					// Same layout as favCountries: presence int, count, then each Player read
					// through Player.CREATOR.
					parcel.run {
						val favPlayersArrayList: ArrayList<Player> = ArrayList()
						repeat(readInt()) {
							favPlayersArrayList.add(Player.CREATOR.createFromParcel(this))
						}
						return@run favPlayersArrayList
					}
				} else null,
				if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
				if (parcel.readInt() != 0) parcel.readLong() else null,
				parcel.readString(),
				parcel.readString(),
				parcel.createStringArrayList(),
				if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				if (parcel.readInt() != 0) parcel.readInt() else null,
				if (parcel.readInt() != 0) DataItem.CREATOR.createFromParcel(parcel) else null,
				if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
				if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
				if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
				if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
				if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
				if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
				if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
				if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
				if (parcel.readInt() != 0) parcel.readInt() != 0 else null)
		}

		/**
		 * Returns an array of nulls that the caller fills in.
		 */
		override fun newArray(size: Int): Array<ProfileData?> {
			return arrayOfNulls(size)
		}
	}

	// Returns 0, so no special content such as a file descriptor is declared.
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		with(parcel) {
			// For example, a list of two countries writes 1, 2, then both items, and null writes
			// only 0. The property itself is checked, so `it` is unused here.
			favCountries.let {
				if (favCountries != null) {
					parcel.writeInt(1)
					parcel.writeInt(favCountries.size)
					for (i in favCountries) {
						i.writeToParcel(parcel, 0)
					}
				} else {
					parcel.writeInt(0)
				}
			}
			// true writes 1 then 1, false writes 1 then 0, and null writes 0 alone. The reader
			// then skips the second int.
			isBlocked.let {
				if (isBlocked != null) {
					parcel.writeInt(1)
					parcel.writeInt(if (isBlocked) 1 else 0)
				} else {
					parcel.writeInt(0)
				}
			}
			// writeString records null itself, so these string fields carry no presence int.
			writeString(acessToken)
			writeString(type)
			writeString(createdAt)
			writeString(password)
			// writeStringList also encodes null itself, and createStringArrayList reads the list
			// back.
			writeStringList(playerId)
			isDeleted.let {
				if (isDeleted != null) {
					parcel.writeInt(1)
					parcel.writeInt(if (isDeleted) 1 else 0)
				} else {
					parcel.writeInt(0)
				}
			}
			// Value 0 is a valid number, so the presence int is what tells 0 apart from null.
			V.let {
				if (V != null) {
					parcel.writeInt(1)
					parcel.writeInt(V)
				} else {
					parcel.writeInt(0)
				}
			}
			accountDeleted.let {
				if (accountDeleted != null) {
					parcel.writeInt(1)
					parcel.writeInt(if (accountDeleted) 1 else 0)
				} else {
					parcel.writeInt(0)
				}
			}
			writeString(email)
			favPlayers.let {
				if (favPlayers != null) {
					parcel.writeInt(1)
					parcel.writeInt(favPlayers.size)
					for (i in favPlayers) {
						i.writeToParcel(parcel, 0)
					}
				} else {
					parcel.writeInt(0)
				}
			}
			// The presence int is followed by Image's own encoding, which the reader decodes with
			// Image.CREATOR.
			image.let {
				if (image != null) {
					parcel.writeInt(1)
					image.writeToParcel(parcel, 0)
				} else {
					parcel.writeInt(0)
				}
			}
			// The presence int is written as an int but the value as a long, and the reader uses
			// readLong; writing a different width would misalign every later field.
			dateOfBirth.let {
				if (dateOfBirth != null) {
					parcel.writeInt(1)
					parcel.writeLong(dateOfBirth)
				} else {
					parcel.writeInt(0)
				}
			}
			writeString(languageCode)
			writeString(userName)
			writeStringList(deviceToken)
			emailVerified.let {
				if (emailVerified != null) {
					parcel.writeInt(1)
					parcel.writeInt(if (emailVerified) 1 else 0)
				} else {
					parcel.writeInt(0)
				}
			}
			writeString(dob)
			writeString(id)
			writeString(loginType)
			// Encoded like V: presence int, then the score.
			contestScore.let {
				if (contestScore != null) {
					parcel.writeInt(1)
					parcel.writeInt(contestScore)
				} else {
					parcel.writeInt(0)
				}
			}
			// A single DataItem, not a list, so no count is written before it.
			country.let {
				if (country != null) {
					parcel.writeInt(1)
					country.writeToParcel(parcel, 0)
				} else {
					parcel.writeInt(0)
				}
			}
			// The notification flags are var, and Kotlin cannot smart-cast a mutable property, so
			// the value captured in it is checked and written instead.
			playersFollowingNotifications.let {
				if (it != null) {
					parcel.writeInt(1)
					parcel.writeInt(if (it) 1 else 0)
				} else {
					parcel.writeInt(0)
				}
			}
			countryFollowingNotifications.let {
				if (it != null) {
					parcel.writeInt(1)
					parcel.writeInt(if (it) 1 else 0)
				} else {
					parcel.writeInt(0)
				}
			}
			contestAlertNotifications.let {
				if (it != null) {
					parcel.writeInt(1)
					parcel.writeInt(if (it) 1 else 0)
				} else {
					parcel.writeInt(0)
				}
			}
			rankingNotifications.let {
				if (it != null) {
					parcel.writeInt(1)
					parcel.writeInt(if (it) 1 else 0)
				} else {
					parcel.writeInt(0)
				}
			}
			contestPriseScoreNotifications.let {
				if (it != null) {
					parcel.writeInt(1)
					parcel.writeInt(if (it) 1 else 0)
				} else {
					parcel.writeInt(0)
				}
			}
			socialPostNotifications.let {
				if (it != null) {
					parcel.writeInt(1)
					parcel.writeInt(if (it) 1 else 0)
				} else {
					parcel.writeInt(0)
				}
			}
			newsPostNotifications.let {
				if (it != null) {
					parcel.writeInt(1)
					parcel.writeInt(if (it) 1 else 0)
				} else {
					parcel.writeInt(0)
				}
			}
			drawsNotifications.let {
				if (it != null) {
					parcel.writeInt(1)
					parcel.writeInt(if (it) 1 else 0)
				} else {
					parcel.writeInt(0)
				}
			}
			// This must stay the last write, because commentsNotifications is the last constructor
			// argument the reader fills.
			commentsNotifications.let {
				if (it != null) {
					parcel.writeInt(1)
					parcel.writeInt(if (it) 1 else 0)
				} else {
					parcel.writeInt(0)
				}
			}
		}
	}
}
