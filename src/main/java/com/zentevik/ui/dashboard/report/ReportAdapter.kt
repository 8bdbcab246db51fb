/*
 * Lists report reasons as single-choice rows: a tap on a row's text flags that reason, clears the
 * flag on the previous choice and redraws both rows, while bind draws each item's isSelected flag
 * as a ticked or an empty circle. The selection lives on the ReasonsItem objects themselves, and
 * getReasons hands out the live list for the caller to scan.
 */
package com.zentevik.ui.dashboard.report

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.comment.ReasonsItem
import kotlinx.android.synthetic.main.item_report.view.*

class ReportAdapter : RecyclerView.Adapter<ReportAdapter.ReasonViewHolder>() {

    private var reasonsList = ArrayList<ReasonsItem>()
    // Index of the ticked row, or -1 before any tap.
    private var selectedPosition = -1

    // Only the references are copied, so selecting a row changes the caller's items too.
    fun updateReasons(list: ArrayList<ReasonsItem>) {
        reasonsList.clear()
        reasonsList.addAll(list)
        notifyDataSetChanged()
    }

    fun getReasons() = reasonsList

    override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {
        holder.bind(reasonsList[position])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ReasonViewHolder {
        return ReasonViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_report, viewGroup, false)
        )
    }

    override fun getItemCount() = reasonsList.size

    inner class ReasonViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        /**
         * The listener is attached once per holder and reads adapterPosition at tap time, so it
         * follows whichever item the holder is bound to.
         */
        init {
            // Single choice: clear the previously selected reason before selecting this one
            item.tvReason?.setOnClickListener {
                // Tapping the row that is already chosen does nothing, so a reason cannot be
                // unticked.
                if (selectedPosition != adapterPosition) {
                    if (selectedPosition != -1) {
                        reasonsList[selectedPosition].isSelected = false
                        notifyItemChanged(selectedPosition)
                    }
                    reasonsList[adapterPosition].isSelected = true
                    selectedPosition = adapterPosition
                    notifyItemChanged(adapterPosition)
                }
            }
        }

        fun bind(reasonsItem: ReasonsItem) {
            itemView.tvReason?.text = reasonsItem.reason?.reasonName
            if (reasonsItem.isSelected) {
                itemView.tvReason.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_circular_tick,
                    0,
                    0,
                    0
                )
            } else {
                itemView.tvReason.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_circle,
                    0,
                    0,
                    0
                )
            }
        }
    }
}
