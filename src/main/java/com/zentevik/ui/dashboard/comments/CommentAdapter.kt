/*
 * Shows a list of comments in a RecyclerView and keeps that list in step with changes the host
 * pushes in. The host loads pages through setComments, then calls addComment, addReply,
 * showReplies, updateComment and removeComment. Each of these edits the private comments list and
 * then notifies only the affected row. Each row's holder owns a nested CommentRepliesAdapter for
 * that comment's replies. A tap either changes the CommentItem in place and rebinds the row
 * (likes, dislikes, showing or hiding replies) or hands the item and its position to
 * CommentCallback for the host to act on.
 */
package com.zentevik.ui.dashboard.comments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.zentevik.R
import com.zentevik.network.model.comment.CommentItem
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.utils.AppUtils
import com.zentevik.utils.PrefsManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView

class CommentAdapter(
    val callback: CommentCallback
) : RecyclerView.Adapter<CommentAdapter.CommentViewHolder>() {

    /**
     * The adapter owns this list, and every other method finds rows here by id; when ids repeat,
     * only the first match is ever touched.
     */
    private val comments = ArrayList<CommentItem>()
    fun addComment(comment: CommentItem) {
        this.comments.add(comment)
        // New comments always go at the end, so the inserted position is the last index after the
        // add.
        notifyItemInserted(comments.size - 1)
    }


    /**
     * With isFromRefresh the list is replaced; otherwise the new items are appended after the
     * current ones, as for a further page. Either way every row is rebound, since positions may
     * have moved.
     */
    fun setComments(isFromRefresh: Boolean,comments: ArrayList<CommentItem>) {
        if (isFromRefresh){
            this.comments.clear()
        }
        this.comments.addAll(comments)

        notifyDataSetChanged()
    }

    /**
     * Takes the replies fetched for the row at position; a null or -1 position (row not found by
     * the caller) does nothing. The loaded list replaces any earlier one, the row is marked shown,
     * and skip grows by 10 each call, e.g. null becomes 10 and then 20.
     */
    fun showReplies(position: Int?,replies: ArrayList<CommentItem>) {
        if ((position == null) || (position == -1))
            return

        comments[position].replies = replies
        comments[position].isShow = true
        comments[position].skip = (comments[position].skip ?: 0) + 10
        notifyItemChanged(position)

    }

    fun addReply(reply: CommentItem) {
        // A reply carries its parent's id in commentId, which locates the top-level row. When that
        // row has no replies list yet, the reply is not stored but repliesCount still grows, so
        // the loaded size no longer matches the count and the next tap on tvViewReplies goes to
        // viewReplies.
        val index = comments.indexOfFirst { it.id == reply.commentId }
        if (index != -1) {
            comments[index].replies?.add(reply)
            comments[index].repliesCount = (comments[index].repliesCount ?: 0) + 1
            notifyItemChanged(index)
        }
    }

    /**
     * isReply picks where to look. A reply is looked up under the parent named by its commentId,
     * and that parent row is rebound with one fewer in repliesCount. A top-level comment is
     * removed as a whole row. Nothing happens when the item is not found.
     */
    fun removeComment(comment: CommentItem, isReply: Boolean) {
        if (isReply) {
            val parentIndex = comments.indexOfFirst { it.id == comment.commentId }
            if (parentIndex != -1) {
                val replyIndex = comments[parentIndex].replies?.indexOfFirst { it.id == comment.id } ?: -1
                if (replyIndex != -1) {
                    comments[parentIndex].replies?.removeAt(replyIndex)
                    comments[parentIndex].repliesCount = (comments[parentIndex].repliesCount ?: 0) - 1
                    notifyItemChanged(parentIndex)
                }
            }
        } else {
            val index = comments.indexOfFirst { it.id == comment.id }
            if (index != -1) {
                comments.removeAt(index)
                notifyItemRemoved(index)
            }
        }
    }

    override fun getItemCount() = comments.size

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val comment = comments[position]
        holder.bind(comment)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_comment, parent, false)
        return CommentViewHolder(view)
    }

    inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Read once when the holder is created, so a holder reused later keeps the guest flag and
         * profile it saw at that time.
         */
        private val guestLogin = PrefsManager.getInstance().getBoolean("is_guest_login", false)
        private val userProfile = PrefsManager.getInstance().getObject("user_data", ProfileData::class.java)
        /**
         * One replies adapter per holder, attached once in init; bind passes in each comment's
         * replies so a recycled row does not keep another comment's replies.
         */
        private var replyAdapter: CommentRepliesAdapter? = CommentRepliesAdapter(callback)

        init {
            itemView.findViewById<RecyclerView>(R.id.replies_recycler_view)?.adapter = replyAdapter
            itemView.findViewById<TextView>(R.id.tvEdit).setOnClickListener {
                // Handlers read adapterPosition at click time, because the row may now show a
                // different item than when the listener was set. A row being removed or rebound
                // has no position, and its tap is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val comment: CommentItem = comments[adapterPosition]
                callback.editComment(comment, adapterPosition)
            }

            itemView.findViewById<ImageView>(R.id.ivReport)?.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if(guestLogin) callback.showMessage(itemView.context.getString(R.string.please_login_to_report_comment))
                else callback.reportComment(comments[adapterPosition],itemView.findViewById<ImageView>(R.id.ivReport), userProfile?.id!!,false ,adapterPosition)
            }
            itemView.findViewById<TextView>(R.id.tvViewReplies)?.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // When every reply in repliesCount is already loaded, the tap only flips isShow
                // and rebinds. Otherwise the item goes to viewReplies, and the loaded list comes
                // back through showReplies. A null list with a null count also counts as equal
                // here.
                if (comments[adapterPosition].replies?.size==comments[adapterPosition].repliesCount)
                {
                    comments[adapterPosition].isShow = !comments[adapterPosition].isShow
                    notifyItemChanged(adapterPosition)
                }
                else
                callback.viewReplies(comments[adapterPosition],adapterPosition)
            }
            itemView.findViewById<ImageView>(R.id.like)?.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if(guestLogin) callback.showMessage(itemView.context.getString(R.string.please_login_to_report_like_comment))
                else{
                    val comment: CommentItem = comments[adapterPosition]
                    // A like is only applied when the comment is not liked yet, so tapping an
                    // already liked comment does nothing. Example: likes 3, dislikes 2, disliked
                    // true gives dislikes 1, likes 4 and a shown score of 3 instead of 1. Counts
                    // change locally before reactToComment is called, without waiting for its
                    // outcome.
                    if (comment.isAlreadyLiked == false || comment.isAlreadyLiked == null) {
                        val wasDisliked = comment.isAlreadyDisliked == true
                        if (wasDisliked) {
                            comment.dislikesCount = (comment.dislikesCount ?: 0) - 1

                        }
                        comment.likesCount = (comment.likesCount ?: 0) + 1
                        comment.isAlreadyDisliked = false
                        // Inside this branch isAlreadyLiked is false or null, so this always sets
                        // it to true.
                        comment.isAlreadyLiked = !(
                                comment.isAlreadyLiked ?: false)
                        callback.reactToComment(comment.id, "LIKE")
                        notifyItemChanged(adapterPosition)
                    }

                }
            }

            itemView.findViewById<ImageView>(R.id.dislike)?.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if(guestLogin) callback.showMessage(itemView.context.getString(R.string.please_login_to_dislike_comment))
                else{
                    val comment: CommentItem = comments[adapterPosition]
                    // This mirrors the like path: only a comment not yet disliked changes, and a
                    // prior like is taken back. Example: likes 4, dislikes 1, liked true gives
                    // likes 3, dislikes 2 and a score of 1.
                    if (comment.isAlreadyDisliked == false || comment.isAlreadyDisliked == null) {
                        comment.dislikesCount = (comment.dislikesCount ?: 0) + 1

                        if (comment.isAlreadyLiked == true) {
                            comment.likesCount = (comment.likesCount ?: 0) - 1
                        }
                        comment.isAlreadyLiked = false
                        // Always true here, for the same reason as isAlreadyLiked in the like
                        // handler.
                        comment.isAlreadyDisliked = !(
                                comment.isAlreadyDisliked ?: false)
                        callback.reactToComment(comment.id, "DISLIKE")

                        notifyItemChanged(adapterPosition)
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.reply)?.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if(guestLogin) callback.showMessage(itemView.context.getString(R.string.please_login_to_reply_comment))
                else{
                    val comment: CommentItem = comments[adapterPosition]
                    callback.replyToComment(comment,adapterPosition)
                }
            }
        }

        /**
         * Runs on every bind of a possibly recycled row, so each view that depends on the item is
         * set in both the yes and no cases; a view set in only one case would keep the previous
         * comment's state.
         */
        fun bind(commentItem: CommentItem): Unit? {
            //username inner text
            val typefaceBold = ResourcesCompat.getFont(itemView.context, R.font.sf_pro_semibold)
            val comment = itemView.findViewById<TextView>(R.id.tvComment)
            // The text is the user name, a space, then the comment. The name prefix is then styled
            // bold and clickable. A missing userName leaves the name out.
            comment.text = String.format("%s", "${commentItem.userId?.userName ?: ""} ${commentItem.comment}")
            AppUtils.styleClickableText(
                textView = comment,
                clickableText = commentItem.userId?.userName ?: "",
                colorRes = R.color.black05,
                typeface = typefaceBold
            )
            // Loads the author's original image cropped to a circle; with no URL or a failed load
            // the default profile icon is shown.
            Glide.with(itemView)
                .load(commentItem.userId?.image?.original)
                .apply(
                    RequestOptions()
                        .error(R.drawable.ic_player_profile_icon)
                        .transform(com.bumptech.glide.load.resource.bitmap.CircleCrop())
                        .placeholder(R.drawable.ic_player_profile_icon)
                )
                .into(itemView.findViewById<RoundedImageView>(R.id.chat_icon))

            AppUtils.hideView(itemView.findViewById<TextView>(R.id.tvEdit))

            // Without createdAt, tvTime is left empty rather than showing a reused row's time.
            itemView.findViewById<TextView>(R.id.tvTime).text = ""
            commentItem.createdAt?.let {
                val timeMillis = AppUtils.parseDateToMillis(it)
                itemView.findViewById<TextView>(R.id.tvTime).text = AppUtils.formatTimeAgo(itemView.context, timeMillis)
            }

            //handle replies count showing
            itemView.findViewById<TextView>(R.id.tvViewReplies).visibility = if ((commentItem.repliesCount ?: 0) > 0) View.VISIBLE else View.GONE
            // The label reads hide_replies only when all replies are loaded and shown; in every
            // other case it offers view_replies with the count.
            if (commentItem.replies?.size==commentItem.repliesCount){
                if (!commentItem.isShow)
                    itemView.findViewById<TextView>(R.id.tvViewReplies).text = itemView.context.getString(R.string.view_replies,commentItem.repliesCount.toString())
                else itemView.findViewById<TextView>(R.id.tvViewReplies).text = itemView.context.getString(R.string.hide_replies)
            }
            else itemView.findViewById<TextView>(R.id.tvViewReplies).text = itemView.context.getString(R.string.view_replies,commentItem.repliesCount.toString())

            itemView.findViewById<RecyclerView>(R.id.replies_recycler_view)?.visibility = if (commentItem.isShow) View.VISIBLE else View.GONE

            // Set the score (likes minus dislikes) and the reaction icons
            itemView.findViewById<TextView>(R.id.like_count)?.text = ((commentItem.likesCount ?: 0) - (commentItem.dislikesCount ?: 0)).toString()
            // The icons follow the flags, so the like and dislike taps only need to change the
            // item and rebind.
            if (commentItem.isAlreadyDisliked==true){
                itemView.findViewById<ImageView>(R.id.dislike).setImageResource(R.drawable.ic_arrow_3)

            }
            else itemView.findViewById<ImageView>(R.id.dislike).setImageResource(R.drawable.ic_arrow_1)
            if (commentItem.isAlreadyLiked==true){
                itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_arrow_2)
            }
            else itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_arrow_2_gray)

            return replyAdapter?.setReplies(commentItem.replies ?: arrayListOf())
        }
    }

    /**
     * An id match among top-level comments replaces that item. Otherwise the item is treated as a
     * reply and replaced inside the replies of the parent found by commentId. A missing parent, or
     * a reply id not in the parent's list, is ignored.
     */
    fun updateComment(reply: CommentItem) {
        val index = comments.indexOfFirst { it.id == reply.id }
        if (index == -1) {
            val parentIndex = comments.indexOfFirst { it.id == reply.commentId }
            if (parentIndex != -1) {
                val replyIndex = comments[parentIndex].replies?.indexOfFirst { it.id == reply.id }
                // A parent without a replies list is still refreshed
                if (replyIndex == null || replyIndex != -1) {
                    comments[parentIndex].replies?.set(replyIndex!!, reply)
                    notifyItemChanged(parentIndex)
                }
            }
        } else {
            comments[index] = reply
            notifyItemChanged(index)
        }


    }

    /**
     * This is the work the adapter hands back to its host: messages for guests, reactions,
     * reports, replies, loading replies and edits. position is the adapter position read at the
     * moment of the tap.
     */
    interface CommentCallback {
        fun showMessage(message: String)
        fun reactToComment(commentId: String?, reaction: String)
        /**
         * userId is the id from the cached profile, and this adapter always passes false for
         * isReply.
         */
        fun reportComment(comment: CommentItem, commentOptions: ImageView, userId: String, isReply: Boolean,position: Int)
        fun replyToComment(comment: CommentItem,position: Int)
        fun viewReplies(comment: CommentItem,position: Int)
        fun editComment(comment: CommentItem,position: Int)
    }

}
