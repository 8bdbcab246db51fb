/*
 * Shows a list of MatchDetailData rows, each with a header text and a nested RecyclerView driven
 * by InnerMatchAdapter. onCreateViewHolder inflates item_live_score, and the ViewHolder attaches
 * its nested adapter once, at creation. onBindViewHolder then passes the row's data to bind, which
 * reloads that holder's inner list. The adapter keeps the list passed to its constructor, so a
 * caller that changes that list and then notifies sees the new rows.
 */
package com.zentevik.ui.dashboard.livescore2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.matches.MatchData
import com.zentevik.network.model.matches.MatchDetailData
import com.zentevik.ui.dashboard.following2.InnerMatchAdapter

/**
 * Each view holder has its own tournaments list and tournamentAdapter, so each bind refills the
 * list of its own row.
 */
class LiveScoreAdapter(private val matchData: ArrayList<MatchDetailData>) :
    RecyclerView.Adapter<LiveScoreAdapter.ViewHolder>() {

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        private val tournaments = ArrayList<MatchData>()

        private var tournamentAdapter: InnerMatchAdapter? = null

        init {
            // The inner adapter is created once for each holder, not on each bind, so recycled
            // holders reuse it and only its data changes.
            tournamentAdapter = InnerMatchAdapter(tournaments, object : InnerMatchAdapter.OnItemClickListener {
                override fun onMatchClick(match: MatchData, position: Int, parentPosition: Int) {}
            }, adapterPosition)
            itemView.findViewById<RecyclerView>(R.id.rvItem).adapter = tournamentAdapter
        }

        /**
         * Returns the value of the let block, which is null only when tournamentAdapter is null;
         * onBindViewHolder ignores it.
         */
        fun bind(detailData: MatchDetailData): Unit? {
            // Header shows the first tournament's name; null or empty tournaments leave the text empty.
            itemView.findViewById<TextView>(R.id.tvDay).text = detailData.tournaments?.firstOrNull()?.fullTournamentName?.translations?.fullTournamentName
            // Clearing first matters because holders are recycled: without it, a rebound row would
            // keep the previous row's matches after the new ones.
            tournaments.clear()
            // Null tournaments become an empty inner list rather than leaving stale entries.
            tournaments.addAll(detailData.tournaments ?: ArrayList())
            return tournamentAdapter?.let {
                // The whole inner list was replaced, so a full refresh is used rather than ranged
                // notifications.
                it.notifyDataSetChanged()
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(matchData[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_live_score, parent, false))
    }

    override fun getItemCount(): Int = matchData.size

}
