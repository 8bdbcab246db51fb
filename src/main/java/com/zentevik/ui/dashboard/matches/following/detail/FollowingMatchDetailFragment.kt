/*
 * Shows the detail screen for one match. It first draws a MatchData parsed from the "match_data"
 * argument, then asks DashboardViewModel for a fresh copy by match id and redraws when
 * pagedMatches delivers it. The follow icon sends a toggle through the view model and changes only
 * when matchFollow reports SUCCESS; the host then hears of it through FollowUnFollowListener.
 * matchData is the shared state: populateViews and every click handler read it, and both observers
 * replace or change it. The call order in onViewCreated matters because viewModel, loader and
 * fragmentView are lateinit and are set by earlier steps.
 */
package com.zentevik.ui.dashboard.matches.following.detail

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.resources.ui.dialog.LoadingDialog
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.matches.MatchData
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.livescore.DashboardViewModel
import com.zentevik.ui.dashboard.ranking.draws.DrawsFixtureActivity
import com.zentevik.utils.AppUtils
import com.zentevik.utils.PrefsManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import java.util.Calendar

class FollowingMatchDetailFragment : Fragment() {
    private lateinit var viewModel: DashboardViewModel
    private lateinit var loader: LoadingDialog
    /**
     * Set in onCreateView and read by every view lookup here, so no helper may run before
     * onCreateView has returned.
     */
    private lateinit var fragmentView: View
    /**
     * Starts empty and is replaced by initData from the arguments, then again by each usable
     * pagedMatches result. The follow observer changes only its following flag, in place.
     */
    private var matchData: MatchData = MatchData()
    /**
     * Stays null unless the host calls setOnFollowUnFollowListener; a successful toggle then
     * notifies no one.
     */
    private var followListener: FollowUnFollowListener? = null

    /**
     * loadAdBanner needs only fragmentView. initData has to come before every later step, because
     * it creates viewModel and loader and parses matchData. The first populateViews draws the
     * argument data, so the screen has content while requestMatchDetail is still waiting for its
     * reply.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadAdBanner()
        initData()
        populateViews()
        setupClickListeners()
        observeViewModel()
        requestMatchDetail()
        showRateDialogIfNeeded()
    }

    /**
     * With RATE_POP_UP at its default of -1, the dialog appears once the launch count reaches 15:
     * 14 launches show nothing and 15 show it. A missing launch count also reads as -1, which
     * never reaches 15. With RATE_POP_UP at 2, the dialog appears once at least 7 days have passed
     * since RATE_REMIND_ME_TIME. Any other RATE_POP_UP value never shows it.
     */
    private fun showRateDialogIfNeeded() {
        val rateFirstTime = PrefsManager.getInstance().getInt("RATE_POP_UP", -1)
        val launchesCount = PrefsManager.getInstance().getInt("RATE_LAUNCHES_COUNT", -1)
        val remindMeTime = PrefsManager.getInstance().getLong("RATE_REMIND_ME_TIME", 0L)

        // first time popup
        if (rateFirstTime == -1) {
            if (launchesCount >= 15) {
                AppUtils.showRateAppDialog(requireContext())
            }
        } else if (rateFirstTime == 2) { // after 7days popup
            if (AppUtils.daysSince(remindMeTime) >= 7) {
                AppUtils.showRateAppDialog(requireContext())
            }
        }
    }

    private fun requestMatchDetail() {
        val calendar = Calendar.getInstance()
        val timeZone = calendar.timeZone
        // rawOffset is the zone's standard offset in milliseconds and leaves out daylight saving;
        // for example, UTC+5:30 gives 19,800,000.
        val deviceOffset = timeZone.rawOffset
        // If this check fails, nothing is requested and the screen keeps showing the argument
        // data.
        if(AppUtils.isNetworkActiveWithMessage(requireActivity())) {
            // The result does not come back here; it arrives through the pagedMatches observer,
            // which replaces matchData and redraws.
            viewModel.searchMatches(0, null, deviceOffset, matchData._id)
        }
    }

    private fun initData() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so its LiveData
        // streams belong to this screen alone.
        viewModel = (ViewModelProviders.of(this)[DashboardViewModel::class.java])
        loader = LoadingDialog(requireContext())
        // Expects the "match_data" argument to hold a MatchData serialized as JSON; the _id read
        // from it is what requestMatchDetail and the follow toggle send.
        matchData = Gson().fromJson(
            arguments?.getString("match_data"),
            MatchData::class.java)
    }

    private fun setupClickListeners() {
        // The cast requires the host activity to be a DashboardActivity; the screen tag is sent
        // before the back stack is popped.
        fragmentView.findViewById<Toolbar>(R.id.toolBar).setNavigationOnClickListener {
            AppUtils.sendScreenTag(activity as DashboardActivity, "MatchesFragment")
            fragmentManager?.popBackStack()
        }
        fragmentView.findViewById<TextView>(R.id.drawsFixtureView)?.setOnClickListener {
            // Only the first draws entry is passed on, with its draws value and its drawId list as
            // extras; a null or empty list shows a toast instead.
            if(matchData.draws?.isNotEmpty() == true) {
                val intent = Intent(requireContext() , DrawsFixtureActivity::class.java)
                intent.putExtra("draws", matchData.draws?.get(0)?.draws)
                intent.putParcelableArrayListExtra("drawsId", matchData.draws?.get(0)?.drawId)
                startActivity(intent)
            } else {
                AppUtils.showToast(requireContext(), getString(R.string.draws_not_available))
            }
        }

        // In the singles layout, each photo opens the first player of its team. Both the team list
        // and the player list must be non-empty, and a null player_id does nothing.
        fragmentView.findViewById<RoundedImageView>(R.id.ivPlayer1).setOnClickListener {
            if((matchData.team_1?.size ?: 0) > 0) {
                if ((matchData.players1?.size ?: 0) > 0) {
                    val playerId = matchData.players1?.get(0)?.player_id
                    if (playerId != null) {
                        showPlayerFragment(playerId)
                    }
                }
            }
        }

        fragmentView.findViewById<RoundedImageView>(R.id.ivPlayer2).setOnClickListener {
            if((matchData.team_2?.size ?: 0) > 0) {
                if((matchData.players2?.size ?: 0) >0) {
                    val playerId = matchData.players2?.get(0)?.player_id
                    if (playerId != null) {
                        showPlayerFragment(playerId)
                    }
                }
            }
        }

        // In the doubles slots, ivPlayer11 and ivPlayer21 use index 0 and ivPlayer12 and
        // ivPlayer22 use index 1. Each guard requires a size larger than the index, so with a
        // one-player list a tap on its second slot is ignored.
        fragmentView.findViewById<RoundedImageView>(R.id.ivPlayer11).setOnClickListener {
            if((matchData.team_1?.size ?: 0) > 0) {
                if ((matchData.players1?.size ?: 0) > 0) {
                    val playerId = matchData.players1?.get(0)?.player_id
                    if (playerId != null) {
                        showPlayerFragment(playerId)
                    }
                }
            }
        }

        fragmentView.findViewById<RoundedImageView>(R.id.ivPlayer12).setOnClickListener {
            if((matchData.team_1?.size ?: 0) > 1) {
                if ((matchData.players1?.size ?: 0) > 1) {
                    val playerId = matchData.players1?.get(1)?.player_id
                    if (playerId != null) {
                        showPlayerFragment(playerId)
                    }
                }
            }
        }

        fragmentView.findViewById<RoundedImageView>(R.id.ivPlayer21).setOnClickListener {
            if((matchData.team_2?.size ?: 0) > 0) {
                if ((matchData.players2?.size ?: 0) > 0) {
                    val playerId = matchData.players2?.get(0)?.player_id
                    if (playerId != null) {
                        showPlayerFragment(playerId)
                    }
                }
            }
        }

        fragmentView.findViewById<RoundedImageView>(R.id.ivPlayer22).setOnClickListener {
            if((matchData.team_2?.size ?: 0) > 1) {
                if ((matchData.players2?.size ?: 0) > 1) {
                    val playerId = matchData.players2?.get(1)?.player_id
                    if (playerId != null) {
                        showPlayerFragment(playerId)
                    }
                }
            }
        }

        // Tapping asks the server to change the follow state; the icon only flips when the
        // matchFollow observer sees SUCCESS.
        fragmentView.findViewById<ImageView>(R.id.ivAction)?.setOnClickListener {
            if(AppUtils.isNetworkActiveWithMessage(requireActivity())) {
                // A missing id is sent as an empty string instead of skipping the request.
                viewModel.toggleMatchFollow(matchData._id ?: "")
            }
        }
    }

    private fun observeViewModel() {
        // Both observers are tied to viewLifecycleOwner, so they stop with the view, and they
        // share the single loader dialog.
        viewModel.matchFollow.observe(viewLifecycleOwner, { result ->
            result?.let {
                when (it.status) {
                    Status.LOADING -> {
                        loader.showLoading(true)
                    }
                    Status.SUCCESS -> {
                        loader.showLoading(false)
                        // The new state is worked out locally by inverting the flag, not read from
                        // the response. A null flag counts as false, so null becomes true and the
                        // icon turns green.
                        matchData.following = !(matchData.following ?: false)
                        val ivAction = fragmentView.findViewById<ImageView>(R.id.ivAction)
                        if(matchData.following == true) {
                            ivAction?.setImageResource(R.drawable.ic_notification_green)
                        } else {
                            ivAction?.setImageResource(R.drawable.ic_notification)
                        }
                        // Called after the icon is updated and always with a non-null value, so
                        // the host sees the same state the icon shows.
                        followListener?.onFollowChanged(matchData.following ?: false)
                    }
                    Status.ERROR -> {
                        loader.showLoading(false)
                        AppUtils.showErrorToast(requireActivity(), it.error)
                    }
                    else -> {

                    }
                }
            }
        })

        viewModel.pagedMatches.observe(viewLifecycleOwner, { result ->
            result?.let {
                when (it.status) {
                    Status.LOADING -> {
                        loader.showLoading(true)
                    }
                    Status.SUCCESS -> {
                        loader.showLoading(false)
                        // Only the first tournament of the first result is used. An empty or null
                        // result at either level leaves matchData and the screen unchanged.
                        result.data?.result?.let { responseData ->
                            if (responseData.isNotEmpty()) {
                                responseData[0].tournaments?.let {
                                    if (it.isNotEmpty()) {
                                        // The lists were checked as non-empty, but the first
                                        // element itself may be null, and an empty MatchData then
                                        // replaces the current data.
                                        matchData = responseData[0].tournaments?.get(0) ?: MatchData()
                                        populateViews()
                                    }
                                }
                            }
                        }
                    }
                    Status.ERROR -> {
                        loader.showLoading(false)
                        AppUtils.showErrorToast(requireActivity(), it.error)
                    }
                    else -> {

                    }
                }
            }
        })
    }

    private fun loadAdBanner() {
        val adRequest = AdRequest.Builder().build()
        fragmentView.findViewById<AdView>(R.id.adView).loadAd(adRequest)
        // adView is looked up twice from fragmentView, so this method must run after onCreateView.
        fragmentView.findViewById<AdView>(R.id.adView).setAdListener(AdLogListener())
    }

    private fun populateViews() {
        // More than one entry in players1 selects the doubles container and anything else selects
        // singles; for example, 2 players gives doubles, while 1 player or a null list gives
        // singles. Only the chosen container is shown here, and the other is not changed.
        if((matchData.players1?.size ?: 0) > 1) {
            AppUtils.showView(fragmentView.findViewById<ConstraintLayout>(R.id.doubles))
            if((matchData.players1?.size ?: 0) > 1) {
                AppUtils.loadImage(activity as Context, fragmentView.findViewById<RoundedImageView>(R.id.ivFlag12), matchData.players1?.get(1)?.country?.image?.thumbnail, R.drawable.ic_placeholder_news)
                AppUtils.loadImage(activity as Context, fragmentView.findViewById<RoundedImageView>(R.id.ivPlayer12), matchData.players1?.get(1)?.image?.thumbnail, R.drawable.ic_player_profile_icon)
            }

            // The second team's second slot is filled only when players2 has at least two entries,
            // and the lines before this make sure players1 does.
            if ((matchData.players2?.size ?: 0) > 1) {
                AppUtils.loadImage(activity as Context, fragmentView.findViewById<RoundedImageView>(R.id.ivPlayer22), matchData.players2?.get(1)?.image?.thumbnail, R.drawable.ic_player_profile_icon)
                AppUtils.loadImage(activity as Context, fragmentView.findViewById<RoundedImageView>(R.id.ivFlag22), matchData.players2?.get(1)?.country?.image?.thumbnail, R.drawable.ic_placeholder_news)
            }

            AppUtils.loadImage(activity as Context, fragmentView.findViewById<RoundedImageView>(R.id.ivPlayer11), matchData.players1?.firstOrNull()?.image?.thumbnail, R.drawable.ic_player_profile_icon)
            AppUtils.loadImage(activity as Context, fragmentView.findViewById<RoundedImageView>(R.id.ivPlayer21), matchData.players2?.firstOrNull()?.image?.thumbnail, R.drawable.ic_player_profile_icon)

            AppUtils.loadImage(activity as Context, fragmentView.findViewById<RoundedImageView>(R.id.ivFlag11), matchData.players1?.firstOrNull()?.country?.image?.thumbnail,R.drawable.ic_placeholder_news)
            AppUtils.loadImage(activity as Context, fragmentView.findViewById<RoundedImageView>(R.id.ivFlag21), matchData.players2?.firstOrNull()?.country?.image?.thumbnail, R.drawable.ic_placeholder_news)

            // Each name comes from the player's first translation and falls back to "-" when the
            // chain gives null.
            fragmentView.findViewById<TextView>(R.id.tvPlayer11).text = matchData.players1?.firstOrNull()?.translations?.get(0)?.name ?: "-"
            fragmentView.findViewById<TextView>(R.id.tvPlayer12).text = matchData.players1?.get(1)?.translations?.get(0)?.name ?: "-"
            fragmentView.findViewById<TextView>(R.id.tvPlayer21).text = matchData.players2?.firstOrNull()?.translations?.get(0)?.name ?: "-"

            if((matchData.players2?.size ?: 0) > 1) {
                fragmentView.findViewById<TextView>(R.id.tvPlayer22).text = matchData.players2?.get(1)?.translations?.get(0)?.name ?: "-"
            }


            //scoreDate change
            if (matchData.score.equals("")) {
                // iso_date decides whether any time is shown, while isoDate decides whether the
                // date line is added. "N/A" or a null utc_date blanks the score and shows the
                // ivFollowedBy marker.
                if (matchData.iso_date != "N/A" && matchData.utc_date != null) {
                    if (matchData.isoDate != null) {
                        // The first line is utc_date formatted as "hh:mm aa", for example 07:30
                        // PM, and the second is isoDate formatted relative to today with the
                        // fallback pattern "dd MMM yyyy".
                        fragmentView.findViewById<TextView>(R.id.tvScore).text = String.format("%s\n%s",
                            AppUtils.formatDate("hh:mm aa", matchData.utc_date ?: ""),
                            context?.let {
                                AppUtils.formatRelativeDate(
                                    it,
                                    "dd MMM yyyy",
                                    matchData.isoDate ?: ""
                                )
                            }
                        )
                    } else {
                        fragmentView.findViewById<TextView>(R.id.tvScore).text = String.format("%s", AppUtils.formatDate("hh:mm aa", matchData.utc_date ?: ""))
                    }
                } else {
                    fragmentView.findViewById<TextView>(R.id.tvScore).text = ""
                    AppUtils.showView(fragmentView.findViewById<ImageView>(R.id.ivFollowedBy))
                }
            } else {
                // Spaces become line breaks, so "6-4 7-5" is shown as 6-4 and 7-5 on two lines.
                fragmentView.findViewById<TextView>(R.id.tvScore).text = matchData.score?.replace(" ", "\n")?.replace("-", "-") ?: "-"
            }
        } else {
            // The singles branch repeats the doubles score rules but writes to tvScore1 and
            // ivFollowedBy1.
            AppUtils.showView(fragmentView.findViewById<ConstraintLayout>(R.id.singles))
            AppUtils.loadImage(activity as Context, fragmentView.findViewById<RoundedImageView>(R.id.ivPlayer1), matchData.players1?.firstOrNull()?.image?.thumbnail, R.drawable.ic_player_profile_icon)
            AppUtils.loadImage(activity as Context, fragmentView.findViewById<RoundedImageView>(R.id.ivPlayer2), matchData.players2?.firstOrNull()?.image?.thumbnail, R.drawable.ic_player_profile_icon)

            AppUtils.loadImage(activity as Context, fragmentView.findViewById<RoundedImageView>(R.id.ivFlag1), matchData.players1?.firstOrNull()?.country?.image?.thumbnail,R.drawable.ic_placeholder_news)
            AppUtils.loadImage(activity as Context, fragmentView.findViewById<RoundedImageView>(R.id.ivFlag2), matchData.players2?.firstOrNull()?.country?.image?.thumbnail,R.drawable.ic_placeholder_news)

            fragmentView.findViewById<TextView>(R.id.tvPlayer1).text = matchData.players1?.firstOrNull()?.translations?.get(0)?.name ?: "-"
            fragmentView.findViewById<TextView>(R.id.tvPlayer2).text = matchData.players2?.firstOrNull()?.translations?.get(0)?.name ?: "-"

            //score date change
            if (matchData.score.equals("")) {
                if (matchData.iso_date != "N/A" && matchData.utc_date != null) {
                    if (matchData.isoDate != null) {
                        fragmentView.findViewById<TextView>(R.id.tvScore1).text = String.format("%s\n%s",
                            AppUtils.formatDate("hh:mm aa", matchData.utc_date ?: ""),
                            context?.let {
                                AppUtils.formatRelativeDate(
                                    it,
                                    "dd MMM yyyy",
                                    matchData.isoDate ?: ""
                                )
                            }
                        )
                    } else {
                        fragmentView.findViewById<TextView>(R.id.tvScore1).text = String.format("%s", AppUtils.formatDate("hh:mm aa", matchData.utc_date ?: ""))
                    }
                } else {
                    fragmentView.findViewById<TextView>(R.id.tvScore1).text = ""
                    AppUtils.showView(fragmentView.findViewById<ImageView>(R.id.ivFollowedBy1))
                }
            } else {
                fragmentView.findViewById<TextView>(R.id.tvScore1).text = matchData.score?.replace(" ", "\n")?.replace("-", "-") ?: "-"
            }
        }

        // A null following flag shows the plain icon, which matches how the follow observer treats
        // null as false.
        if(matchData.following == true) {
            fragmentView.findViewById<ImageView>(R.id.ivAction)?.setImageResource(R.drawable.ic_notification_green)
        } else {
            fragmentView.findViewById<ImageView>(R.id.ivAction)?.setImageResource(R.drawable.ic_notification)
        }

        // These fields describe the teams' previous meeting (vs.last_match), not this match. A
        // null score here leaves the text view empty, while the other fields fall back to "-".
        fragmentView.findViewById<TextView>(R.id.tvMatchScore).text = matchData.vs?.last_match?.score
        fragmentView.findViewById<TextView>(R.id.tvTournament).text = matchData.vs?.last_match?.tournament ?: "-"
        fragmentView.findViewById<TextView>(R.id.tvMatchDate).text =
            matchData.vs?.last_match?.date?.let { AppUtils.formatDate("dd MMM yyyy", it) } ?: "-"

        fragmentView.findViewById<TextView>(R.id.tvTournamentName).text = matchData.fullTournamentName?.translations?.fullTournamentName ?: "-"

        // A null score passes this check and shows "-" through the elvis operator, so both null
        // and empty show "-".
        if (matchData.score != "") {
            fragmentView.findViewById<TextView>(R.id.tvResult).text = matchData.score ?: "-"
        } else {
            fragmentView.findViewById<TextView>(R.id.tvResult).text = "-"
        }

        fragmentView.findViewById<TextView>(R.id.tvHead1).text = matchData.vs?.team1_points ?: "-"
        fragmentView.findViewById<TextView>(R.id.tvHead2).text = matchData.vs?.team2_points ?: "-"

        // The first character of last_match.win chooses the win and loss labels. Any other value
        // leaves both labels as they were before.
        if(matchData.vs?.last_match?.win?.startsWith("1") == true) {
            fragmentView.findViewById<TextView>(R.id.tvStatusT1).text = getString(R.string.win)
            fragmentView.findViewById<TextView>(R.id.tvStatusT2).text = getString(R.string.loss)
        } else if (matchData.vs?.last_match?.win?.startsWith("2") == true) {
            fragmentView.findViewById<TextView>(R.id.tvStatusT1).text = getString(R.string.loss)
            fragmentView.findViewById<TextView>(R.id.tvStatusT2).text = getString(R.string.win)
        }

        // The last character of win marks the winning team. Both this block and the singles block
        // below run whatever the layout, so the hidden layout's names get styled too. Colours and
        // bold are only ever applied here and never reset, so a redraw with a different winner
        // keeps the earlier highlight.
        if(matchData.win?.endsWith("1") == true) {
            // activity!! requires the fragment to still be attached when populateViews runs, and
            // this also holds when it runs from the pagedMatches observer.
            fragmentView.findViewById<TextView>(R.id.tvPlayer11).setTextColor(ContextCompat.getColor(activity!!, R.color.appBackgroundGreen))
            fragmentView.findViewById<TextView>(R.id.tvPlayer12).setTextColor(ContextCompat.getColor(activity!!, R.color.appBackgroundGreen))
            fragmentView.findViewById<TextView>(R.id.tvPlayer11).setTypeface(null, Typeface.BOLD)
            fragmentView.findViewById<TextView>(R.id.tvPlayer12).setTypeface(null, Typeface.BOLD)
        } else if (matchData.win?.endsWith("2") == true) {
            fragmentView.findViewById<TextView>(R.id.tvPlayer21).setTextColor(ContextCompat.getColor(activity!!, R.color.appBackgroundGreen))
            fragmentView.findViewById<TextView>(R.id.tvPlayer22).setTextColor(ContextCompat.getColor(activity!!, R.color.appBackgroundGreen))
            fragmentView.findViewById<TextView>(R.id.tvPlayer21).setTypeface(null, Typeface.BOLD)
            fragmentView.findViewById<TextView>(R.id.tvPlayer22).setTypeface(null, Typeface.BOLD)
        }

        if(matchData.win?.endsWith("1") == true) {
            fragmentView.findViewById<TextView>(R.id.tvPlayer1).setTextColor(ContextCompat.getColor(activity!!, R.color.appBackgroundGreen))
            fragmentView.findViewById<TextView>(R.id.tvPlayer1).setTypeface(null, Typeface.BOLD)
        } else if (matchData.win?.endsWith("2") == true) {
            fragmentView.findViewById<TextView>(R.id.tvPlayer2).setTextColor(ContextCompat.getColor(activity!!, R.color.appBackgroundGreen))
            fragmentView.findViewById<TextView>(R.id.tvPlayer2).setTypeface(null, Typeface.BOLD)
        }

        // The category label comes from AppUtils for the draw value, and "-" is used when it gives
        // null.
        fragmentView.findViewById<TextView>(R.id.tvCategory).text = AppUtils.getEventTypeLabel(activity as Context, matchData.draw) ?: "-"
        fragmentView.findViewById<TextView>(R.id.tvLocation).text = matchData.court ?: "-"

        // Duration follows the same rule as tvResult: it is shown only when score is non-empty,
        // and an empty score always shows "-".
        if (matchData.score != "") {
            fragmentView.findViewById<TextView>(R.id.tvMatchDuration).text = matchData.duration ?: "-"
        } else {
            fragmentView.findViewById<TextView>(R.id.tvMatchDuration).text = "-"
        }

        // Ranks are assigned directly, so a null rank leaves the text view empty instead of
        // showing "-".
        fragmentView.findViewById<TextView>(R.id.tvR1).text = matchData.team1_rank
        fragmentView.findViewById<TextView>(R.id.tvR2).text = matchData.team2_rank
    }

    /**
     * Opens PlayerInfoFragment with the id in its "player_id" argument, placed in the activity's
     * content container. If fragmentManager is null, the tap does nothing.
     */
    private fun showPlayerFragment(playerId: String) {
        val bundle = Bundle()
        bundle.putString("player_id", playerId)
        val fragment = PlayerInfoFragment()
        fragment.arguments = bundle

        fragmentManager?.let {
            AppUtils.openFragment(
                it,
                fragment,
                android.R.id.content,
                "MatchDetailFragment",
                true
            )
        }
    }

    /**
     * Replaces any earlier listener. It is called only from the matchFollow SUCCESS branch, never
     * for the first drawing or for errors.
     */
    fun setOnFollowUnFollowListener(onFollowUnFollow: FollowUnFollowListener) {
        followListener = onFollowUnFollow
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The view is inflated with attachToRoot false because the fragment manager adds it to the
        // container; the same instance is kept for every later lookup.
        fragmentView = inflater.inflate(R.layout.fragment_match_detail, container, false)
        return fragmentView
    }

    /**
     * Gets the new follow state once after each successful toggle, after the icon has been
     * updated.
     */
    interface FollowUnFollowListener {
        fun onFollowChanged(isFollowing: Boolean)
    }
}
