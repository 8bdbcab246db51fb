/*
 * Runs the contest dashboard screen. It fetches the current contest through ContestViewModel, ties
 * the play button and a live countdown to the contest's closing time, and opens rules, prizes,
 * scores or the play screen as fragments stacked on the back stack. Points come from a rewarded
 * video: a points tap calls fetchCanWatchVideo, a successful contestItem result offers the video,
 * onRewarded sets a flag, and closing the ad sends the points request. Guest logins get a login
 * prompt instead of playing or earning points. The ad and the countdown last as long as the view,
 * and a "showFragment" argument can open a sub-screen as soon as the view is created.
 */
package com.zentevik.ui.dashboard.contests

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.resources.ui.dialog.LoadingDialog
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.contests.LanguageRequest
import com.zentevik.network.model.contests.ResponseContest
import com.zentevik.ui.dashboard.contests.pager.PlayFragment
import com.zentevik.ui.dashboard.contests.prizes.PrizesFragment
import com.zentevik.ui.dashboard.contests.statusorderlast.ScoreMainFragment
import com.zentevik.ui.loginsignup.landing.LandingActivity
import com.zentevik.utils.AppUtils
import com.zentevik.utils.LanguagePrefs
import com.zentevik.utils.PrefsManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import kotlinx.android.synthetic.main.fragment_contests.*
import java.util.concurrent.TimeUnit

/**
 * One onClick handles all five clickable views, and the ad and answer callbacks land in this
 * class.
 */
class ContestFragment : Fragment(), RewardedVideoAdListener, PlayFragment.OnAnsweredListener, View.OnClickListener {
    private lateinit var viewModel: ContestViewModel
    private lateinit var rewardedVideoAd: RewardedVideoAd
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Holds the last successful contest response and is null until the first one arrives; its
     * answered and alreadyWatchedVideo flags are changed here without a refetch.
     */
    private var contest: ResponseContest? = null
    /**
     * Set by onRewarded, then read and reset in onRewardedVideoAdClosed, so each granted reward
     * sends exactly one points request.
     */
    private var rewardGranted = false
    /**
     * Null whenever no countdown is running.
     */
    private var countdownTimer: CountDownTimer? = null
    /**
     * Read once from prefs in setupViews and defaults to false.
     */
    private var isGuestLogin = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The SDK is initialized before setupViews asks for the rewarded ad instance.
        MobileAds.initialize(requireContext(), getString(R.string.admob_app_id))
        setClickListeners()
        // setupViews must run before observeViewModel and loadContest, because it assigns the
        // lateinit viewModel, ad and dialog they use.
        setupViews()
        observeViewModel()
        loadContest()
        // Runs last, because "points" reaches handlePointsClick, which needs the view model and
        // guest flag already set.
        handleShowFragmentArg()
    }

    private fun handleShowFragmentArg() {
        // Unknown values are ignored, and "points" goes through the same guest and online checks
        // as a tap.
        if (arguments != null && requireArguments().containsKey("showFragment")) {
            when (requireArguments().getString("showFragment")) {
                "prize" -> showPrizeFragment()
                "points" -> handlePointsClick()
                "scores" -> showScoreFragment()
            }
        }
    }

    /**
     * The ad's lifecycle is tied to the view's, and it is destroyed with it, as is the countdown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        rewardedVideoAd.destroy(context)
        cancelTimer()
    }

    override fun onPause() {
        super.onPause()
        rewardedVideoAd.pause(context)
    }

    override fun onResume() {
        super.onResume()
        rewardedVideoAd.resume(context)
    }

    override fun onRewardedVideoAdLeftApplication() {}

    override fun onRewardedVideoAdClosed() {
        // Points are only requested when the video was watched up to the reward
        if (rewardGranted) {
            rewardGranted = false
            sendPointsRequest()
        }
        // A fresh load after every close keeps a video ready for the next offer, whether or not
        // the reward was granted.
        loadRewardedAd()
    }

    override fun onRewardedVideoAdFailedToLoad(i: Int) {
        // Retries the load right away on every failure; the error code is not inspected.
        loadRewardedAd()
    }

    override fun onRewardedVideoAdLoaded() {}

    override fun onRewardedVideoAdOpened() {}

    override fun onRewardedVideoStarted() {}

    override fun onRewarded(rewardItem: RewardItem) {
        rewardGranted = true
    }

    override fun onRewardedVideoCompleted() {}

    override fun onAnswered(answered: Boolean) {
        // Records on the cached contest whether it was played, so a later play tap shows the
        // already-played alert; does nothing while contest is null.
        contest?.answered = answered
    }

    private fun setClickListeners() {
        tvRules.setOnClickListener(this)
        tvPrizes.setOnClickListener(this)
        tvPoints.setOnClickListener(this)
        tvScore.setOnClickListener(this)
        clPlay.setOnClickListener(this)
    }

    private fun setupViews() {
        isGuestLogin = PrefsManager.getInstance().getBool("is_guest_login", false)
        // ViewModelProviders.of(this) scopes the view model to the fragment, so it outlives a
        // recreated view.
        viewModel = ViewModelProviders.of(this).get(ContestViewModel::class.java)
        loadingDialog = LoadingDialog(requireContext())
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(requireContext())
        rewardedVideoAd.rewardedVideoAdListener = this
        // Preloads the video so it can be ready by the time the offer dialog appears.
        loadRewardedAd()
        // Any language code other than ID, EN or TH (in either case) falls back to the Chinese image.
        when (LanguagePrefs.getLanguage().uppercase()) {
            "ID" -> ivLang?.setImageResource(R.drawable.ic_indonesian)
            "EN" -> ivLang?.setImageResource(R.drawable.exciting_prizes)
            "TH" -> ivLang?.setImageResource(R.drawable.ic_thai)
            else -> ivLang?.setImageResource(R.drawable.ic_chinese)
        }
    }

    private fun loadContest() {
        // When offline, nothing is fetched and no message is shown, so the play button keeps its
        // layout state.
        if (AppUtils.isOnline(requireActivity())) {
            viewModel.fetchContests()
        }
    }

    private fun observeViewModel() {
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed,
        // along with the ad and timer.
        viewModel.contests.observe(viewLifecycleOwner, Observer { responseContestResource ->
            if (responseContestResource != null) {
                when (responseContestResource.status) {
                    Status.SUCCESS -> {
                        pbContests?.let { AppUtils.setVisibilityInVisible(it) }
                        contest = responseContestResource.data
                        if (contest?.contest != null) {
                            // Example: with windowCloseTime 1,000,000 and now 400,000, timeLeft is
                            // 600,000 ms and a ten-minute countdown starts. A missing close time
                            // becomes 0, so timeLeft is negative and the closed branch runs.
                            val timeLeft = (contest?.contest?.windowCloseTime ?: 0L) - System.currentTimeMillis()
                            if (timeLeft > 0) {
                                clPlay?.isClickable = true
                                clPlay?.setBackgroundResource(R.drawable.play_background)
                                tvTimer?.let { AppUtils.setVisibilityVisible(it) }
                                tvButtonText?.let { AppUtils.setVisibilityVisible(it) }
                                // Cancelling first keeps a repeated SUCCESS emission from leaving
                                // two timers writing to tvTimer.
                                cancelTimer()
                                startTimer(timeLeft)
                            } else {
                                // The window has closed, so the button is greyed and unclickable
                                // and the text points to the rules.
                                clPlay?.isClickable = false
                                clPlay?.setBackgroundResource(R.drawable.play_grey_button)
                                tvButtonText?.let { AppUtils.setVisibilityVisible(it) }
                                tvButtonText?.text = getString(R.string.contest_check_rules)
                            }
                        } else {
                            // No contest at all leaves the button in the same disabled state as a
                            // closed window.
                            tvButtonText?.text = getString(R.string.contest_check_rules)
                            clPlay?.isClickable = false
                            tvButtonText?.let { AppUtils.setVisibilityVisible(it) }
                            clPlay?.setBackgroundResource(R.drawable.play_grey_button)
                        }
                    }
                    Status.LOADING -> pbContests?.let { AppUtils.setVisibilityVisible(it) }
                    Status.ERROR -> {
                        pbContests?.let { AppUtils.setVisibilityInVisible(it) }
                        AppUtils.handleApiError(requireActivity(), responseContestResource.error)
                    }
                }
            }
        })
        viewModel.points.observe(viewLifecycleOwner, Observer { pointsResource ->
            if (pointsResource != null) {
                when (pointsResource.status) {
                    Status.SUCCESS -> {
                        loadingDialog.showProgress(false)
                        // Marks the video as watched on the cached contest only; nothing is
                        // refetched.
                        contest?.alreadyWatchedVideo = true
                        showAlert(getString(R.string.points_added))
                    }
                    Status.LOADING -> loadingDialog.showProgress(true)
                    Status.ERROR -> {
                        loadingDialog.showProgress(false)
                        AppUtils.handleApiError(requireActivity(), pointsResource.error)
                    }
                }
            }
        })
        // On success this offers the rewarded video through showDialogWithAction, whose positive
        // button is the only place the ad is shown.
        viewModel.contestItem.observe(viewLifecycleOwner, Observer { responseContestItemResource ->
            if (responseContestItemResource != null) {
                when (responseContestItemResource.status) {
                    Status.SUCCESS -> {
                        loadingDialog.showProgress(false)
                        showDialogWithAction(getString(R.string.add_more_points), getString(R.string.view_add))
                    }
                    Status.LOADING -> loadingDialog.showProgress(true)
                    Status.ERROR -> {
                        loadingDialog.showProgress(false)
                        AppUtils.handleApiError(requireActivity(), responseContestItemResource.error)
                    }
                }
            }
        })
    }

    private fun cancelTimer() {
        // Calling this with no timer does nothing, so it can run both before startTimer and in
        // onDestroyView.
        if (countdownTimer != null) {
            countdownTimer?.cancel()
            countdownTimer = null
        }
    }

    private fun loadRewardedAd() {
        rewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", AdRequest.Builder().build())
    }

    private fun showAlert(string: String) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(string)
        // A null listener means OK just dismisses the dialog.
        builder.setPositiveButton(getString(R.string.ok), null)
        builder.show()
    }

    private fun showDialogWithAction(message: String, action: String) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(message)
        builder.setPositiveButton(action) { dialog, which ->
            if (rewardedVideoAd.isLoaded) {
                rewardedVideoAd.show()
            } else {
                showAlert(getString(R.string.video_not_loaded))
            }
        }
        builder.setNegativeButton(getString(R.string.cancel), null)
        builder.show()
    }

    private fun showPrizeFragment() {
        showFragment(PrizesFragment(), "PrizeFragment")
    }

    private fun showScoreFragment() {
        showFragment(ScoreMainFragment(), "ScoreMainFragment")
    }

    private fun sendPointsRequest() {
        if (AppUtils.isOnline(requireActivity())) {
            val languageRequest = LanguageRequest()
            languageRequest.languageCode = LanguagePrefs.getLanguage()
            viewModel.requestPoints(languageRequest)
        }
    }

    /**
     * The fragment is added over android.R.id.content, the activity's root content view, so it
     * covers the whole screen, and Back pops it through its back stack tag.
     */
    private fun showFragment(fragment: Fragment, tag: String) {
        activity?.supportFragmentManager?.let {
            val fragmentTransaction: FragmentTransaction = it.beginTransaction()
            fragmentTransaction.add(android.R.id.content, fragment, tag)
            fragmentTransaction.addToBackStack(tag)
            fragmentTransaction.commit()
        }
    }

    /**
     * Unlike showFragment, the play screen goes into R.id.container.
     */
    private fun showPlayFragment(fragment: Fragment) {
        activity?.supportFragmentManager?.let {
            val fragmentTransaction: FragmentTransaction = it.beginTransaction()
            fragmentTransaction.add(R.id.container, fragment, "PlayFragment")
            fragmentTransaction.addToBackStack("PlayFragment")
            fragmentTransaction.commit()
        }
    }

    private fun showLoginDialog(message: String) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(message)
        // FLAG_ACTIVITY_SINGLE_TOP reuses LandingActivity if it is already on top, and the
        // "isContest" extra goes with the intent.
        builder.setPositiveButton(getString(R.string.login)) { dialog, which ->
            startActivity(Intent(requireContext(), LandingActivity::class.java)
                    .putExtra("isContest", true)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
        builder.setNegativeButton(getString(R.string.cancel), null)
        builder.show()
    }

    private fun handlePointsClick() {
        // Guests get the login dialog; members who are offline get no feedback at all.
        if (!isGuestLogin) {
            if (AppUtils.isOnline(requireActivity())) {
                viewModel.fetchCanWatchVideo()
            }
        } else {
            showLoginDialog(getString(R.string.login_to_earn_points))
        }
    }

    private fun startTimer(startTime: Long) {
        // Ticks once per second until the remaining time reaches zero, then onFinish runs.
        countdownTimer = object : CountDownTimer(startTime, 1000) {
            override fun onTick(millis: Long) {
                // The remaining time is split into hours, minutes within the hour and seconds
                // within the minute. Example: 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and
                // 3725 − 3720 = 5 seconds.
                tvTimer?.text = getString(R.string.contest_time,
                        TimeUnit.MILLISECONDS.toHours(millis),
                        TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                        TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))
            }

            override fun onFinish() {
                // Reaching zero disables the button as a closed window does, but it hides the text
                // instead of showing the check-rules text.
                clPlay?.isClickable = false
                clPlay?.setBackgroundResource(R.drawable.play_grey_button)
                tvTimer?.let { AppUtils.setVisibilityInVisible(it) }
                tvButtonText?.let { AppUtils.setVisibilityInVisible(it) }
            }
        }.start()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvRules -> {
                // The rules screen is a PrizesFragment with "isRules" true, added under the same
                // tag as the prizes screen.
                val prizesFragment = PrizesFragment()
                val bundle = Bundle()
                bundle.putBoolean("isRules", true)
                prizesFragment.arguments = bundle
                showFragment(prizesFragment, "PrizeFragment")
            }

            R.id.tvPrizes -> showPrizeFragment()

            R.id.tvScore -> showScoreFragment()

            R.id.tvPoints -> handlePointsClick()

            R.id.clPlay -> {
                // Guests get a register prompt. For members, a tap does nothing until a contest
                // has loaded, and only an answered value of exactly false opens the play screen.
                if (!isGuestLogin) {
                    if (contest?.contest != null) {
                        if (contest?.answered == false) {
                            val playFragment = PlayFragment()
                            val bundle = Bundle()
                            // The listener is set on this instance, so onAnswered can update
                            // contest.answered once the player answers.
                            playFragment.setOnAnsweredListener(this)
                            bundle.putParcelable("contest", contest?.contest)
                            // Passes the closing time separately, or 0 if it is missing.
                            bundle.putLong("contestTime", contest?.contest?.windowCloseTime ?: 0L)
                            playFragment.arguments = bundle
                            showPlayFragment(playFragment)
                        } else {
                            showAlert(getString(R.string.already_played))
                        }
                    }
                } else {
                    showLoginDialog(getString(R.string.please_register_to_play))
                }
            }
        }
    }
}
