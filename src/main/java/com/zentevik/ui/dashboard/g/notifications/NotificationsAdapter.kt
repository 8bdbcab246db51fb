/*
 * Lists notification settings, showing each as a title and an on/off toggle image. The backing
 * list may be null, and is then treated as empty. A tap on a row flips that item's isSelected
 * directly in the shared list and then passes the row position to the listener. The adapter never
 * calls notify itself, so the toggle image changes only when something rebinds the row.
 */
package com.zentevik.ui.dashboard.g.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.country.DataItem

class NotificationsAdapter(
    private val listener: OnItemClickListener,
    private val items: ArrayList<DataItem>?
) : RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Returns the caller's own list when one exists, so the toggles flipped on click show up in
     * it. For a null list it returns a fresh empty list each time, and changes to that list are
     * lost.
     */
    fun getDataList(): ArrayList<DataItem> = items ?: ArrayList()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NotificationViewHolder {

        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(
                R.layout.item_notifications,
                parent,
                false
            )

        return NotificationViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: NotificationViewHolder,
        position: Int
    ) {

        // items is non-null whenever this runs, since getItemCount returns 0 for a null list.
        holder.bind(items?.get(position))
    }

    override fun getItemCount(): Int = items?.size ?: 0

    inner class NotificationViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(data: DataItem?) {

            itemView.findViewById<TextView>(
                R.id.tvText
            ).apply {
                text = data?.notificationTitle
            }

            // A null item or a null flag counts as off.
            if (data?.isSelected == true) {
                itemView.findViewById<ImageView>(
                    R.id.ivToggle
                )?.setImageResource(
                    R.drawable.ic_toggle_on
                )
            } else {
                itemView.findViewById<ImageView>(
                    R.id.ivToggle
                )?.setImageResource(
                    R.drawable.ic_toggle_off
                )
            }
        }

        /**
         * Set once per holder; adapterPosition is read at tap time, so recycled holders act on the
         * row they currently show.
         */
        init {
            itemView.setOnClickListener {

                // Flip the selection before notifying the listener
                items?.get(adapterPosition)?.isSelected =
                    !(items?.get(adapterPosition)?.isSelected ?: false)

                // Only the data has changed at this point; redrawing the row is up to the
                // listener.
                listener.onItemClick(adapterPosition)
            }
        }
    }
}
