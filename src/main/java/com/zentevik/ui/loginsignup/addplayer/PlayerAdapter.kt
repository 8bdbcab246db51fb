/*
 * Shows players in a RecyclerView with name, Glide-loaded thumbnail and a tick for each player
 * whose isChecked flag is true. When selectionMode is false, tapping a row toggles that flag and
 * adds the player to or removes them from a separate selected list. When it is true, tapping
 * passes the player's id to the listener. Both selection getters return that one list, which
 * addSelectedPlayers can fill in advance.
 */
package com.zentevik.ui.loginsignup.addplayer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.player.Player
import com.zentevik.utils.hideView
import com.zentevik.utils.showView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView

/**
 * The players list is kept by reference, not copied, and getItemCount and binding read it
 * directly.
 */
class PlayerAdapter(
    private val players: ArrayList<Player>,
    private val selectionMode: Boolean,
    private val onPlayerDetailClicked: OnPlayerDetailClickListener
) : RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder>() {

    private val selectedPlayers by lazy { ArrayList<Player>() }

    @JvmName("selectedPlayers")
    fun getSelectedPlayers(): ArrayList<Player> {
        return selectedPlayers
    }

    /**
     * Returns the same list instance as getSelectedPlayers.
     */
    fun getChosenPlayers(): ArrayList<Player> {
        return selectedPlayers
    }

    inner class PlayerViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        fun bind(player: Player) {
            itemView.findViewById<TextView>(R.id.tvName).text = player.translations?.name
            // Any exception from setting up the image load is printed and ignored, so the name and
            // tick are still bound; the error drawable covers failed loads.
            try {
                val thumbnail = player.image?.thumbnail
                Glide.with(itemView.context)
                    .load(thumbnail)
                    .apply(
                        RequestOptions()
                            .centerCrop()
                            .error(R.drawable.ic_player_profile_icon))
                    .into(itemView.findViewById<RoundedImageView>(R.id.ivImage))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (player.isChecked == true) {
                itemView.findViewById<ImageView>(R.id.ivTick).showView()
            } else {
                itemView.findViewById<ImageView>(R.id.ivTick).hideView()
            }

            // The click listener is set again on every bind, so it always acts on the player
            // currently shown in this row.
            itemView.setOnClickListener {
                if (!selectionMode) { // select
                    // A null isChecked counts as unchecked, so the first tap selects.
                    player.isChecked = !(player.isChecked ?: false)
                    if (player.isChecked == true) getChosenPlayers().add(player)
                    else removeSelectedPlayer(player)
                    // Every row is rebound so the tick marks match the new flags.
                    notifyDataSetChanged()
                } else { // show details
                    // The player is looked up by current adapter position, and a missing playerId
                    // is sent as an empty string.
                    onPlayerDetailClicked.onDetailClick(players[adapterPosition].playerId ?: "")
                }
            }
        }
    }

    /**
     * Matches by id rather than by object identity and does nothing if no player matches; the
     * player's isChecked flag is left unchanged.
     */
    fun removeSelectedPlayer(responsePlayer: Player) {
        var playerIndex = -1
        selectedPlayers.forEachIndexed { index, selected ->
            // only the first matching player is removed
            if (playerIndex == -1 && selected.id == responsePlayer.id) {
                playerIndex = index
                return@forEachIndexed
            }
        }
        if (playerIndex != -1) {
            selectedPlayers.removeAt(playerIndex)
        }
    }

    /**
     * Appends without checking for duplicates or updating any isChecked flags.
     */
    fun addSelectedPlayers(list: ArrayList<Player>) {
        selectedPlayers.addAll(list)
    }

    override fun onBindViewHolder(holder: PlayerViewHolder, position: Int) {
        val currentItem = players[position]
        holder.bind(currentItem)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PlayerViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_add_player, viewGroup, false)
        return PlayerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return players.size
    }

    interface OnPlayerDetailClickListener {
        fun onDetailClick(id: String)
    }
}
