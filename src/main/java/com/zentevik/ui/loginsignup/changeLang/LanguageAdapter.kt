/*
 * Binds the language rows to a RecyclerView and shows a check mark on the selected one. Selection
 * is kept in two places: the isSelected flags on the DataItem list passed in, and the
 * selectedPosition index. A tap moves the flag from the tracked row to the tapped row, redraws
 * both, and the activity reads the result through getSelectedItem. setSelectedPosition must be
 * given the index of the initially flagged item so that the first tap clears it.
 */
package com.zentevik.ui.loginsignup.changeLang

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.country.DataItem
import com.zentevik.utils.hideView
import com.zentevik.utils.showView

class LanguageAdapter(private var items: ArrayList<DataItem>?) :
    RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {
    /**
     * -1 means no row is tracked, so the first tap clears nothing.
     */
    private var selectedPosition = -1

    /**
     * Returns the first item flagged isSelected, or the first item when none is.
     */
    fun getSelectedItem(): DataItem? {
        // Flags set only on index 3 return item 3, and no flags return item 0. The list must be
        // non-empty, or get(0) throws.
        val selectedIndex = items?.indexOfFirst { it.isSelected == true }?.takeIf { it >= 0 }
        return items?.get(selectedIndex ?: 0)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val item = items?.get(position)
        holder.bind(item = item)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_languages, parent, false)
        return LanguageViewHolder(view)

    }
    /**
     * Only stores the index; it neither changes flags nor redraws, so it must match the item
     * already flagged.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getItemCount(): Int = items?.size ?: 0


    inner class LanguageViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        init {
            // Move the selection from the previously selected row to the tapped one
            itemView.setOnClickListener {
                // With selectedPosition 0 and a tap on row 2, row 0 is unflagged and redrawn, row
                // 2 is flagged and redrawn, and selectedPosition becomes 2.
                if (selectedPosition != -1) {
                    items?.get(selectedPosition)?.isSelected = false
                    notifyItemChanged(selectedPosition)
                }
                items?.get(adapterPosition)?.isSelected = true
                notifyItemChanged(adapterPosition)

                selectedPosition = adapterPosition
            }
        }

        fun bind(item: DataItem?) {
            itemView.findViewById<TextView>(R.id.tvEnglish).text = item?.nativeLang
            itemView.findViewById<TextView>(R.id.tvLanguage)?.text = item?.language

            // Both branches are needed because row views are recycled, and a reused view would
            // otherwise keep the previous row's check mark.
            if (item?.isSelected == true) {
                itemView.findViewById<ImageView>(R.id.ivSelected)?.showView()
            } else {
                itemView.findViewById<ImageView>(R.id.ivSelected)?.hideView()
            }
        }
    }
}
