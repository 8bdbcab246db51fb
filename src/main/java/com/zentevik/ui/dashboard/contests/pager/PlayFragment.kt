/*
 * Runs a contest as a ViewPager of match pages, the last page holding no question, moved by
 * swipes, arrow buttons and adapter callbacks. onViewCreated sets things up in order: initAds also
 * creates the ContestViewModel and loading dialog that observeViewModel needs, and initViewPager
 * reads the "contestTime" and "contest" arguments that the arrow logic and onSubmit later use.
 * currentPosition, kept by the page listener, drives arrow visibility, the delayed auto-advance
 * after a result and the mid-contest interstitial ad. onSubmit builds a SaveContestRequest from
 * the chosen teams, and observeViewModel turns the save's LOADING, SUCCESS and ERROR states into
 * the loading dialog, a confirmation with back navigation, or an error snackbar.
 */
package com.zentevik.ui.dashboard.contests.pager

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.zentevik.R
import com.zentevik.network.model.Resource
import com.zentevik.network.model.Status
import com.zentevik.network.model.contests.AnswerData
import com.zentevik.network.model.contests.ContestItem
import com.zentevik.network.model.contests.ResponseContest
import com.zentevik.network.model.contests.SaveContestRequest
import com.zentevik.network.model.matches.MatchData
import com.zentevik.ui.dashboard.contests.ContestViewModel
import com.zentevik.ui.dashboard.matches.following.detail.FollowingMatchDetailFragment
import com.zentevik.utils.LanguagePrefs
import com.zentevik.utils.isNetworkActiveWithMessage
import com.zentevik.utils.makeInvisible
import com.zentevik.utils.showErrorSnackbar
import com.zentevik.utils.showToast
import com.zentevik.utils.showView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.gson.Gson
import app.resources.ui.dialog.LoadingDialog

class PlayFragment : Fragment(), ContestPagerAdapter.OnContestActionListener {

    /**
     * Told with true once a save succeeds; nothing is called when no listener was set.
     */
    interface OnAnsweredListener {
        fun onAnswered(answered: Boolean)
    }

    private var onAnsweredListener: OnAnsweredListener? = null


    private lateinit var viewModel: ContestViewModel

    private lateinit var loadingDialog: LoadingDialog
    /**
     * Stays 0 unless the "contestTime" argument exists; a null value is passed to the adapter as
     * 0.
     */
    private var contestTime:Long? = 0
    private lateinit var playViewPagerAdapter: ContestPagerAdapter
    private var contest: ContestItem? = null
    /**
     * Index of the selected page, written only in onPageSelected; the arrows, onResultChanged and
     * the ad check all read it.
     */
    private var currentPosition = 0
    private lateinit var mInterstitialAd: InterstitialAd

    fun setOnAnsweredListener(onAnsweredListener: OnAnsweredListener) {
        this.onAnsweredListener = onAnsweredListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_play, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initAds()
        initViewPager()
        setupArrowClicks()
        setupPageListener()

        observeViewModel()
    }

    private fun initViewPager() {

        if (arguments != null && requireArguments().containsKey("contestTime"))
            contestTime = arguments?.getLong("contestTime")

        playViewPagerAdapter = ContestPagerAdapter(this,contestTime?:0L)
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = playViewPagerAdapter


        if (arguments != null && requireArguments().containsKey("contest")) {
            contest = arguments?.getParcelable("contest")
            // A contest with no matches or no tournament name gives the adapter an empty list and
            // an empty title.
            playViewPagerAdapter.setMatches(contest?.matches ?: arrayListOf(), contest?.tournament?.fullTournamentName ?: "")
            // A limit of at least the page count keeps every page attached while paging; 5 matches
            // give 6 pages and a limit of 6.
            viewPager.setOffscreenPageLimit((contest?.matches?.size?:0) + 1)
        }
        replaceScroller()
    }

    /**
     * Passes the match as JSON under "match_data" and adds the detail over the activity content;
     * because it is added, not replaced, this fragment stays underneath and Back returns to it.
     */
    override fun onMatchClick(matchDetail: MatchData) {

        val args = Bundle()
        args.putString("match_data", Gson().toJson(matchDetail))
        var detailFragment : Fragment = FollowingMatchDetailFragment()
        detailFragment.arguments = args
        val fragmentTransaction: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        fragmentTransaction.add(android.R.id.content, detailFragment, "MatchDetailFragment")
        fragmentTransaction.addToBackStack("MatchDetailFragment")
        // Unlike commit, this does not throw once the activity state is saved, but the transaction
        // can then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onResultChanged() {
        // The 500 ms delay leaves the current page on screen before the animated move to the next
        // one. The screen may have been closed by then, leaving no pager to move.
        Handler().postDelayed({
            val viewPager = view?.findViewById<ViewPager>(R.id.viewPager) ?: return@postDelayed
            // From page 2 this animates to page 3; currentPosition itself is only updated through
            // onPageSelected.
            viewPager.setCurrentItem(currentPosition + 1, true)
            refreshArrows()
        }, 500)
    }

    /**
     * Each answered page becomes an AnswerData naming team_2 when isSelected is nonzero and team_1
     * when it is 0; a null isSelected adds nothing, which the count check below catches.
     */
    override fun onSubmit(matchList: ArrayList<MatchData>) {


        var saveContestRequest = SaveContestRequest()
        saveContestRequest.languageCode = LanguagePrefs.getLanguage()
        saveContestRequest.contestId = contest?.id
        saveContestRequest.tournamentId = contest?.tournamentId
        saveContestRequest.answers = arrayListOf()
        // The last page holds no question, so it is left out
        for (i in 0 until matchList.size - 1) {
            if (matchList[i].isSelected != null) {
                if (matchList[i].isSelected != 0) {
                    saveContestRequest.answers?.add(AnswerData(matchList[i]._id, matchList[i].team_2))
                } else {
                    saveContestRequest.answers?.add(AnswerData(matchList[i]._id, matchList[i].team_1))
                }
            }
        }

        // Offline, nothing is sent and no toast is shown from here.
        if (requireActivity().isNetworkActiveWithMessage()) {
            // Saves only when every question page has an answer: 6 items need 5 answers. An empty
            // list runs no loop and expects -1 answers, so it ends in the toast.
            if ((saveContestRequest.answers?.size ?: 0) == (matchList.size - 1)) {
                viewModel.saveContest(saveContestRequest)
            }else{
                requireContext().showToast(requireContext().getString(R.string.please_ans_all_questions))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The countdown of the last page writes to that page, which goes with the view.
        playViewPagerAdapter.cancelCountDown()
    }

    /**
     * Moving to the first page fires onPageSelected, which resets currentPosition and the arrows.
     */
    override fun onReplay() {
        val viewPager = view?.findViewById<ViewPager>(R.id.viewPager)
        viewPager?.setCurrentItem(0)
    }

    private fun initAds() {
        // Creating the view model and loading dialog here is why initAds must run before
        // observeViewModel.
        viewModel = ViewModelProviders.of(this)[ContestViewModel::class.java]

        loadingDialog = LoadingDialog(requireContext())
        MobileAds.initialize(requireActivity(), getString(R.string.admob_app_id))
        mInterstitialAd = InterstitialAd(requireActivity())
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                // A new ad is requested each time one is closed, so passing the halfway page again
                // can show another.
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        })
    }


    private fun setupPageListener() {
        val imgPrevious = requireView().findViewById<ImageView>(R.id.ivBack)
        // Starting state for page 0: back hidden, forward shown.
        imgPrevious.makeInvisible()
        val imgNext = requireView().findViewById<ImageView>(R.id.ivForward)
        imgNext.showView()
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                // Show the interstitial ad halfway through the pages
                if (currentPosition == ((contest?.matches?.size ?: 0) + 1) / 2 && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show()
                }
                refreshArrows()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })
    }

    private fun setupArrowClicks() {
        val imgClose = requireView().findViewById<ImageView>(R.id.ivClose)
            if (imgClose != null) {
                imgClose.setOnClickListener { fragmentManager?.popBackStack() }
            }
        val imgPrevious = requireView().findViewById<ImageView>(R.id.ivBack)
        imgPrevious.setOnClickListener {
            val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
            // ViewPager clamps the index, so pressing back on page 0 or forward on the last page
            // stays put.
            viewPager.setCurrentItem(currentPosition - 1)
            refreshArrows()
        }
        val imgNext = requireView().findViewById<ImageView>(R.id.ivForward)
        imgNext.setOnClickListener {
            val viewPager: ViewPager = requireView().findViewById(R.id.viewPager)
            viewPager.setCurrentItem(currentPosition + 1)
            refreshArrows()
        }
    }

    private fun observeViewModel() {
        viewModel.saveResult.observe(this, Observer<Resource<ResponseContest>> { saveResource ->
            if (saveResource != null) {
                when (saveResource.status) {
                    Status.LOADING -> loadingDialog.setLoading(true)
                    Status.SUCCESS -> {
                        loadingDialog.setLoading(false)
                        // The listener is told before the dialog appears and the activity goes
                        // back, so the host learns of the save as the screen closes.
                        onAnsweredListener?.onAnswered(true)
                        showDialog(getString(R.string.choices_submitted_success))
                        requireActivity().onBackPressed()
                    }
                    Status.ERROR -> {
                        loadingDialog.setLoading(false)
                        // Nothing here changes the pager, so the user can submit again from the
                        // same page.
                        val clMain = requireView().findViewById<ConstraintLayout>(R.id.clMain)
                        clMain.showErrorSnackbar(saveResource.error)
                    }
                }
            }
        })
    }

    private fun refreshArrows() {
        val imgPrevious = requireView().findViewById<ImageView>(R.id.ivBack)
        if (currentPosition == 0) {
            imgPrevious.makeInvisible()
        } else {
            imgPrevious.showView()
        }
        val imgNext = requireView().findViewById<ImageView>(R.id.ivForward)
        // The last page is at index matches.size, so 5 matches hide forward on page 5. With no
        // contest the size is null, the comparison never holds, and forward stays visible.
        if (currentPosition == contest?.matches?.size) {
            imgNext.makeInvisible()
        } else {
            imgNext.showView()
        }
    }

    private fun replaceScroller() {
        // Swaps the ViewPager's scroller for one with a fixed scroll duration
        try {
            // mScroller is private to ViewPager and reached by reflection; if it is missing or
            // cannot be set, the empty catches leave the pager's own scroller.
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.setAccessible(true)
            val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
            val customScroller = FixedDurationScroller(viewPager.context)
            scrollerField.set(requireView().findViewById<ViewPager>(R.id.viewPager), customScroller)
        } catch (e: NoSuchFieldException) {
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalAccessException) {
        }
    }

    private fun showDialog(message: String) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(message)
        // Passing null as the listener makes OK only close the dialog.
        builder.setPositiveButton(getString(R.string.ok), null)
        builder.show()
    }
}
