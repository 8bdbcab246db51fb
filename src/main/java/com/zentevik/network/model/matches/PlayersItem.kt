/*
 * Holds one player's image, id, translations and country, and copies them into and out of an
 * Android Parcel. writeToParcel and the Parcel constructor must agree on both order and presence
 * flags: image, player_id, translations, then country. Any change on one side must be mirrored on
 * the other, or every later field reads the wrong bytes.
 */
package com.zentevik.network.model.matches

import android.os.Parcel
import android.os.Parcelable
import com.zentevik.network.model.Image
import com.zentevik.network.model.Translations

data class PlayersItem(

    val image: Image? = null,

    val player_id: String? = null,

    val translations: List<Translations>? = null,

    val country: Country? = null

) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // The count follows the flag, so two translations are stored as 1, 2, then two
            // Translations bodies, and an empty list as 1, 0, which reads back as an empty list
            // rather than null.
            val size = parcel.readInt()
            ArrayList<Translations>(size).apply {
                repeat(size) { add(Translations.CREATOR.createFromParcel(parcel)) }
            }
        } else null,
        if (parcel.readInt() != 0) Country.CREATOR.createFromParcel(parcel) else null
    )

    override fun describeContents(): Int {
        return 0
    }

    // Each nullable value is preceded by an int flag: 1 if present, 0 if null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (image != null) {
            parcel.writeInt(1)
            // Writing the body directly, not through writeParcelable, records no class name, which
            // is why the constructor calls Image.CREATOR itself.
            image.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(player_id)
        if (translations != null) {
            parcel.writeInt(1)
            parcel.writeInt(translations.size)
            for (translation in translations) {
                translation.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (country != null) {
            parcel.writeInt(1)
            country.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PlayersItem> {
            override fun createFromParcel(parcel: Parcel): PlayersItem {
                return PlayersItem(parcel)
            }

            override fun newArray(size: Int): Array<PlayersItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
