package com.zentevik.network.model.matches

import android.os.Parcel
import android.os.Parcelable
import com.zentevik.network.model.draws.DrawsItem

/**
 * The parcel layout is hand-written. writeToParcel writes every property, and the private
 * constructor reads them back in the same order, passing them positionally to the primary
 * constructor. Adding, removing or reordering a property means updating all three places together;
 * otherwise every later field is read from the wrong offset. Equality and hashCode include the var
 * flags such as following and isSelected, so changing them changes equality.
 */
data class MatchData(
	val time_order: Int? = null,
	val matchDate: String? = null,
	val matchDate1: String? = null,
	val isoDate: String? = null,
	val players2: List<PlayersItem>? = null,
	val draws: List<DrawsItem>? = null,
	val draw: String? = null,
	val court: String? = null,
	val duration: String? = null,
	val team1_setscore: Int? = null,
	val team2_setscore: Int? = null,
	val team1_rank: String? = null,
	val team2_rank: String? = null,
	val score: String? = null,
	val iso_date: String? = null,
	val utc_date: String? = null,
	val dateOrder: String? = null,
	val tournamentId: String? = null,
	val _id: String? = null,
	val time: String? = null,
	val players1: List<PlayersItem>? = null,
	val vs: Vs? = null,
	val win: String? = null,
	var following: Boolean? = false,
	var topToBottom: Boolean? =true,
	var bottomToTop: Boolean? =true,
	val court_number: String? = null,
	val category: String? = null,
	val fullTournamentName: Tournament? = null,
	val round: String? = null,
	val serving: String? = null,
	var previousServing: String? = null,
	val team_1: ArrayList<TeamItem>? = null,
	val team_2: ArrayList<TeamItem>? = null,
	val isBlocked: Boolean? = null,
	val day: Int? = null,
	val month: Int? = null,
	val year: Int? = null,
	var isSelected:Int? = null,
) : Parcelable {
	/**
	 * Each nullable value is read as a presence int (0 means null), followed by the value only
	 * when present. Null is passed explicitly, so a field written as null stays null here rather
	 * than taking a default like following = false.
	 */
	private constructor(parcel: Parcel) : this(
		if (parcel.readInt() != 0) parcel.readInt() else null,
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		if (parcel.readInt() != 0) { // Handle PlayersItem list reading
			// The size is read first, then that many items straight from the creator. Items carry
			// no null marker of their own, so list elements must be non-null. Two players arrive
			// as 1, 2, item, item; a null list is a single 0.
			List(parcel.readInt()) { PlayersItem.CREATOR.createFromParcel(parcel) }
		} else null,
		if (parcel.readInt() != 0) { // Handle draws list reading
			List(parcel.readInt()) { DrawsItem.CREATOR.createFromParcel(parcel) }
		} else null,
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		if (parcel.readInt() != 0) parcel.readInt() else null,
		if (parcel.readInt() != 0) parcel.readInt() else null,
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		if (parcel.readInt() != 0) { // Read players1 list
			List(parcel.readInt()) { PlayersItem.CREATOR.createFromParcel(parcel) }
		} else null,
		if (parcel.readInt() != 0) Vs.CREATOR.createFromParcel(parcel) else null, // Read vs object
		parcel.readString(),
		if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
		if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
		if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
		parcel.readString(),
		parcel.readString(),
		if (parcel.readInt() != 0) Tournament.CREATOR.createFromParcel(parcel) else null, // Read fullTournamentName
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		if (parcel.readInt() != 0) { // Read team_1 list
			// Copied into an ArrayList because team_1 is declared as ArrayList rather than List.
			ArrayList(List(parcel.readInt()) { TeamItem.CREATOR.createFromParcel(parcel) })
		} else null,
		if (parcel.readInt() != 0) { // Read team_2 list
			ArrayList(List(parcel.readInt()) { TeamItem.CREATOR.createFromParcel(parcel) })
		} else null,
		if (parcel.readInt() != 0) parcel.readInt() != 0 else null, // Read isBlocked
		if (parcel.readInt() != 0) parcel.readInt() else null,
		if (parcel.readInt() != 0) parcel.readInt() else null,
		if (parcel.readInt() != 0) parcel.readInt() else null,
		if (parcel.readInt() != 0) parcel.readInt() else null
	) {
	}

	/**
	 * This must write in exactly the order the private constructor reads. Nested objects always
	 * receive flags 0, not the flags passed in here.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Write each field to the Parcel
		if (time_order != null) {
			parcel.writeInt(1)  // Indicate that the value is not null
			parcel.writeInt(time_order)  // Write the actual value
		} else {
			parcel.writeInt(0)  // Indicate that the value is null
		}
		parcel.writeString(matchDate)
		parcel.writeString(matchDate1)
		parcel.writeString(isoDate)

		if (this.players2 != null) {
			parcel.writeInt(1)  // Indicate list is not null
			parcel.writeInt(players2.size)  // Write the size of the list
			players2.forEach { it.writeToParcel(parcel, 0) }  // Write each item
		} else {
			parcel.writeInt(0)  // Indicate list is null
		}

		// Handle 'draws' list
		if (this.draws != null) {
			parcel.writeInt(1)
			parcel.writeInt(draws.size)
			draws.forEach { it.writeToParcel(parcel, 0) }
		} else {
			parcel.writeInt(0)
		}

		parcel.writeString(draw)
		parcel.writeString(court)
		parcel.writeString(duration)

		if (team1_setscore != null) {
			parcel.writeInt(1)
			parcel.writeInt(team1_setscore)
		} else {
			parcel.writeInt(0)
		}
		if (team2_setscore != null) {
			parcel.writeInt(1)
			parcel.writeInt(team2_setscore)
		} else {
			parcel.writeInt(0)
		}

		parcel.writeString(team1_rank)
		parcel.writeString(team2_rank)
		parcel.writeString(score)
		parcel.writeString(iso_date)
		parcel.writeString(utc_date)
		parcel.writeString(dateOrder)
		parcel.writeString(tournamentId)
		parcel.writeString(_id)
		parcel.writeString(time)

		// Handle 'players1' list
		if (players1 != null) {
			parcel.writeInt(1)
			parcel.writeInt(players1.size)
			players1.forEach { it.writeToParcel(parcel, 0) }
		} else {
			parcel.writeInt(0)
		}

		// Handle 'vs' object
		if (vs != null) {
			parcel.writeInt(1)  // Indicate that the object is not null
			vs.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)  // Indicate that the object is null
		}

		parcel.writeString(win)

		// Handle nullable booleans
		if (following != null) {
			parcel.writeInt(1)  // Indicate that the value is not null
			// The !! is needed because following is a var, so the check above does not smart-cast
			// it. The same applies to topToBottom, bottomToTop and isSelected.
			parcel.writeInt(if (following!!) 1 else 0)  // Write the actual value
		} else {
			parcel.writeInt(0)  // Indicate that the value is null
		}

		// Handle nullable booleans for topToBottom
		if (topToBottom != null) {
			parcel.writeInt(1)  // Indicate that the value is not null
			parcel.writeInt(if (topToBottom!!) 1 else 0)  // Write the actual value
		} else {
			parcel.writeInt(0)  // Indicate that the value is null
		}

		// Handle nullable booleans for bottomToTop
		if (bottomToTop != null) {
			parcel.writeInt(1)  // Indicate that the value is not null
			parcel.writeInt(if (bottomToTop!!) 1 else 0)  // Write the actual value
		} else {
			parcel.writeInt(0)  // Indicate that the value is null
		}

		parcel.writeString(court_number)
		parcel.writeString(category)

		// Write fullTournamentName object (if it's not null)
		if (fullTournamentName != null) {
			parcel.writeInt(1)  // Indicate that the object is not null
			fullTournamentName.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)  // Indicate that the object is null
		}

		parcel.writeString(round)
		parcel.writeString(serving)
		parcel.writeString(previousServing)

		// Handle 'team_1' ArrayList
		if (team_1 != null) {
			parcel.writeInt(1)
			parcel.writeInt(team_1.size)
			team_1.forEach { it.writeToParcel(parcel, 0) }
		} else {
			parcel.writeInt(0)
		}

		// Handle 'team_2' ArrayList
		if (team_2 != null) {
			parcel.writeInt(1)
			parcel.writeInt(team_2.size)
			team_2.forEach { it.writeToParcel(parcel, 0) }
		} else {
			parcel.writeInt(0)
		}

		// Handle nullable boolean 'isBlocked'
		if (isBlocked != null) {
			parcel.writeInt(1)
			parcel.writeInt(if (isBlocked) 1 else 0)
		} else {
			parcel.writeInt(0)
		}

		// Handle nullable integers for 'day', 'month', 'year', 'isSelected'
		if (day != null) {
			parcel.writeInt(1)
			parcel.writeInt(day)
		} else {
			parcel.writeInt(0)
		}
		if (month != null) {
			parcel.writeInt(1)
			parcel.writeInt(month)
		} else {
			parcel.writeInt(0)
		}
		if (year != null) {
			parcel.writeInt(1)
			parcel.writeInt(year)
		} else {
			parcel.writeInt(0)
		}
		if (isSelected != null ) {
			parcel.writeInt(1)
			parcel.writeInt(isSelected!!)
		} else {
			parcel.writeInt(0)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * The companion object is named CREATOR so that it is exposed as the static CREATOR field that
	 * Parcelable requires.
	 */
	companion object CREATOR : Parcelable.Creator<MatchData> {
		override fun createFromParcel(parcel: Parcel): MatchData {
			return MatchData(parcel)
		}

		override fun newArray(size: Int): Array<MatchData?> {
			return arrayOfNulls(size)
		}
	}


}
