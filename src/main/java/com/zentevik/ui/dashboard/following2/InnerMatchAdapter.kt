/*
 * Fills one row per MatchData with player names and round thumbnails, up to two players per side.
 * Each row also shows either a set score or a time slot, highlights the winning side, and shows
 * the second-player slots only when a side has more than one player. Clicks go to
 * OnItemClickListener with the match, its index in this list and the parentPosition supplied by
 * FollowingMatchAdapter. Both onBindViewHolder and the click handler index the same matchData
 * list, the first by bind position and the second by adapterPosition at click time.
 */
package com.zentevik.ui.dashboard.following2

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.matches.MatchData
import com.zentevik.utils.formatDate
import com.zentevik.utils.hideView
import com.zentevik.utils.makeInvisible
import com.zentevik.utils.showView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.hdodenhof.circleimageview.CircleImageView

/**
 * parentPosition is the index of the outer row that owns this list. It is handed back to the
 * listener.
 */
class InnerMatchAdapter(
    private var matchData: ArrayList<MatchData>,
    val onItemClicked: InnerMatchAdapter.OnItemClickListener,
    val parentPosition: Int
) : RecyclerView.Adapter<InnerMatchAdapter.InnerViewHolder>() {

    /**
     * position is the index inside this inner list, while parentPosition is the outer row index
     * captured when this adapter was built.
     */
    interface OnItemClickListener {
        fun onMatchClick(match: MatchData, position: Int, parentPosition: Int)
    }

    inner class InnerViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        private val context: Context

        /**
         * The listener is attached once per holder, not per bind. It reads adapterPosition when
         * the click happens, so it reports the item currently bound rather than the one bound when
         * the holder was created.
         */
        init {
            context = itemView.context
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onItemClicked.onMatchClick(
                        matchData[adapterPosition],
                        adapterPosition,
                        this@InnerMatchAdapter.parentPosition
                    )
                }
            })
        }

        fun bind(match: MatchData): Unit? {
            // These locals hold resource ids, not views, so every use below repeats findViewById.
            val player11Tv = R.id.tvPlayer11
            val player21Tv = R.id.tvPlayer21
            val player12Tv = R.id.tvPlayer12
            val player22Tv = R.id.tvPlayer22

            // Each name comes from the first translation of the side's first player. When the
            // player list is null or empty, or the name is null, the text shows "-".
            itemView.findViewById<TextView>(
                player11Tv
            ).text = match.players1?.firstOrNull()?.translations?.get(0)?.name ?: "-"
            itemView.findViewById<TextView>(
                player21Tv
            ).text = match.players2?.firstOrNull()?.translations?.get(0)?.name ?: "-"

            // The placeholder icon is shown while the thumbnail loads. The first-player images set
            // no error drawable, unlike the second-player images further down.
            Glide.with(itemView.context).load(match.players1?.firstOrNull()?.image?.thumbnail)
                .apply(RequestOptions().circleCrop().placeholder(R.drawable.ic_player_profile_icon))
                .into(itemView.findViewById<CircleImageView>(R.id.ivPlayer11))

            Glide.with(itemView.context).load(match.players2?.firstOrNull()?.image?.thumbnail)
                .apply(RequestOptions().circleCrop().placeholder(R.drawable.ic_player_profile_icon))
                .into(itemView.findViewById<CircleImageView>(R.id.ivPlayer21))

            val scoreTV = R.id.textScore
            // With no score, the score view gets a white background. If iso_date is "N/A", the
            // score is made invisible and ivFollowedBy is shown instead. Otherwise the score view
            // shows a start time.
            if (match.score.isNullOrEmpty()) {
                // back view color
                itemView.findViewById<TextView>(scoreTV).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))

                // score text view
                if (match.iso_date.equals("N/A")) {
                    itemView.findViewById<TextView>(scoreTV).makeInvisible()
                    itemView.findViewById<ImageView>(R.id.ivFollowedBy).showView()
                } else {
                    itemView.findViewById<TextView>(scoreTV).showView()
                    itemView.findViewById<ImageView>(R.id.ivFollowedBy).hideView()
                    // A null utc_date passes this check and reaches formatDate as "". An
                    // empty-string utc_date skips the write, so the text keeps whatever this
                    // recycled view last held.
                    if (match.utc_date != "") {
                        itemView.findViewById<TextView>(scoreTV).text = formatDate(
                            "hh:mm aa", match.utc_date ?: ""
                        )
                    }
                }
            } else {
                // A scored match gets the grey rectangle background and text built from both set
                // scores. For example, set scores 2 and 1 give "2 : 1".
                itemView.findViewById<TextView>(scoreTV).setBackgroundResource(R.drawable.drawable_rec_grey)
                itemView.findViewById<TextView>(scoreTV).text =
                    String.format("%s : %s", match.team1_setscore, match.team2_setscore)
                itemView.findViewById<ImageView>(R.id.ivFollowedBy).hideView()
                itemView.findViewById<TextView>(scoreTV).showView()
            }

            // When win is "team_1", side one's names turn green and bold and side two's turn grey
            // and normal. The team_2 block mirrors this. Any other value, including null, changes
            // no colour or typeface, so a recycled row keeps its earlier styling.
            if (match.win.equals("team_1")) {
                itemView.findViewById<TextView>(
                    player11Tv
                ).setTextColor(ContextCompat.getColor(context, R.color.appBackgroundGreen))
                itemView.findViewById<TextView>(
                    player12Tv
                ).setTextColor(ContextCompat.getColor(context, R.color.appBackgroundGreen))
                itemView.findViewById<TextView>(player11Tv).setTypeface(
                    null,
                    Typeface.BOLD
                )
                itemView.findViewById<TextView>(player12Tv).setTypeface(
                    null,
                    Typeface.BOLD
                )
                itemView.findViewById<TextView>(
                    player21Tv
                ).setTextColor(ContextCompat.getColor(context, R.color.textGrey4A))
                itemView.findViewById<TextView>(
                    player22Tv
                ).setTextColor(ContextCompat.getColor(context, R.color.textGrey4A))
                itemView.findViewById<TextView>(player21Tv).setTypeface(
                    null,
                    Typeface.NORMAL
                )
                itemView.findViewById<TextView>(player22Tv).setTypeface(
                    null,
                    Typeface.NORMAL
                )
            }
            if (match.win.equals("team_2")) {
                itemView.findViewById<TextView>(
                    player21Tv
                ).setTextColor(ContextCompat.getColor(context, R.color.appBackgroundGreen))
                itemView.findViewById<TextView>(
                    player22Tv
                ).setTextColor(ContextCompat.getColor(context, R.color.appBackgroundGreen))
                itemView.findViewById<TextView>(player21Tv).setTypeface(
                    null,
                    Typeface.BOLD
                )
                itemView.findViewById<TextView>(player22Tv).setTypeface(
                    null,
                    Typeface.BOLD
                )
                itemView.findViewById<TextView>(
                    player11Tv
                ).setTextColor(ContextCompat.getColor(context, R.color.textGrey4A))
                itemView.findViewById<TextView>(
                    player12Tv
                ).setTextColor(ContextCompat.getColor(context, R.color.textGrey4A))
                itemView.findViewById<TextView>(player11Tv).setTypeface(
                    null,
                    Typeface.NORMAL
                )
                itemView.findViewById<TextView>(player12Tv).setTypeface(
                    null,
                    Typeface.NORMAL
                )
            }

            // second players are shown only for doubles
            if ((match.players1?.size ?: 0) <= 1 && (match.players2?.size ?: 0) <= 1) {
                // This branch runs only when each side has at most one player. All four
                // second-player views are hidden and not written.
                itemView.findViewById<TextView>(player12Tv).hideView()
                itemView.findViewById<TextView>(player22Tv).hideView()

                itemView.findViewById<CircleImageView>(R.id.ivPlayer12).hideView()
                itemView.findViewById<CircleImageView>(R.id.ivPlayer22).hideView()
            } else {
                // A side with a single player still has its second slot shown here, but the size
                // checks below skip writing it. With sizes 1 and 2, for example, tvPlayer12 and
                // ivPlayer12 become visible yet keep their earlier content.
                itemView.findViewById<TextView>(player12Tv).showView()
                itemView.findViewById<TextView>(player22Tv).showView()

                itemView.findViewById<CircleImageView>(R.id.ivPlayer12).showView()
                itemView.findViewById<CircleImageView>(R.id.ivPlayer22).showView()

                // These options add the profile icon as an error drawable, so a failed load falls
                // back to the icon and does not leave a blank circle.
                val circleImageOptions = RequestOptions().circleCrop().error(R.drawable.ic_player_profile_icon)
                    .placeholder(R.drawable.ic_player_profile_icon)

                if ((match.players1?.size ?: 0) > 1) {
                    itemView.findViewById<TextView>(
                        player12Tv
                    ).text = match.players1?.get(1)?.translations?.get(0)?.name ?: "-"
                    Glide.with(itemView.context)
                        .load(match.players1?.get(1)?.image?.thumbnail)
                        .apply(circleImageOptions)
                        .into(itemView.findViewById<CircleImageView>(R.id.ivPlayer12))
                }

                if ((match.players2?.size ?: 0) > 1) {
                    itemView.findViewById<TextView>(
                        player22Tv
                    ).text = match.players2?.get(1)?.translations?.get(0)?.name ?: "-"
                    Glide.with(itemView.context)
                        .load(match.players2?.get(1)?.image?.thumbnail)
                        .apply(circleImageOptions)
                        .into(itemView.findViewById<CircleImageView>(R.id.ivPlayer22))
                }
            }

            // Only the last row's divider is made invisible, which keeps its space. Every other
            // row shows it. For example, with 3 matches, position 2 is the one without a visible
            // divider.
            return if (adapterPosition == matchData.size - 1) {
                itemView.findViewById<View>(R.id.viewDivider)?.makeInvisible()
            } else {
                itemView.findViewById<View>(R.id.viewDivider)?.showView()
            }
        }
    }

    /**
     * Both the click handler and onBindViewHolder index this same list, so its size bounds every
     * position they use.
     */
    override fun getItemCount(): Int {
        return matchData.size
    }

    override fun onBindViewHolder(viewHolder: InnerViewHolder, position: Int) {
        viewHolder.bind(matchData[position])
    }

    /**
     * The row is inflated unattached to the parent. viewType is ignored because there is only one
     * row layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): InnerMatchAdapter.InnerViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_following_inner, viewGroup, false)
        return InnerViewHolder(view)
    }
}
