package com.zentevik.ui.dashboard.following

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.zentevik.network.model.player.Player
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.matches.following.detail.PlayerInfoFragment
import com.zentevik.utils.FragmentNavigatorProvider

/**
 * PlayerClickListener - OnClickListener for player item clicks
 * Navigates to the PlayerInfoFragment when a favorite player item is clicked
 */
internal class PlayerClickListener(
    private val itemView: View,
    playerViewHolder: PlayerAdapter.PlayerViewHolder,
    private val player: Player
) : View.OnClickListener {
    /**
     * Handles click events on player items.
     * Constructs a fragment with the player ID and displays it
     */
    override fun onClick(view: View) {
        val args = Bundle()
        // Only the player ID is passed, under the key "player_id". A null ID is stored as null.
        args.putString("player_id", player.playerId)
        val fragment: Fragment = PlayerInfoFragment()
        fragment.arguments = args
        // The item view's context must be a DashboardActivity, otherwise this cast throws
        // ClassCastException. The fragment is shown under the tag "MatchDetailFragment".
        FragmentNavigatorProvider.getNavigator(itemView.context as DashboardActivity)
            .showFragment(fragment, "MatchDetailFragment")
    }
}
