package com.zentevik.ui.dashboard.following

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.player.Player
import com.zentevik.utils.AppUtils
import com.makeramen.roundedimageview.RoundedImageView

/**
 * PlayerAdapter - RecyclerView adapter for displaying favorite players
 * Displays player cards with an "add player" placeholder as the first item
 * Each player card shows a rounded image and player name
 * The placeholder allows users to add more players
 */
class PlayerAdapter(
    private val players: ArrayList<Player>,
    private val listener: OnAddPlayerListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These values must match getItemViewType: position 0 is always the placeholder and every
     * later position is a player.
     */
    companion object {
        private const val VIEW_TYPE_PLACEHOLDER = 0     // Add player button
        private const val VIEW_TYPE_PLAYER = 1          // Player item
    }

    /**
     * Returns total count: number of players + 1 (for placeholder)
     */
    override fun getItemCount(): Int {
        // The extra slot is the placeholder, so an empty list still shows one item. For example, 5
        // players give a count of 6.
        return players.size + 1
    }

    /**
     * Binds player data to the view holder
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PlayerViewHolder -> {
                // Player holders are only created for positions 1 and up, so the shifted index
                // never goes below 0. For example, position 1 shows players[0].
                if (position < (players.size + 1)) {
                    // Position - 1 because index 0 is the placeholder
                    val item = players[position - 1]
                    holder.bindPlayer(item)
                }
            }
        }
    }

    /**
     * Creates appropriate view holder based on view type
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_PLACEHOLDER -> {
                val mView: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_player_search_following, parent, false)
                PlaceholderViewHolder(mView)
            }
            VIEW_TYPE_PLAYER -> {
                val mView: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_player_following, parent, false)
                PlayerViewHolder(mView)
            }
            else -> {
                // Any unexpected view type falls back to a player row instead of throwing.
                val mView: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_player_following, parent, false)
                PlayerViewHolder(mView)
            }
        }
    }

    /**
     * Determines view type based on position
     * Returns VIEW_TYPE_PLACEHOLDER for index 0, VIEW_TYPE_PLAYER for others
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> VIEW_TYPE_PLACEHOLDER
            else -> VIEW_TYPE_PLAYER
        }
    }

    /**
     * Inner class for player item view holder
     */
    inner class PlayerViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * Binds player data to the view
         * Sets player name text, loads player image with rounded corners, and sets click listener
         */
        fun bindPlayer(item: Player) {
            // A null translation sets null text, which shows as blank. A null thumbnail URL is
            // handed to AppUtils.loadImage along with the placeholder drawable.
            itemView.findViewById<TextView>(R.id.tvName).text = item.translations?.name
            AppUtils.loadImage(
                context = itemView.context,
                imageView = itemView.findViewById<RoundedImageView>(R.id.ivImage),
                imageUrl = item.image?.thumbnail,
                placeHolder = R.drawable.ic_placeholder_news
            )
            // The click listener is replaced on every bind because a recycled holder shows a
            // different player each time. Each listener captures only the item bound at that
            // moment.
            itemView.setOnClickListener(PlayerClickListener(itemView, this, item))
        }
    }

    /**
     * Inner class for placeholder view holder
     * Sets an on-click listener that notifies the listener
     * so that the user can add more players if needed
     */
    inner class PlaceholderViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * The listener is set once, when the holder is created, because the placeholder carries no
         * per-position data that would need rebinding.
         */
        init {
            itemView.setOnClickListener {
                listener.onAddPlayerClicked()
            }
        }
    }

    /**
     * Interface for handling "add player" action
     */
    interface OnAddPlayerListener {
        fun onAddPlayerClicked()
    }
}
