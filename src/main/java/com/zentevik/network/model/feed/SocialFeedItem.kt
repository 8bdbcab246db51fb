/*
 * Holds one feed post's fields, all nullable, and moves them across Android Parcels. writeToParcel
 * emits the fields in declaration order. The private Parcel constructor, reached through
 * CREATOR.createFromParcel, reads them back in that same order, so both lists must be changed
 * together. Strings pass straight through writeString and readString. Each nullable Boolean, Int
 * and the nested Image is preceded by an int flag: 1 when a value follows, 0 when it is null.
 */
package com.zentevik.network.model.feed

import android.os.Parcel
import android.os.Parcelable
import com.zentevik.network.model.Image

data class SocialFeedItem(
    val postLink: String? = null,
    val postLinkOriginal: String? = null,
    val thumbnail: String? = null,
    val original: String? = null,
    val isBlocked: Boolean? = null,
    val source: String? = null,
    val sourceNew: String? = null,
    val userName: String? = null,
    val title: String? = null,
    val languageCode: String? = null,
    val createdAt: String? = null,
    val userImage: String? = null,
    val isDeleted: Boolean? = null,
    val __v: Int? = null,
    val videoLink: String? = null,
    var _id: String? = null,
    val fileType: String? = null,
    val image: Image? = null,
    var likesCount: Int? = null,
    var commentsCount: Int? = null,
    var repliesCount: Int? = null,
    var totalCommentRepliesCount: Int? = null,
    var isAlreadyLiked: Boolean? = false,
    var type: String? = null,
    var canComment: Boolean? = false
) : Parcelable {
    /**
     * Reads fields by position, and each argument consumes exactly what the matching write
     * produced. For flagged fields, takeIf turns a 0 flag into null and skips the value read, so
     * only a nonzero flag leads to a second read. Example: isBlocked = false was written as 1, 0;
     * the flag 1 passes, and the next readInt of 0 yields false.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { Image.CREATOR.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 }
    )

    /**
     * Writes the layout the Parcel constructor expects. Inserting, removing or reordering a write
     * without the same change there shifts every later read onto the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(postLink)
        parcel.writeString(postLinkOriginal)
        parcel.writeString(thumbnail)
        parcel.writeString(original)
        // A null Boolean writes only the 0 flag, while true and false write the 1 flag followed by
        // 1 or 0, so all three states survive the round trip.
        if (isBlocked != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isBlocked == true) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(source)
        parcel.writeString(sourceNew)
        parcel.writeString(userName)
        parcel.writeString(title)
        parcel.writeString(languageCode)
        parcel.writeString(createdAt)
        parcel.writeString(userImage)
        if (isDeleted != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isDeleted == true) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // Ints use the same flag scheme, which keeps null distinct from a real 0 count.
        if (__v != null) {
            parcel.writeInt(1)
            parcel.writeInt(__v!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(videoLink)
        parcel.writeString(_id)
        parcel.writeString(fileType)
        // The Image writes its own fields inline after the flag, and Image.CREATOR reads them back
        // at the same position.
        if (image != null) {
            parcel.writeInt(1)
            image!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (likesCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(likesCount!!)
        } else {
            parcel.writeInt(0)
        }
        if (commentsCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(commentsCount!!)
        } else {
            parcel.writeInt(0)
        }
        if (repliesCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(repliesCount!!)
        } else {
            parcel.writeInt(0)
        }
        if (totalCommentRepliesCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(totalCommentRepliesCount!!)
        } else {
            parcel.writeInt(0)
        }
        // isAlreadyLiked and canComment default to false but are vars that may be set to null, and
        // the flag carries that null across.
        if (isAlreadyLiked != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isAlreadyLiked == true) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(type)
        if (canComment != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (canComment == true) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Returns 0, which declares no special objects such as file descriptors in the flattened form.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the static CREATOR field to rebuild instances, so the companion must keep this
     * name.
     */
    companion object CREATOR : Parcelable.Creator<SocialFeedItem> {
        override fun createFromParcel(parcel: Parcel): SocialFeedItem {
            return SocialFeedItem(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<SocialFeedItem?> {
            return arrayOfNulls(size)
        }
    }
}
