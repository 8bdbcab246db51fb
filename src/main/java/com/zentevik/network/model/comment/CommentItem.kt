/*
 * Holds one comment or reply as Gson decodes it from JSON, and lets it pass between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel form a matched pair: the
 * reader must take values in exactly the order and shape the writer put them in. Nullable values
 * carry a presence flag, lists carry their size, and replies are nested CommentItem objects
 * handled recursively. Counters, like/dislike flags, replies and the paging and view fields are
 * mutable, so a single instance can be updated in place.
 */
package com.zentevik.network.model.comment

import android.os.Parcel
import android.os.Parcelable
import com.zentevik.network.model.profile.ProfileData
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so callers may omit any of them. replies starts as an empty list
 * and skip as 0, while the rest start as null, except isShow, which is true.
 */
data class CommentItem(
    @field:SerializedName("postType") val postType: String? = null,
    @field:SerializedName("isBlocked") val isBlocked: Boolean? = null,
    @field:SerializedName("dislikesCount") var dislikesCount: Int? = null,
    @field:SerializedName("postId") var postId: String? = null,
    @field:SerializedName("replyId") var replyId: String? = null,
    @field:SerializedName("commentId") var commentId: String? = null,
    @field:SerializedName("userId") val userId: ProfileData? = null,
    @field:SerializedName("repliesCount") var repliesCount: Int? = null,
    @field:SerializedName("likesCount") var likesCount: Int? = null,
    @field:SerializedName("createdAt") val createdAt: String? = null,
    @field:SerializedName("isDeleted") val isDeleted: Boolean? = null,
    @field:SerializedName("isAlreadyLiked") var isAlreadyLiked: Boolean? = null,
    @field:SerializedName("isAlreadyDisliked") var isAlreadyDisliked: Boolean? = null,
    @field:SerializedName("__v") val V: Int? = null,
    @field:SerializedName("comment") var comment: String? = null,
    @field:SerializedName("_id") val id: String? = null,
    @field:SerializedName("updatedAt") val updatedAt: String? = null,
    @field:SerializedName("reasonName") val reasonName: String? = null,
    @field:SerializedName("languageCode") val languageCode: String? = null,
    @field:SerializedName("reasons") var reasons: ArrayList<ReasonsItem>? = null,
    var adapterPos: Int? = null,
    @field:SerializedName("replies") var replies: ArrayList<CommentItem>? = ArrayList(),
    var skip: Int? = 0,
    var isShow: Boolean = true
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommentItem> =
            object : Parcelable.Creator<CommentItem> {
                // Arguments are passed by position in constructor order, each read in
                // writeToParcel's order. For a nullable Boolean, isBlocked = false was written as
                // 1, 0, so the first readInt gives 1 (present) and the second gives 0, which maps
                // to false. One misplaced read would shift every later field.
                override fun createFromParcel(source: Parcel): CommentItem =
                    CommentItem(
                        source.readString(),
                        if (source.readInt() != 0) source.readInt() != 0 else null,
                        if (source.readInt() != 0) source.readInt() else null,
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        if (source.readInt() != 0) ProfileData.CREATOR.createFromParcel(source) else null,
                        if (source.readInt() != 0) source.readInt() else null,
                        if (source.readInt() != 0) source.readInt() else null,
                        source.readString(),
                        if (source.readInt() != 0) source.readInt() != 0 else null,
                        if (source.readInt() != 0) source.readInt() != 0 else null,
                        if (source.readInt() != 0) source.readInt() != 0 else null,
                        if (source.readInt() != 0) {
                            source.readInt()
                        } else {
                            null
                        },
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        if (source.readInt() != 0) {
                            // The count comes before the elements. An empty list was written as 1,
                            // 0, so it comes back as an empty list, not null.
                            val arrayListSize = source.readInt()
                            val arrayList = ArrayList<ReasonsItem>(arrayListSize)
                            repeat(arrayListSize) {
                                arrayList.add(ReasonsItem.CREATOR.createFromParcel(source))
                            }
                            arrayList
                        } else null,
                        if (source.readInt() != 0) {
                            source.readInt()
                        } else null,
                        if (source.readInt() != 0) {
                            val arrayListSize = source.readInt()
                            val arrayList = ArrayList<CommentItem>(arrayListSize)
                            repeat(arrayListSize) {
                                // Each reply is decoded by this same method, so replies of replies
                                // are rebuilt to whatever depth was written.
                                arrayList.add(createFromParcel(source))
                            }
                            arrayList
                        } else null,
                        if (source.readInt() != 0) {
                            // When the flag is 0, skip comes back as null, not as its constructor
                            // default of 0.
                            source.readInt()
                        } else null,
                        source.readInt() != 0
                    )

                // Returns an array of nulls of the requested size, for the framework to fill.
                override fun newArray(size: Int): Array<CommentItem?> = arrayOfNulls(size)
            }
    }

    override fun describeContents() = 0

    // Nullable values are written as a presence flag (1/0) followed by the value itself.
    override fun writeToParcel(dest: Parcel, flags: Int): Unit = with(dest) {
        writeString(postType)
        // isBlocked is a val, so the null check smart-casts it. The var properties below cannot be
        // smart-cast, which is why they use !!.
        if (isBlocked != null) {
            writeInt(1)
            writeInt(
                if (isBlocked) 1 else 0
            )
        } else {
            writeInt(0)
        }
        if (dislikesCount != null) {
            writeInt(1)
            writeInt(dislikesCount!!)
        } else {
            writeInt(0)
        }
        writeString(postId)
        writeString(replyId)
        writeString(commentId)
        if (userId != null) {
            writeInt(1)
            // ProfileData writes its own fields inline here. The reader hands the same position to
            // ProfileData.CREATOR, so both classes must agree on that layout.
            userId.writeToParcel(this, 0)
        } else {
            writeInt(0)
        }
        if (repliesCount != null) {
            writeInt(1)
            writeInt(repliesCount!!)
        } else {
            writeInt(0)
        }
        if (likesCount != null) {
            writeInt(1)
            writeInt(likesCount!!)
        } else {
            writeInt(0)
        }
        writeString(createdAt)
        if (isDeleted != null) {
            writeInt(1)
            writeInt(
                if (isDeleted) 1 else 0
            )
        } else {
            writeInt(0)
        }
        if (isAlreadyLiked != null) {
            writeInt(1)
            writeInt(
                if (isAlreadyLiked!!) 1 else 0
            )
        } else {
            writeInt(0)
        }
        if (isAlreadyDisliked != null) {
            writeInt(1)
            writeInt(
                if (isAlreadyDisliked!!) 1 else 0
            )
        } else {
            writeInt(0)
        }
        if (V != null) {
            writeInt(1)
            writeInt(V)
        } else {
            writeInt(0)
        }
        writeString(comment)
        writeString(id)
        writeString(updatedAt)
        writeString(reasonName)
        writeString(languageCode)
        if (reasons != null) {
            writeInt(1)
            // Writing the size first tells createFromParcel how many ReasonsItem entries to read
            // before it moves on to adapterPos.
            writeInt(reasons!!.size)
            reasons!!.forEach {
                it.writeToParcel(this, 0)
            }
        } else {
            writeInt(0)
        }
        // adapterPos is written like any other nullable Int, so it survives the round trip even
        // though no JSON name is declared for it.
        if (adapterPos != null) {
            writeInt(1)
            writeInt(adapterPos!!)
        } else {
            writeInt(0)
        }
        if (replies != null) {
            writeInt(1)
            writeInt(replies!!.size)
            replies!!.forEach {
                // Each nested reply writes its full layout, including its own replies, before the
                // next sibling begins.
                it.writeToParcel(this, 0)
            }
        } else {
            writeInt(0)
        }
        if (skip != null) {
            writeInt(1)
            writeInt(skip!!)
        } else {
            writeInt(0)
        }
        // isShow is non-null, so it is written as a bare 1/0 with no presence flag. This matches
        // the final readInt() != 0 in createFromParcel.
        writeInt(if (isShow) 1 else 0)
    }
}
