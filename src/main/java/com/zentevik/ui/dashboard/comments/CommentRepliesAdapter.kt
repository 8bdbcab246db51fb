/*
 * Shows a list of replies to a comment in a RecyclerView, and every row reuses the comment layout.
 * The adapter keeps its own list of reply items, which setReplies replaces all at once. Each
 * holder fills in a reply's text, avatar, age, net score and reaction icons. Taps on report, edit,
 * reply, like and dislike go to the CommentCallback together with the item and its current
 * position. Like and dislike taps first change the shared item in place and then rebind that row,
 * so the row shows the new state straight away.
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
import com.zentevik.ui.dashboard.comments.CommentAdapter.CommentCallback
import com.zentevik.utils.AppUtils
import com.zentevik.utils.PrefsManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView

class CommentRepliesAdapter(
    val onItemClicked: CommentCallback
) : RecyclerView.Adapter<CommentRepliesAdapter.ReplyViewHolder>() {

    /**
     * Filled only through setReplies. Later changes to the caller's list are not seen here, but
     * the item objects are the same ones the caller holds.
     */
    private val repliesList = ArrayList<CommentItem>()

    /**
     * Clears the list and adds the new items, then redraws every row. An empty list leaves the
     * adapter with no rows.
     */
    fun setReplies(list: ArrayList<CommentItem>) {
        this.repliesList.clear()
        this.repliesList.addAll(list)
        notifyDataSetChanged()

    }

    override fun onBindViewHolder(holder: ReplyViewHolder, position: Int) {
        holder.bind(repliesList[position])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ReplyViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_comment, viewGroup, false)
        return ReplyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return repliesList.size
    }

    inner class ReplyViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        /**
         * Both values are read once, when a holder is created. If the login state changes later,
         * holders that already exist keep the old values.
         */
        private val isGuestLogin = PrefsManager.getInstance().getBoolean("is_guest_login", false)
        private val userData = PrefsManager.getInstance().getObject("user_data", ProfileData::class.java)

        init {
            // Listeners are attached once per holder. They look up adapterPosition at click time,
            // so they follow whatever reply is bound now. A row being removed or rebound has no
            // position, and its tap is ignored.
            itemView.findViewById<ImageView>(R.id.ivReport)?.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (isGuestLogin) {
                    onItemClicked.showMessage(itemView.context.getString(R.string.please_login_to_report_reply))
                } else {
                    // Guests only get a message. Other users' taps pass the reply, its report
                    // icon, the stored user's id, the flag true and the row position.
                    onItemClicked.reportComment(
                        repliesList[adapterPosition],
                        itemView.findViewById(R.id.ivReport),
                        userData?.id!!,
                        true,
                        adapterPosition
                    )
                }
            }

            // This listener has no guest check. Because bind hides tvEdit on every row, it can
            // only fire if something else makes tvEdit visible again.
            itemView.findViewById<TextView>(R.id.tvEdit).setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClicked.editComment(repliesList[adapterPosition], adapterPosition)
            }


            itemView.findViewById<ImageView>(R.id.like)?.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (isGuestLogin) {
                    onItemClicked.showMessage(itemView.context.getString(R.string.please_login_to_like_reply))
                } else {
                    val commentItem = repliesList[adapterPosition]
                    // Nothing happens when the reply is already liked. Example: likes 3, dislikes
                    // 1, already disliked. A tap sets dislikes to 0 and likes to 4, so the net
                    // score goes from 2 to 4.
                    if (commentItem.isAlreadyLiked == null || commentItem.isAlreadyLiked == false) {
                        if (commentItem.isAlreadyDisliked == true)
                            commentItem.dislikesCount = (commentItem.dislikesCount ?: 0) - 1
                        commentItem.likesCount = (commentItem.likesCount ?: 0) + 1
                        commentItem.isAlreadyDisliked = false
                        // This branch runs only when isAlreadyLiked is not true, so this line
                        // always sets it to true.
                        commentItem.isAlreadyLiked = commentItem.isAlreadyLiked != true
                        onItemClicked.reactToComment(commentItem.id, "LIKE")
                        // The counts change locally whatever reactToComment does. Rebinding the
                        // row redraws the score and icons from the changed item.
                        notifyItemChanged(adapterPosition)
                    }
                }
            }

            itemView.findViewById<ImageView>(R.id.dislike)?.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (isGuestLogin) {
                    onItemClicked.showMessage(itemView.context.getString(R.string.please_login_to_dislike_reply))
                } else {
                    val commentItem = repliesList[adapterPosition]
                    // This mirrors the like logic. Example: likes 2, dislikes 0, already liked. A
                    // tap sets likes to 1 and dislikes to 1, so the net score goes from 2 to 0.
                    if (commentItem.isAlreadyDisliked == null || commentItem.isAlreadyDisliked == false) {

                        commentItem.dislikesCount = (commentItem.dislikesCount ?: 0) + 1
                        if (commentItem.isAlreadyLiked == true) commentItem.likesCount =
                            (commentItem.likesCount ?: 0) - 1
                        commentItem.isAlreadyLiked = false
                        // The guard above means this always sets isAlreadyDisliked to true.
                        commentItem.isAlreadyDisliked = commentItem.isAlreadyDisliked != true
                        onItemClicked.reactToComment(commentItem.id, "DISLIKE")
                        notifyItemChanged(adapterPosition)
                    }

                }

            }



            // The position passed here is the reply's index within this replies list.
            itemView.findViewById<TextView>(R.id.reply)?.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (isGuestLogin) {
                    onItemClicked.showMessage(itemView.context.getString(R.string.please_login_to_reply))
                } else onItemClicked.replyToComment(
                    repliesList[adapterPosition],
                    adapterPosition
                )
            }
        }

        /**
         * Returns what hiding the nested RecyclerView returns, or null when the layout has no such
         * view.
         */
        fun bind(commentItem: CommentItem): Unit? {

            // Load typeface from resources
            val clickableTextTypeFace =
                ResourcesCompat.getFont(itemView.context, R.font.sf_pro_semibold)

            // The text is the user name, a space, then the comment. With no user name the text
            // starts with a space.
            itemView.findViewById<TextView>(R.id.tvComment).text =
                "%s".format((commentItem.userId?.userName ?: "") + " " + commentItem.comment)

            // Passes the name prefix, a color and the semibold font to AppUtils.styleClickableText
            // for the same TextView.
            AppUtils.styleClickableText(
                itemView.findViewById(R.id.tvComment), commentItem.userId?.userName ?: "", R.color.black05, clickableTextTypeFace
            )

            // Load profile image
            Glide.with(itemView).load(commentItem.userId?.image?.original).apply(
                RequestOptions().error(R.drawable.ic_player_profile_icon)
                    .transform(
                        com.bumptech.glide.load.resource.bitmap.CircleCrop()
                    )
                    .placeholder(R.drawable.ic_player_profile_icon)
            )
                .into(itemView.findViewById<RoundedImageView>(R.id.chat_icon))

            // The edit link is hidden on every bind, whichever reply is shown.
            AppUtils.hideView(itemView.findViewById(R.id.tvEdit))

            // Format date and time; without createdAt the field is emptied, not left as it was.
            itemView.findViewById<TextView>(R.id.tvTime).text = ""
            commentItem.createdAt?.let {
                val millis = AppUtils.parseDateToMillis(it)
                itemView.findViewById<TextView>(R.id.tvTime).text =
                    AppUtils.formatTimeAgo(itemView.context,millis)
            }

            // Show net score (likes minus dislikes)
            itemView.findViewById<TextView>(R.id.like_count)?.let {
                // The score is likes minus dislikes, with null counted as 0, so it can be
                // negative. Example: 1 like and 4 dislikes shows -3.
                it.text =
                    ((commentItem.likesCount?:0) - (commentItem.dislikesCount?:0)).toString()
            }

            // Both branches set an icon because holders are reused. Otherwise a recycled row could
            // keep the previous reply's icon.
            if (commentItem.isAlreadyDisliked == true) {
                itemView.findViewById<ImageView>(R.id.dislike).setImageResource(R.drawable.ic_arrow_3)
            } else itemView.findViewById<ImageView>(R.id.dislike).setImageResource(
                R.drawable.ic_arrow_1)
            if (commentItem.isAlreadyLiked == true) {
                itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_arrow_2)
            } else itemView.findViewById<ImageView>(R.id.like).setImageResource(
                R.drawable.ic_arrow_2_gray)

            // A reply row never offers a "view replies" link.
            itemView.findViewById<TextView>(R.id.tvViewReplies)?.let {
                AppUtils.hideView(it)
            }

            // A reply row never shows nested replies, so the inner list is hidden as well.
            return itemView.findViewById<RecyclerView>(R.id.replies_recycler_view)?.let {
                AppUtils.hideView(it)
            }
        }
    }
}
