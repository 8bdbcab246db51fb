/*
 * Feeds a dropdown of tournament names, one item_spinner row each. Each label is resolved through
 * AppUtils.getEventTypeName, and every row but the last shows a divider. Rows are recycled through
 * a ViewHolder kept in the view's tag. A tap on a label reports that position's TournamentName to
 * the listener, since getItem and getItemId carry no data.
 */
package com.zentevik.ui.dashboard.ranking.draws

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zentevik.R
import com.zentevik.network.model.drawsFixture.TournamentName
import com.zentevik.utils.AppUtils
import java.util.ArrayList

class DrawsSpinnerAdapter(
        private val tournamentNames: ArrayList<TournamentName>?,
        var listener: OnTournamentSelectedListener
) : BaseAdapter() {

    override fun getCount(): Int {
        // A null list counts as zero rows.
        return tournamentNames?.size ?: 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val holder: ViewHolder

        val view: View?
        if (convertView == null) {
            view = LayoutInflater.from(parent?.context).inflate(R.layout.item_spinner, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        // With 3 names, position 2 is last (3 - 1) and hides its divider.
        if ((tournamentNames?.size ?: 0) - 1 == position) {
            holder.divider.visibility = View.GONE
        } else {
            AppUtils.showView(holder.divider)
        }

        holder.label.text = AppUtils.getEventTypeName(parent?.context, tournamentNames?.get(position)?.name)
        // The listener is replaced on each bind, so a recycled label reports its current position.
        holder.label.setOnClickListener {
            listener.onTournamentSelected(tournamentNames?.get(position))
        }
        return view
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    interface OnTournamentSelectedListener{
        fun onTournamentSelected(tournamentName: TournamentName?)
    }

    /**
     * Both lookups are cast to non-null types, so a layout without tvTitle or viewAdapter throws
     * here.
     */
    private class ViewHolder(view: View?) {
        val label: TextView = view?.findViewById<TextView>(R.id.tvTitle) as TextView
        val divider: View = view?.findViewById<View>(R.id.viewAdapter) as View
    }

}
