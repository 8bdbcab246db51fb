/*
 * Pairs a reason CommentItem with its id and an isSelected flag, and flattens all three into a
 * Parcel. isSelected has no @SerializedName, so Gson maps it by its field name.
 */
package com.zentevik.network.model.comment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ReasonsItem(
    @SerializedName("reason") val reason: CommentItem? = null,
    @SerializedName("_id") val id: String? = null,
    var isSelected: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Presence flag first, followed by the reason only when present
        val reason = reason
        if (reason != null) {
            parcel.writeInt(1)
            // The nested item writes its fields inline, so createFromParcel must call
            // CommentItem.CREATOR at this same position.
            reason.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(id)
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReasonsItem> {
        override fun createFromParcel(parcel: Parcel): ReasonsItem {
            // Arguments are evaluated left to right to match the write order: the flag, the
            // optional reason, the id, then isSelected stored as 1 or 0.
            return ReasonsItem(
                if (parcel.readInt() != 0) CommentItem.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ReasonsItem?> {
            return arrayOfNulls(size)
        }
    }
}
