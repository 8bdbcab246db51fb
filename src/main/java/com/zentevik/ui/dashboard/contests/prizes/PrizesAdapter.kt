/*
 * Shows contest prize items in a RecyclerView, one row per item, each inflated from item_prize
 * with a text label and an image loaded by Glide. The adapter reads the list it was given on every
 * count and bind, so a caller that mutates that same list must then notify the adapter. A null
 * list yields zero rows.
 */
package com.zentevik.ui.dashboard.contests.prizes

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.contests.ContestItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget

class PrizesAdapter(
    private var items: ArrayList<ContestItem>?
) : RecyclerView.Adapter<PrizesAdapter.PrizeViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PrizeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_prize, parent, false)
        return PrizeViewHolder(view)
    }

    override fun onBindViewHolder(holder: PrizeViewHolder, position: Int) {
        // items is non-null whenever getItemCount reported rows, so position indexes an existing
        // element.
        holder.bind(items?.get(position))
    }

    override fun getItemCount(): Int = items?.size ?: 0

    inner class PrizeViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        /**
         * The label comes from the item's language-specific text, and the image load into ivImage
         * shows the placeholder colour until it finishes; the Glide target is returned.
         */
        fun bind(item: ContestItem?): ViewTarget<ImageView, Drawable> {

            return with(itemView) {

                findViewById<TextView>(R.id.tvText)?.apply {
                    text = item?.onLanguageChangeData?.text
                }

                Glide.with(context)
                    .load(item?.image?.original)
                    .apply(RequestOptions().placeholder(R.color.blackEA))
                    .into(itemView.findViewById<ImageView>(R.id.ivImage))
            }
        }
    }
}
