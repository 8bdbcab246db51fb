/*
 * Shows ranking rows in a RecyclerView: each bind fills rank, points, country flag and the first
 * player's name and photo, picks a trend icon from the change value, and shows a second player
 * block for entries with more than one player. A tap on either player block passes that player's
 * id to OnItemClickListener. Images load through Glide with centre-crop, and player photos fall
 * back to a profile placeholder.
 */
package com.zentevik.ui.dashboard.ranking

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.ranking.Ranking
import com.zentevik.utils.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.item_ranking.view.*

class RankingAdapter(
    private val rankingData: ArrayList<Ranking>,
    private val onItemClicked: OnItemClickListener
) : RecyclerView.Adapter<RankingAdapter.RankingViewHolder>() {

    override fun onBindViewHolder(holder: RankingViewHolder, position: Int) {
        holder.bind(rankingData[position])
    }

    inner class RankingViewHolder(item: View) : RecyclerView.ViewHolder(item) {


        fun bind(item: Ranking) {

            itemView.tvRank.text = item._id?.rank

            itemView.tvPlayerSingle.text = item.players?.get(0)?.translations?.name

            itemView.tvPoints.text = item._id?.points
            Glide.with(itemView)
                .load(item._id?.country?.image?.thumbnail)
                .apply(RequestOptions().centerCrop())
                .into(itemView.imgCountry)
            Glide.with(itemView)
                .load(item.players?.get(0)?.image?.thumbnail)
                .apply(RequestOptions().centerCrop().placeholder(R.drawable.ic_player_profile_icon))
                .into(itemView.imgPlayerSingle)

            // A change of 0 shows the equal sign, anything below 1 an arrow down, and anything
            // above 0 an arrow up. A null change fails the first test but counts as 0 in the
            // second, so it shows the down arrow: change -3 or null gives down, and 2 gives up.
            if (item._id?.change == 0)
                itemView.imgStatus.setImageResource(R.drawable.ic_equal)
            else if (item._id?.change ?: 0 < 1)
                itemView.imgStatus.setImageResource(R.drawable.ic_arrow_down)
            else if (item._id?.change ?: 0 > 0)
                itemView.imgStatus.setImageResource(R.drawable.ic_arrow_up_g)

            // A second player is only present for doubles rankings
            if (item.players?.size?:0 > 1) {
                AppUtils.showView(itemView.rlPlayer1)
                AppUtils.showView(itemView.rvCountry1)
                itemView.tvPlayerDouble.text = item.players?.get(1)?.translations?.name
                // The partner row reuses the entry's flag, because the country is read from _id
                // and not from each player.
                Glide.with(itemView)
                    .load(item._id?.country?.image?.thumbnail)
                    .apply(RequestOptions().centerCrop())
                    .into(itemView.imgCountryDouble)
                Glide.with(itemView)
                    .load(item.players?.get(1)?.image?.thumbnail)
                    .apply(
                        RequestOptions().centerCrop()
                            .placeholder(R.drawable.ic_player_profile_icon)
                    )
                    .into(itemView.imgPlayerDouble)

            } else {
                // A recycled row may still show the partner of a doubles entry
                AppUtils.hideView(itemView.rlPlayer1)
                AppUtils.hideView(itemView.rvCountry1)
            }


            // Listeners are set again on every bind, so a recycled row reports the players of the
            // item it now holds.
            itemView.rvPlayerSingle.setOnClickListener {
                onItemClicked.onItemClick(item.players?.get(0)?.player_id)
            }
            itemView.rlPlayer1.setOnClickListener {
                // Checks the index before reading the second player, so a tap while the block
                // holds a one-player entry reports nothing.
                if ((item.players?.size?:0) >1) {
                    onItemClicked.onItemClick(item.players?.get(1)?.player_id)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingViewHolder {
        return RankingViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_ranking, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return rankingData.size
    }

    // Receives the tapped player's player_id, which is null when the entry or the player lacks
    // one.
    interface OnItemClickListener {
        fun onItemClick(playerId: String?)
    }
}
