/*
 * Feeds a ViewPager with one page per match, where the user picks one of two teams, followed by a
 * final page with replay and submit buttons and a countdown to endTime. setMatches copies the
 * given matches, appends an empty MatchData for that final page and refreshes the pager.
 * instantiateItem then chooses the layout by whether the position is the last one. Team clicks
 * write isSelected into the shared matchList entry before calling the listener, so onSubmit sees
 * every choice made. At most one countdown timer is kept; it is cancelled before a new one starts.
 */
package com.zentevik.ui.dashboard.contests.pager

import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import com.zentevik.R
import com.zentevik.network.model.matches.MatchData
import com.zentevik.utils.AppUtils
import java.util.concurrent.TimeUnit

class ContestPagerAdapter(
    private val listener: OnContestActionListener,
    private val endTime: Long
) : PagerAdapter() {
    /**
     * After setMatches this holds the matches plus one trailing empty entry, so getCount counts
     * the final page too; before that it is empty and the pager shows no pages.
     */
    private var matchList: ArrayList<MatchData> = ArrayList()
    private var countDownTimer: CountDownTimer? = null
    private var tournamentName = ""

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the inflated view itself as the page key, so a plain equality
        // check is enough.
        return view == `object`
    }

    override fun getCount(): Int {
        return matchList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View
        // For example, 3 matches give a list of size 4, so position 3 is the final page and
        // positions 0 to 2 are match pages.
        if (position == matchList.size - 1) {
            // The last page is the replay/submit page with the countdown
            view = LayoutInflater.from(container.context).inflate(R.layout.item_replay, container, false)
            (view.findViewById<TextView>(R.id.tvReplay))?.setOnClickListener { listener.onReplay() }
            (view.findViewById<TextView>(R.id.tvSubmit))?.setOnClickListener { listener.onSubmit(matchList) }
            view.findViewById<TextView>(R.id.tvTournament1).text = tournamentName
            // The pager can build the final page more than once, so the earlier timer is stopped
            // first; otherwise it would keep ticking into the old view.
            cancelCountDown()
            // The remaining time is taken when the page is built. If endTime has already passed,
            // the value is zero or negative, so CountDownTimer calls onFinish at once and the text
            // keeps its layout value.
            startCountDown(container.context, endTime - System.currentTimeMillis(), view.findViewById(R.id.textView20))
        } else {
            view = LayoutInflater.from(container.context).inflate(R.layout.item_play, container, false)
            (view.findViewById<TextView>(R.id.tvViewMatch))?.setOnClickListener { listener.onMatchClick(matchList[position]) }
            (view.findViewById<ImageView>(R.id.ivSelectTeam1))?.setOnClickListener {
                // Both backgrounds are set on every click, so the last tapped team is the only one
                // shown green.
                view.findViewById<ImageView>(R.id.ivSelectTeam1).setBackgroundResource(R.drawable.drawable_play_bg_green)
                view.findViewById<ImageView>(R.id.ivSelectTeam2).setBackgroundResource(R.drawable.drawable_play_bg)
                // isSelected holds 0 for team 1 and 1 for team 2. The click only swaps the two
                // backgrounds on this page.
                matchList[position].isSelected = 0
                listener.onResultChanged()
            }
            (view.findViewById<ImageView>(R.id.ivSelectTeam2))?.setOnClickListener {
                view.findViewById<ImageView>(R.id.ivSelectTeam2).setBackgroundResource(R.drawable.drawable_play_bg_green)
                view.findViewById<ImageView>(R.id.ivSelectTeam1).setBackgroundResource(R.drawable.drawable_play_bg)
                matchList[position].isSelected = 1
                listener.onResultChanged()
            }
            // The page counter below leaves out the trailing entry: position 0 of 3 matches reads
            // "1/3" followed by the count_matches string.
            val matchData = matchList[position]

            view.findViewById<TextView>(R.id.tvTournament)?.text = tournamentName
            view.findViewById<TextView>(R.id.tvMatchCount)?.text = java.lang.String.format("%s", "${position + 1}/${matchList.size - 1} ${container.context.getString(R.string.count_matches)}")

            val team1 = matchData.team_1
            // A null or empty team name, or a null or empty player list, leaves this side's views
            // as inflated.
            if (!team1.isNullOrEmpty()) {
                val players1 = matchData.players1
                // One player uses the singles text. Two or more use the paired views, but only the
                // first two players are shown.
                if (!players1.isNullOrEmpty() && players1.size == 1) {
                    view.findViewById<TextView>(R.id.tvPlayer1Singles)?.let { AppUtils.showView(it) }
                    // The name comes from the first translation and is null when translations is
                    // null.
                    view.findViewById<TextView>(R.id.tvPlayer1Singles).text = players1[0].translations?.get(0)?.name

                    AppUtils.loadImage(container.context, view.findViewById(R.id.ivPlayer11), players1[0].image?.thumbnail, R.drawable.ic_player_profile_icon)

                    AppUtils.hideView(view.findViewById(R.id.tvPlayer12))
                    view.findViewById<TextView>(R.id.tvPlayer11)?.let { AppUtils.hideView(it) }
                    AppUtils.hideView(view.findViewById(R.id.ivPlayer12))
                    view.findViewById<ImageView>(R.id.ivTeam1Separator)?.let { AppUtils.hideView(it) }

                } else if (!players1.isNullOrEmpty() && players1.size > 1) {
                    view.findViewById<TextView>(R.id.tvPlayer1Singles)?.let { AppUtils.hideView(it) }

                    AppUtils.showView(view.findViewById(R.id.tvPlayer12))
                    AppUtils.showView(view.findViewById(R.id.ivPlayer12))
                    view.findViewById<ImageView>(R.id.ivTeam1Separator)?.let { AppUtils.showView(it) }
                    view.findViewById<TextView>(R.id.tvPlayer11)?.let { AppUtils.showView(it) }

                    view.findViewById<TextView>(R.id.tvPlayer11).text = players1[0].translations?.get(0)?.name
                    view.findViewById<TextView>(R.id.tvPlayer12).text = players1[1].translations?.get(0)?.name
                    AppUtils.loadImage(container.context, view.findViewById(R.id.ivPlayer11), players1[0].image?.thumbnail, R.drawable.ic_player_profile_icon)
                    AppUtils.loadImage(container.context, view.findViewById(R.id.ivPlayer12), players1[1].image?.thumbnail, R.drawable.ic_player_profile_icon)
                }
            }

            val team2 = matchData.team_2
            // Team 2 follows the same singles or pair rule as team 1, with its own view ids.
            if (!team2.isNullOrEmpty()) {
                val players2 = matchData.players2
                if (!players2.isNullOrEmpty() && players2.size == 1) {
                    AppUtils.showView(view.findViewById(R.id.tvPlayer2Singles))
                    view.findViewById<TextView>(R.id.tvPlayer2Singles).text = players2[0].translations?.get(0)?.name
                    AppUtils.loadImage(container.context, view.findViewById(R.id.ivPlayer21), players2[0].image?.thumbnail, R.drawable.ic_player_profile_icon)

                    AppUtils.hideView(view.findViewById(R.id.tvPlayer22))
                    AppUtils.hideView(view.findViewById(R.id.ivPlayer22))
                    view.findViewById<ImageView>(R.id.ivTeam2Separator)?.let { AppUtils.hideView(it) }
                    AppUtils.hideView(view.findViewById(R.id.tvPlayer21))


                } else if (!players2.isNullOrEmpty() && players2.size > 1) {

                    AppUtils.showView(view.findViewById(R.id.tvPlayer22))
                    AppUtils.showView(view.findViewById(R.id.tvPlayer21))
                    view.findViewById<ImageView>(R.id.ivTeam2Separator)?.let { AppUtils.showView(it) }
                    AppUtils.showView(view.findViewById(R.id.ivPlayer22))

                    AppUtils.hideView(view.findViewById(R.id.tvPlayer2Singles))

                    view.findViewById<TextView>(R.id.tvPlayer21).text = players2[0].translations?.get(0)?.name
                    view.findViewById<TextView>(R.id.tvPlayer22).text = players2[1].translations?.get(0)?.name
                    AppUtils.loadImage(container.context, view.findViewById(R.id.ivPlayer21), players2[0].image?.thumbnail, R.drawable.ic_player_profile_icon)
                    AppUtils.loadImage(container.context, view.findViewById(R.id.ivPlayer22), players2[1].image?.thumbnail, R.drawable.ic_player_profile_icon)

                }
            }
        }
        // The view is added to the container and returned as the key that isViewFromObject and
        // destroyItem receive.
        container.addView(view)
        return view
    }


    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removes the page view returned by instantiateItem.
        container.removeView(`object` as ConstraintLayout)
    }

    /**
     * The name is stored before notifyDataSetChanged so that rebuilt pages show it. Existing
     * entries are replaced, not merged: 5 matches in give a count of 6.
     */
    fun setMatches(list: ArrayList<MatchData>, tournamentName: String) {
        this.tournamentName = tournamentName
        matchList.clear()
        matchList.addAll(list)
        // Empty trailing entry backs the final replay/submit page
        matchList.add(matchList.size, MatchData())
        notifyDataSetChanged()
    }

    private fun startCountDown(context: Context, startTime: Long, textView: TextView) {
        // The tick interval is 1000 ms, so the text refreshes about once a second.
        countDownTimer = ContestCountDownTimer(textView, context, startTime, startTime, 1000).start()
    }

    /**
     * Does nothing when no timer is running. Being public, the host can also call it to stop
     * ticking.
     */
    fun cancelCountDown() {
        countDownTimer?.apply {
            cancel()
            countDownTimer = null
        }
    }

    /**
     * Writes the remaining time into the given TextView on each tick.
     */
    class ContestCountDownTimer(private val textView: TextView, private val context: Context, startTime: Long, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        // Shows the remaining time as hours, minutes and seconds
        override fun onTick(millisUntilFinished: Long) {
            // Minutes and seconds are remainders after the larger units. For 3,725,000 ms: hours
            // 1, minutes 62 - 60 = 2, seconds 3725 - 3720 = 5.
            textView.text = context.getString(R.string.contest_time, TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
        }

        /**
         * At the end nothing changes, so the text keeps the last tick value.
         */
        override fun onFinish() {}
    }

    /**
     * onSubmit gets the adapter's own list, including the trailing empty entry. onResultChanged
     * runs after isSelected has been updated.
     */
    interface OnContestActionListener {
        fun onMatchClick(matchData: MatchData)
        fun onSubmit(matchList: ArrayList<MatchData>)
        fun onReplay()
        fun onResultChanged()
    }
}
