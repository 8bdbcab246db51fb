/*
 * Backs a spinner with category names: getView inflates item_spinner only when no view is offered
 * for reuse, keeps its title view in a holder stored in the view's tag, and on each call rewrites
 * the text with the first translation's category. Rows are addressed by position alone, since
 * getItem gives null and getItemId gives 0 for every row.
 */
package com.zentevik.ui.dashboard.ranking

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zentevik.R
import com.zentevik.network.model.ranking.CategoryItem

class CategorySpinnerAdapter(
    private val category: List<CategoryItem>
) :
    BaseAdapter() {

    /**
     * BaseAdapter's getDropDownView delegates here, so the open list uses this same row layout.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val holder: CategoryViewHolder
        if (view == null) {
            view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_spinner, parent, false)
            holder = CategoryViewHolder(view)
            view?.tag = holder
        } else {
            holder = view.tag as CategoryViewHolder
        }
        // An empty or null translations list leaves the title blank.
        holder.tvTitle.text = category[position].translations?.firstOrNull()?.category
        return view!!
    }

    override fun getItem(position: Int) = null

    override fun getItemId(position: Int) = 0L

    override fun getCount() = category.size

    private class CategoryViewHolder(view: View?) {
        val tvTitle: TextView = view?.findViewById<TextView>(R.id.tvTitle) as TextView
    }
}
