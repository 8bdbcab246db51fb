/*
 * Shows a list of draws in a RecyclerView and binds each DrawsItem's image, localized name and
 * date range into an item_draws row. The adapter reads straight from the list it was given, so the
 * owner adds to or clears that list and then notifies the adapter. A row tap looks up the item
 * currently at that position and passes its drawId list to the OnDrawsClickListener.
 */
package com.zentevik.ui.dashboard.ranking.draws

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.draws.DrawsItem
import com.zentevik.network.model.drawsFixture.TournamentName
import com.zentevik.utils.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.item_draws.view.*
import java.util.ArrayList

/**
 * The adapter keeps a reference to the caller's list, so changes the owner makes to it show up
 * after a notify call.
 */
class DrawsAdapter(
        var drawsList: ArrayList<DrawsItem>,
        var onItemClicked: OnDrawsClickListener
) : RecyclerView.Adapter<DrawsAdapter.DrawsViewHolder>() {

    override fun onBindViewHolder(holder: DrawsViewHolder, position: Int) {
        val drawsItem = drawsList[position]
        holder.bind(drawsItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrawsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_draws, parent, false)
        return DrawsViewHolder(view)
    }

    override fun getItemCount() = drawsList.size

    /**
     * Declared inner so the click listener can reach the enclosing adapter's drawsList and
     * onItemClicked.
     */
    inner class DrawsViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        private val context = itemView.context

        init {
            // The listener is set once per holder, and the item is looked up at click time by
            // adapterPosition, so a recycled holder reports the row it shows now, not the one it
            // was created for.
            itemView.setOnClickListener {
                // A row being removed or not yet bound has no position.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClicked.onTournamentsSelected(drawsList[adapterPosition].drawId)
            }
        }

        fun bind(drawsItem: DrawsItem) {
            // The court placeholder stays in place until the image from the original field has
            // loaded.
            Glide.with(context)
                    .load(drawsItem.image?.original)
                    .apply(RequestOptions().placeholder(R.drawable.ic_badminton_court))
                    .into(itemView.img_item_draws)
            // The safe calls mean a missing view or missing language data leaves the name blank
            // instead of throwing.
            itemView.tv_item_draws_tournament_name?.text = drawsItem.onLanguageChangeData?.name
            // A missing date is passed as an empty string.
            val startDate = AppUtils.formatDate("dd/MM/yyyy", drawsItem.startDate
                    ?: "")
            val endDate = AppUtils.formatDate("dd/MM/yyyy", drawsItem.endDate
                    ?: "")
            // Produces "<from> start <to> end" with localized words, and String.format with a
            // single "%s" returns that text unchanged.
            itemView.tv_item_draws_dates?.text = String.format("%s", "${context.getString(R.string.from)} $startDate ${context.getString(R.string.to_)} $endDate")
        }
    }

    /**
     * The hosting fragment implements this and receives the tapped item's drawId list, which may
     * be null.
     */
    interface OnDrawsClickListener {
        fun onTournamentsSelected(tournamentNames: ArrayList<TournamentName>?)
    }
}
