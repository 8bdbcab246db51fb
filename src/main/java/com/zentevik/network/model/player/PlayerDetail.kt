/*
 * Holds a player's profile: image, links, performance, equipment, career wins, two rankings,
 * country, personal details, and two nullable flags, isFav and bell, which are the only mutable
 * fields. It is a Parcelable. writeToParcel writes the 22 fields in declaration order, strings
 * directly and every other type behind a presence flag. Creator.createFromParcel rebuilds the
 * object by calling the constructor positionally, with reads in that same order. Because nothing
 * in the stream names a field, the declaration order, write order and read order must all stay
 * aligned.
 */
package com.zentevik.network.model.player

import android.os.Parcel
import android.os.Parcelable
import com.zentevik.network.model.Image

data class PlayerDetail(
    val image: Image? = null,
    val playerUrl: String? = null,
    val performanceData: PerformanceData? = null,
    val racket: UrlData? = null,
    val shoe: UrlData? = null,

    val careerWins: CareerWins? = null,
    val world_ranking: WorldRanking? = null,
    val world_tour_ranking: WorldRanking? = null,

    val player_id: String? = null,
    val countryCode: String? = null,
    var isFav: Boolean? = null,
    val dob: String? = null,
    val playerHand: String? = null,
    val translations: TranslationsItem? = null,
    val __v: Int? = null,
    val name: String? = null,
    val _id: String? = null,
    val countryName: String? = null,


    val age: String? = null,
    val country: Country? = null,
    val height: String? = null,

    var bell: Boolean? = false,


    ) : Parcelable {

    // Each nullable non-string value is preceded by a 1/0 presence flag.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // These properties are val, so the null check alone smart-casts them without a local copy.
        if (image != null) {
            parcel.writeInt(1)
            image.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(playerUrl)
        if (performanceData != null) {
            parcel.writeInt(1)
            performanceData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // racket and shoe share UrlData, so their relative order is all that tells them apart when
        // reading.
        if (racket != null) {
            parcel.writeInt(1)
            racket.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (shoe != null) {
            parcel.writeInt(1)
            shoe.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (careerWins != null) {
            parcel.writeInt(1)
            careerWins.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // The two WorldRanking fields are likewise told apart only by position: world_ranking
        // first, then world_tour_ranking.
        if (world_ranking != null) {
            parcel.writeInt(1)
            world_ranking.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (world_tour_ranking != null) {
            parcel.writeInt(1)
            world_tour_ranking.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(player_id)
        parcel.writeString(countryCode)
        // isFav is a var, so it is copied into a local before the null check to allow the smart
        // cast; bell below is handled the same way.
        val isFav = this.isFav
        if (isFav != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isFav) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(dob)
        parcel.writeString(playerHand)
        if (translations != null) {
            parcel.writeInt(1)
            translations.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // __v is written as a flag then the value: 3 becomes 1,3 and null becomes a single 0,
        // which the reader maps back to null rather than 0.
        if (__v != null) {
            parcel.writeInt(1)
            parcel.writeInt(__v)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        parcel.writeString(_id)
        parcel.writeString(countryName)
        parcel.writeString(age)
        if (country != null) {
            parcel.writeInt(1)
            country.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(height)
        val bell = this.bell
        // bell defaults to false, yet a null bell survives the round trip as null, because the
        // flag 0 is read back as null rather than false.
        if (bell != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (bell) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PlayerDetail> {
        override fun createFromParcel(parcel: Parcel): PlayerDetail {
            // Arguments are positional, so each read lands in the constructor parameter at the
            // same index. Reading one int too few or too many shifts every later field and can
            // hand a nested CREATOR bytes written for something else.
            return PlayerDetail(
                if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                if (parcel.readInt() != 0) PerformanceData.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) UrlData.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) UrlData.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) CareerWins.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) WorldRanking.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) WorldRanking.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) TranslationsItem.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) Country.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            )
        }

        override fun newArray(size: Int): Array<PlayerDetail?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayerDetail> = Creator()
    }
}
