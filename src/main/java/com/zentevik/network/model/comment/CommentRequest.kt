/*
 * Carries the post id, comment id, comment text, id and language code of a comment request. Gson
 * maps these fields through their @SerializedName keys, and the class is passed between Android
 * components as a Parcelable. createFromParcel must read values in the exact order writeToParcel
 * writes them.
 */
package com.zentevik.network.model.comment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CommentRequest(
    @SerializedName("postId") var postId: String? = null,
    @SerializedName("commentId") var commentId: String? = null,
    @SerializedName("comment") var comment: String? = null,
    @SerializedName("_id") val id: String? = null,
    @SerializedName("languageCode") val languageCode: String? = null,
    var adapterPos: Int? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(postId)
        parcel.writeString(commentId)
        parcel.writeString(comment)
        parcel.writeString(id)
        parcel.writeString(languageCode)
        // Presence flag first, followed by the value only when present
        val adapterPos = adapterPos
        if (adapterPos != null) {
            parcel.writeInt(1)
            parcel.writeInt(adapterPos)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommentRequest> {
        override fun createFromParcel(parcel: Parcel): CommentRequest {
            // Arguments are read in the order they were written, with the last int acting as the
            // presence flag. A written 1 then 7 gives adapterPos 7, while a written 0 gives null
            // and nothing more is read.
            return CommentRequest(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<CommentRequest?> {
            return arrayOfNulls(size)
        }
    }
}
