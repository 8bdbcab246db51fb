package com.zentevik.ui.dashboard.following

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.country.DataItem
import com.zentevik.utils.AppUtils
import com.makeramen.roundedimageview.RoundedImageView

/**
 * CountryAdapter - RecyclerView adapter for displaying favorite countries
 * Displays country cards with an "add country" placeholder as the first item
 * Each country card shows a rounded image and country name
 * The placeholder allows users to add more countries
 */
class CountryAdapter(
    private val countries: ArrayList<DataItem>,
    private val listener: OnAddCountryListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These values must match getItemViewType: position 0 is always the placeholder and every
     * later position is a country.
     */
    companion object {
        private const val VIEW_TYPE_PLACEHOLDER = 0     // Add country button
        private const val VIEW_TYPE_COUNTRY = 1         // Country item
    }

    /**
     * Returns total count: number of countries + 1 (for placeholder)
     */
    override fun getItemCount(): Int {
        // The extra slot is the placeholder, so an empty list still shows one item. For example, 3
        // countries give a count of 4.
        return countries.size + 1
    }

    /**
     * Binds country data to the view holder
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CountryViewHolder -> {
                // Country holders are only created for positions 1 and up, so the shifted index
                // never goes below 0. For example, position 3 shows countries[2].
                if (position < (countries.size + 1)) {
                    // Position - 1 because index 0 is the placeholder
                    val item = countries[position - 1]
                    holder.bindCountry(item)
                }
            }
        }
    }

    /**
     * Creates appropriate view holder based on view type
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_PLACEHOLDER -> {
                val mView: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_countries_placeholder, parent, false)
                PlaceholderViewHolder(mView)
            }
            VIEW_TYPE_COUNTRY -> {
                val mView: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_countries, parent, false)
                CountryViewHolder(mView)
            }
            else -> {
                // Any unexpected view type falls back to a country row instead of throwing.
                val mView: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_countries, parent, false)
                CountryViewHolder(mView)
            }
        }
    }

    /**
     * Determines view type based on position
     * Returns VIEW_TYPE_PLACEHOLDER for index 0, VIEW_TYPE_COUNTRY for others
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> VIEW_TYPE_PLACEHOLDER
            else -> VIEW_TYPE_COUNTRY
        }
    }

    /**
     * Inner class for country item view holder
     */
    inner class CountryViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * Binds country data to the view
         * Sets country name text and loads country image with rounded corners
         */
        fun bindCountry(item: DataItem) {
            // A null translation sets null text, which shows as blank. A null thumbnail URL is
            // handed to AppUtils.loadImage along with the placeholder drawable.
            itemView.findViewById<TextView>(R.id.tvName).text = item.onLanguageChangeData?.countryName
            AppUtils.loadImage(
                context = itemView.context,
                imageView = itemView.findViewById<RoundedImageView>(R.id.ivImage),
                imageUrl = item.image?.thumbnail,
                placeHolder = R.drawable.ic_placeholder_news
            )
        }
    }

    /**
     * Inner class for placeholder view holder
     * Sets an on-click listener that notifies the listener
     * so that the user can add more countries if needed
     */
    inner class PlaceholderViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * The listener is set once, when the holder is created, because the placeholder carries no
         * per-position data that would need rebinding.
         */
        init {
            itemView.setOnClickListener {
                listener.onAddCountryClicked()
            }
        }
    }

    /**
     * Interface for handling "add country" action
     */
    interface OnAddCountryListener {
        fun onAddCountryClicked()
    }
}
