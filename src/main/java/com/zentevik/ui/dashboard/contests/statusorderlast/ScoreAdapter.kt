/*
 * Shows a ranked list of score entries in a RecyclerView, one item_score row per entry. The
 * adapter keeps a reference to the list it is given rather than a copy, so its owner changes that
 * list and then calls a notify method to refresh the rows. Each row's rank comes from its adapter
 * position, so the list must already be in rank order.
 */
package com.zentevik.ui.dashboard.contests.statusorderlast

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.contests.scores.ScoreMonthlyItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView

internal class ScoreAdapter /** constructor from list of score items
 * @param scoreItems
 */
(private val scoreItems: ArrayList<ScoreMonthlyItem>) : RecyclerView.Adapter<ScoreAdapter.ScoreViewHolder>() {

    /**
     * returns view holder
     *
     * @param viewGroup
     * @param i
     * @return
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ScoreViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return ScoreViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_score, viewGroup, false))
    }

    /**
     * binds view holder
     *
     * @param viewHolder
     * @param i
     */
    override fun onBindViewHolder(viewHolder: ScoreViewHolder, i: Int) {
        viewHolder.bind(scoreItems[i])
    }

    override fun getItemCount(): Int {
        return scoreItems.size
    }

    /**
     * inner class to hold views
     */
    inner class ScoreViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        /**
         * binds score item with views
         * @param scoresItem ScoreMonthlyItem
         */
        fun bind(scoresItem: ScoreMonthlyItem) {
            // Rank is position plus one, so the first row (position 0) shows "1"; the empty-string
            // concatenation turns the Int into text.
            itemView.findViewById<TextView>(R.id.tvRank)?.text = "" + (adapterPosition + 1)
            // A missing score is shown as "0" rather than "null".
            itemView.findViewById<TextView>(R.id.tvPoints)?.text = "${scoresItem.score ?: 0}"
            // Unlike the other lookups this one has no safe call, so the row layout must contain
            // tvMyName; a null user name leaves the text empty.
            itemView.findViewById<TextView>(R.id.tvMyName).text = scoresItem.userId?.userName
            // The country flag shows a grey placeholder while it loads or when the URL is null.
            Glide.with(itemView.context).load(scoresItem.userId?.country?.image?.thumbnail)
                    .apply(RequestOptions().placeholder(R.color.grey_42)).into(itemView.findViewById<RoundedImageView>(R.id.imgflag))
            // The player avatar is cropped to a circle and falls back to the profile icon
            // placeholder.
            Glide.with(itemView.context).load(scoresItem.userId?.image?.thumbnail)
                    .apply(RequestOptions().transform(CircleCrop()).placeholder(R.drawable.ic_player_profile_icon)).into(itemView.findViewById<RoundedImageView>(R.id.ivPlayer))

        }
    }
}
