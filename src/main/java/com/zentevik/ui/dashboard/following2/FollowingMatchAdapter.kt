/*
 * Shows one row per MatchDetailData, each holding a date header, a type label, a nested list of
 * that row's matches and an ad banner. The header and label come from the first entry of the row's
 * tournaments list. That whole list is handed to a new InnerMatchAdapter, together with the shared
 * click listener and this row's adapter position, so an inner click reports both indices. Every
 * bind also issues an ad request and then shows or hides the banner from adsEnabled and the row
 * position.
 */
package com.zentevik.ui.dashboard.following2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.matches.MatchDetailData
import com.zentevik.utils.formatRelativeDate
import com.zentevik.utils.hideView
import com.zentevik.utils.showView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import timber.log.Timber

/**
 * matchData is read by index in onBindViewHolder. adsEnabled is only read inside bind, so a change
 * to it affects rows bound after the change.
 */
class FollowingMatchAdapter(
    private var matchData: ArrayList<MatchDetailData>,
    private val onItemClicked: InnerMatchAdapter.OnItemClickListener,
    private var adsEnabled: Boolean
) : RecyclerView.Adapter<FollowingMatchAdapter.MatchViewHolder>() {

    inner class MatchViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * The Unit? result is just the value of the safe-call chain that runs last in the final
         * if; onBindViewHolder ignores it.
         */
        fun bind(matchData: MatchDetailData): Unit? {
            val innerMatch = matchData.tournaments

            // Only the first tournaments entry supplies the date header and type label. If there is
            // none or its date is null, tvDay is not written this bind.
            if (innerMatch?.firstOrNull()?.matchDate1 != null)
                itemView.findViewById<TextView>(
                    R.id.tvDay
                ).text = itemView.context.formatRelativeDate(
                    "EEE dd MMM yyyy",
                    innerMatch.get(0).matchDate1
                )

            // Unlike tvDay, tvType is written on every bind, with null when there is no first
            // entry, so a recycled row never keeps an old label.
            itemView.findViewById<TextView>(R.id.tvType).text =
                innerMatch?.firstOrNull()?.fullTournamentName?.translations?.fullTournamentName

            // A fresh inner adapter is built on every bind, and adapterPosition is captured now as
            // its parentPosition. A null tournaments list becomes an empty list, so the inner list
            // shows no rows.
            itemView.findViewById<RecyclerView>(
                R.id.rvInnerItem
            ).adapter = InnerMatchAdapter(
                innerMatch ?: ArrayList(),
                onItemClicked,
                parentPosition = adapterPosition
            )
            // The ad request is made before visibility is decided, so it is also sent for rows
            // whose banner is then hidden.
            loadAd()
            // With adsEnabled the banner and divider show on every row. Without it they follow
            // parity: positions 1 and 3 show them, while positions 0 and 2 hide them.
            return if (adsEnabled) {
                itemView.findViewById<AdView>(R.id.adView)?.showView()
                itemView.findViewById<View>(R.id.viewAdDivider)?.showView()
            } else {
                if (adapterPosition % 2 != 0) {
                    itemView.findViewById<AdView>(R.id.adView)?.showView()
                    itemView.findViewById<View>(R.id.viewAdDivider)?.showView()
                } else {
                    itemView.findViewById<View>(R.id.viewAdDivider)?.hideView()
                    itemView.findViewById<AdView>(R.id.adView)?.hideView()
                }
            }
        }

        /**
         * A new AdRequest is built on each call and the listener is set after loadAd. Because
         * holders are recycled, each bind replaces the listener on the same AdView. Every callback
         * only logs through Timber.
         */
        private fun loadAd() {
            val adRequest = AdRequest.Builder().build()
            itemView.findViewById<AdView>(R.id.adView).loadAd(adRequest)
            val adView = itemView.findViewById<AdView>(R.id.adView)
            adView.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    Timber.d("onAdClosed")
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    Timber.d("onAdFailedToLoad")
                    // Code to be executed when an ad request fails.
                }

                override fun onAdLeftApplication() {
                    Timber.d("onAdLeftApplication")
                    // Code to be executed when the user has left the app.
                }

                override fun onAdLoaded() {
                    Timber.d("onAdLoaded")
                    // Code to be executed when an ad finishes loading.
                }

                override fun onAdOpened() {
                    Timber.d("onAdOpened")
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return matchData.size
    }

    /**
     * position indexes matchData directly; getItemCount keeps it within range.
     */
    override fun onBindViewHolder(viewHolder: MatchViewHolder, position: Int) {
        viewHolder.bind(matchData[position])
    }

    /**
     * The row is inflated without being attached to the parent, as onCreateViewHolder requires.
     * viewType is unused, so there is a single row layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): FollowingMatchAdapter.MatchViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_following_match, viewGroup, false)
        return MatchViewHolder(view)
    }
}
