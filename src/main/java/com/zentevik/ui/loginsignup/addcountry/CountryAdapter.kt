/*
 * Shows countries as rows with a name, a thumbnail and a check mark, and handles taps in one of
 * two modes. In single-select mode a tap goes straight to the listener. In multi-select mode a tap
 * flips the item's isSelected flag and adds the item to, or removes it from, selectedCountries. It
 * then redraws that row so the check mark follows the flag. Because the check mark is drawn only
 * from isSelected, the flags and selectedCountries have to change together.
 */
package com.zentevik.ui.loginsignup.addcountry

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.country.DataItem
import com.zentevik.utils.AppUtils
import com.makeramen.roundedimageview.RoundedImageView

class CountryAdapter(
    private var countryData: ArrayList<DataItem>,
    private var multiSelect: Boolean,
    private var onCountrySelected: OnCountrySelectedListener
) :
    RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {
    /**
     * This one list is returned by both getters, grows on taps that set an item's flag to true,
     * and shrinks through removeCountry.
     */
    private val selectedCountries: ArrayList<DataItem> = arrayListOf()

    inner class CountryViewHolder(item: View) :
        RecyclerView.ViewHolder(item) {

        fun bind(dataItem: DataItem) {
            itemView.findViewById<TextView>(R.id.tvName).text =
                dataItem.onLanguageChangeData?.countryName
            AppUtils.loadImage(
                itemView.context,
                itemView.findViewById<RoundedImageView>(R.id.ivImage),
                dataItem.image?.thumbnail, R.drawable.ic_placeholder_news
            )

            // Handle the selection state
            if (dataItem.isSelected == true) {
                // The ?.let means a layout without check_iv_set simply shows no check mark instead
                // of failing.
                itemView.findViewById<ImageView>(R.id.check_iv_set)?.let {
                    AppUtils.showView(
                        it
                    )
                }
            } else {
                itemView.findViewById<ImageView>(R.id.check_iv_set)?.let {
                    AppUtils.hideView(
                        it
                    )
                }
            }

            // Single-select mode uses the bound dataItem, while multi-select mode reads the item
            // through adapterPosition at tap time.
            itemView.setOnClickListener {
                if (!multiSelect) {
                    onCountrySelected.onCountrySelected(dataItem)
                } else {
                    // Toggle selection state
                    countryData[adapterPosition].isSelected =
                        !(countryData[adapterPosition].isSelected ?: false)
                    // A null flag counts as false, so the first tap on an untouched row sets it to
                    // true and appends that item.
                    if (countryData[adapterPosition].isSelected == true) {
                        getSelectedCountryList().add(countryData[adapterPosition])
                    } else {
                        removeCountry(countryData[adapterPosition])
                    }
                    // Rebinding only this row lets bind show or hide its check mark from the new
                    // flag.
                    notifyItemChanged(adapterPosition)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        holder.bind(countryData[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_add_country,
                    parent,
                    false
                )
        return CountryViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return countryData.size
    }

    interface OnCountrySelectedListener {
        fun onCountrySelected(dataItem: DataItem)
    }

    fun getSelectedCountries(): ArrayList<DataItem> {
        return selectedCountries
    }

    fun getSelectedCountryList(): ArrayList<DataItem> {
        return selectedCountries
    }

    /**
     * Matching is by id rather than by reference, and only the first match is removed; an id that
     * is not in the list changes nothing.
     */
    fun removeCountry(dataItem: DataItem) {
        val index =
            selectedCountries.indexOfFirst { it.id == dataItem.id }
        if (index != -1) {
            selectedCountries.removeAt(index)
        }
    }
}
