/*
 * Supplies the year strings to a spinner as one text row per entry, reusing recycled rows through
 * a ViewHolder kept in each row's tag.
 */
package com.zentevik.ui.dashboard.ranking.draws

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zentevik.R

class SpinnerDrawYearsAdapter(private val list: ArrayList<String>) :
    BaseAdapter() {

    override fun getCount(): Int {
        return list.size
    }

    /**
     * Returns null for every position, so the year for a position can only be read from the list
     * passed in.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(parent?.context).inflate(R.layout.item_spinner, parent, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            // The tag cast assumes every recycled row was inflated by this adapter.
            viewHolder = view.tag as ViewHolder
        }
        viewHolder.title.text = list[position]
        return view
    }

    private class ViewHolder(row: View?) {
        val title: TextView = row?.findViewById<TextView>(R.id.tvTitle) as TextView
    }

}
