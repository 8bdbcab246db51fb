/*
 * Carries one player's id, image, player id, translations and a checked flag, filled by Gson from
 * the keys named in @SerializedName and passed between Android components as a Parcelable.
 * writeToParcel flattens the fields in a fixed order and Creator.createFromParcel reads them back
 * in that same order, so both must change together.
 */
package com.zentevik.network.model.player

import android.os.Parcel
import android.os.Parcelable
import com.zentevik.network.model.Image
import com.zentevik.network.model.Translations
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Player(
    @SerializedName("_id") @Expose var id: String? = null,
    @SerializedName("image") @Expose var image: Image? = null,
    @SerializedName("player_id") @Expose var playerId: String? = null,
    @Expose @SerializedName("translations") var translations: Translations? = null,
    var isChecked: Boolean? = false
) : Parcelable {

    // Each nullable non-string value is preceded by a 1/0 presence flag.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // Copying the mutable property into a local lets Kotlin smart-cast it to non-null for the
        // call below.
        val image = this.image
        if (image != null) {
            parcel.writeInt(1)
            image.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(playerId)
        val translations = this.translations
        if (translations != null) {
            parcel.writeInt(1)
            translations.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val isChecked = this.isChecked
        if (isChecked != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isChecked) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Player> {
        override fun createFromParcel(parcel: Parcel): Player {
            // Reads mirror writeToParcel step for step; for example a true isChecked was written
            // as 1 then 1, so the flag is nonzero and the second int 1 gives true.
            return Player(
                parcel.readString(),
                if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                if (parcel.readInt() != 0) Translations.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            )
        }

        override fun newArray(size: Int): Array<Player?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Player> = Creator()
    }
}
