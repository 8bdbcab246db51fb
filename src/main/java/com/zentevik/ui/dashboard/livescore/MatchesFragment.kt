/*
 * Hosts the matches screen: a ViewPager with three child fragments (following at 0, live score at
 * 1, all matches at 2) driven both by a TabLayout and by three custom text headers with indicator
 * images. Clicks, swipes and argument-based selection all end in the pager's current item, and the
 * page-change listener restyles the headers and shows the banner ad only on page 1. A filter icon
 * toggles filterActive and asks the current tab's fragment to reload page 0 with or without the
 * filter, and changing tabs resets it on the tab being left. While the pager scrolls at page 1, a
 * repeating handler task flashes a progress bar every 5000 ms until another page, or onPause,
 * stops it.
 */
package com.zentevik.ui.dashboard.livescore

import android.content.Context
import android.graphics.Typeface.BOLD
import android.graphics.Typeface.NORMAL
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.zentevik.R
import com.zentevik.ui.dashboard.DrawsTabListener
import com.zentevik.ui.dashboard.feed.FeedPagerAdapter
import com.zentevik.ui.dashboard.allmatches.AllMatchesFragment
import com.zentevik.ui.dashboard.following2.FollowingMatchesFragment
import com.zentevik.ui.dashboard.livescore2.LiveScoreFragment
import com.zentevik.utils.AppUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import timber.log.Timber

class MatchesFragment : Fragment(), TabLayout.OnTabSelectedListener, FollowingMatchesFragment.MoreClickListener {

    private lateinit var tabViewPagerAdapter: FeedPagerAdapter
    /**
     * Order sets the tab positions: index 0 following, 1 live score, 2 all matches; the filter
     * code and onResume read entries by these indices.
     */
    private val fragments = mutableListOf<Fragment>()
    /**
     * Non-null exactly while the repeating progress task is scheduled; scheduleRotation uses it as
     * the guard against posting a second task.
     */
    private var rotationHandler: Handler? = null
    private var rotationRunnable: Runnable? = null

    /**
     * Position selected before the current one, so onTabSelected knows which tab's filter to
     * reset.
     */
    private var lastTabPosition = 0
    /**
     * Flipped by every filter icon click and forced false when the tab changes.
     */
    private var filterActive = false

    /**
     * Set only when the host implements DrawsTabListener; otherwise the draws button click does
     * nothing.
     */
    private var navigator: DrawsTabListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DrawsTabListener) {
            navigator = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_matches, container, false)
    }

    /**
     * Relies on setupTabs having filled fragments. If index 0 is not a FollowingMatchesFragment, the
     * safe cast skips registration.
     */
    override fun onResume() {
        super.onResume()
        (fragments[0] as? FollowingMatchesFragment)?.setCallback(this)
    }

    override fun onPause() {
        // Stopping before super means no flash runs while paused; it restarts only when
        // onPageScrolled next reports page 1.
        stopRotation()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupTabs must run first: it fills fragments and attaches the adapter that
        // selectTabFromArguments needs before it can move to a page.
        setupTabs()
        setupDrawsButton()
        setupBannerAd()
        selectTabFromArguments()
    }

    private fun setupTabs() {
        // Cleared first so that creating the view again does not append a second set and push the
        // list past three entries.
        fragments.clear()
        fragments.add(FollowingMatchesFragment())
        fragments.add(LiveScoreFragment())
        fragments.add(AllMatchesFragment())
        setupViewPager()
        setupTabClicks()
    }

    private fun setupDrawsButton() {
        requireView().findViewById<TextView>(R.id.textViewDraws)?.setOnClickListener {
            navigator?.showDraws()
        }
    }

    private fun setupBannerAd() {
        val adRequest = AdRequest.Builder().build()
        requireView().findViewById<AdView>(R.id.adViewBanner).apply {
            loadAd(adRequest)
            // Every callback only logs; loading and showing the ad do not depend on them.
            adListener = object : AdListener() {
                override fun onAdClosed() = Timber.d("onAdClosed")
                override fun onAdFailedToLoad(errorCode: Int) = Timber.d("onAdFailedToLoad")
                override fun onAdLeftApplication() = Timber.d("onAdLeftApplication")
                override fun onAdLoaded() = Timber.d("onAdLoaded")
                override fun onAdOpened() = Timber.d("onAdOpened")
            }
        }
    }

    // Tabs Setup
    private fun setupViewPager() {
        // Create and apply pager data
        val titles = mutableListOf<String>().apply {
            add(getString(R.string.matches_title_following))
            add(getString(R.string.matches_title_livescore))
            add(getString(R.string.matches_title_all_matches))
        }
        tabViewPagerAdapter = FeedPagerAdapter(childFragmentManager, fragments, titles)
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPagerMatches)
        viewPager.adapter = tabViewPagerAdapter
        // A limit of 3 on each side covers all three pages, so switching tabs keeps the other
        // child fragments' pages alive.
        viewPager.offscreenPageLimit = 3

        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayoutMatches)
        tabLayout.setupWithViewPager(viewPager)
        // Tab selection from the TabLayout reaches onTabSelected, where the filter reset happens.
        tabLayout.addOnTabSelectedListener(this)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // ViewPager reports the leftmost visible page here, so dragging from page 1 toward
                // page 2 still reports 1 and keeps the task running until page 2 settles in.
                when(position) {
                    0 -> stopRotation()
                    1 -> scheduleRotation()
                    2 -> stopRotation()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {

                // Mirrors the header click handlers so a swipe leaves the same indicator, bold
                // header and ad state as a click.
                requireView().findViewById<AppCompatImageView>(R.id.firstTabMatchesIndicator).visibility = when(position == 0){
                    true -> VISIBLE
                    else -> INVISIBLE
                }
                requireView().findViewById<AppCompatImageView>(R.id.secondTabMatchesIndicator).visibility = when(position == 1){
                    true -> VISIBLE
                    else -> INVISIBLE
                }
                requireView().findViewById<AppCompatImageView>(R.id.thirdTabMatchesIndicator).visibility = when(position == 2){
                    true -> VISIBLE
                    else -> INVISIBLE
                }
                // Refresh the ad view based on tab select.
                if(position == 0) {
                    // The banner is shown only for the live score page and hidden for the other
                    // two.
                    requireView().findViewById<AppCompatTextView>(R.id.firstTabMatches).setTypeface(null, BOLD)
                    requireView().findViewById<AppCompatTextView>(R.id.secondTabMatches).setTypeface(null, NORMAL)
                    requireView().findViewById<AppCompatTextView>(R.id.thirdTabMatches).setTypeface(null, NORMAL)
                    requireView().findViewById<AdView>(R.id.adViewBanner)?.let { AppUtils.hideView(it) }
                }
                else if(position == 1) {
                    requireView().findViewById<AppCompatTextView>(R.id.firstTabMatches).setTypeface(null, NORMAL)
                    requireView().findViewById<AppCompatTextView>(R.id.secondTabMatches).setTypeface(null, BOLD)
                    requireView().findViewById<AppCompatTextView>(R.id.thirdTabMatches).setTypeface(null, NORMAL)
                    requireView().findViewById<AdView>(R.id.adViewBanner)?.let { AppUtils.showView(it) }
                }
                else {
                    requireView().findViewById<AppCompatTextView>(R.id.firstTabMatches).setTypeface(null, NORMAL)
                    requireView().findViewById<AppCompatTextView>(R.id.secondTabMatches).setTypeface(null, NORMAL)
                    requireView().findViewById<AppCompatTextView>(R.id.thirdTabMatches).setTypeface(null, BOLD)
                    requireView().findViewById<AdView>(R.id.adViewBanner)?.let { AppUtils.hideView(it) }
                }
            }
        })
    }

    /**
     * Turns the filter off. Only tabs 0 and 2 have one; any other position
     * does nothing.
     */
    private fun clearFilterOnTab(tabPosition: Int) {
        // Reset the previous tab data if any filter present
        if(tabPosition == 0 && fragments[0] is FollowingMatchesFragment){
            val followingMatchesFragment = fragments[0] as FollowingMatchesFragment
            followingMatchesFragment.fetchMatches(0, false)
        }
        else if(tabPosition == 2 && fragments[2] is AllMatchesFragment){
            val allMatchesFragment = fragments[2] as AllMatchesFragment
            allMatchesFragment.loadMatches(0, false)
        }
    }

    private fun setupTabClicks() {
        // Setting currentItem fires onPageSelected when the page actually changes; the direct
        // updates below also cover a click on the page already shown.
        requireView().findViewById<AppCompatTextView>(R.id.firstTabMatches).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.viewPagerMatches).currentItem = 0
            requireView().findViewById<AppCompatImageView>(R.id.firstTabMatchesIndicator).visibility = VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.secondTabMatchesIndicator).visibility = INVISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.thirdTabMatchesIndicator).visibility = INVISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.firstTabMatches).setTypeface(null, BOLD)
            requireView().findViewById<AppCompatTextView>(R.id.secondTabMatches).setTypeface(null, NORMAL)
            requireView().findViewById<AppCompatTextView>(R.id.thirdTabMatches).setTypeface(null, NORMAL)
            requireView().findViewById<AdView>(R.id.adViewBanner)?.let { AppUtils.hideView(it) }
        }
        requireView().findViewById<AppCompatTextView>(R.id.secondTabMatches).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.viewPagerMatches).currentItem = 1
            requireView().findViewById<AppCompatImageView>(R.id.firstTabMatchesIndicator).visibility = INVISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.secondTabMatchesIndicator).visibility = VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.thirdTabMatchesIndicator).visibility = INVISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.firstTabMatches).setTypeface(null, NORMAL)
            requireView().findViewById<AppCompatTextView>(R.id.secondTabMatches).setTypeface(null, BOLD)
            requireView().findViewById<AppCompatTextView>(R.id.thirdTabMatches).setTypeface(null, NORMAL)
            requireView().findViewById<AdView>(R.id.adViewBanner)?.let { AppUtils.showView(it) }
        }
        requireView().findViewById<AppCompatTextView>(R.id.thirdTabMatches).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.viewPagerMatches).currentItem = 2
            requireView().findViewById<AppCompatImageView>(R.id.firstTabMatchesIndicator).visibility = INVISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.secondTabMatchesIndicator).visibility = INVISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.thirdTabMatchesIndicator).visibility = VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.firstTabMatches).setTypeface(null, NORMAL)
            requireView().findViewById<AppCompatTextView>(R.id.secondTabMatches).setTypeface(null, NORMAL)
            requireView().findViewById<AppCompatTextView>(R.id.thirdTabMatches).setTypeface(null, BOLD)
            requireView().findViewById<AdView>(R.id.adViewBanner)?.let { AppUtils.hideView(it) }
        }

        // Setup the Filter apply functionality
        requireView().findViewById<ImageView>(R.id.imageViewFilter)?.setOnClickListener {
            // The tab is read at click time, so the filter acts on whatever page is visible then.
            val currentTabPosition: Int = requireView().findViewById<ViewPager>(R.id.viewPagerMatches).currentItem
            when(filterActive) {
                false -> {
                    requireView().findViewById<ImageView>(R.id.imageViewFilter)?.setImageResource(R.drawable.ic_filter_filled)
                    // Safe casts give null instead of throwing if an index holds another fragment
                    // type.
                    val followingMatchesFragment = fragments[0] as? FollowingMatchesFragment
                    val allMatchesFragment = fragments[2] as? AllMatchesFragment
                    // On tab 1 neither branch runs: the icon turns filled and the flag flips, but
                    // nothing reloads.
                    if(currentTabPosition == 0 && followingMatchesFragment is FollowingMatchesFragment){
                        followingMatchesFragment.fetchMatches(0, true)
                    }
                    else if(currentTabPosition == 2 && allMatchesFragment is AllMatchesFragment){
                        allMatchesFragment.loadMatches(0, true)
                    }
                }
                else -> {
                    requireView().findViewById<ImageView>(R.id.imageViewFilter)?.setImageResource(R.drawable.ic_filter)
                    // Turning the filter off reloads the same tab unfiltered through
                    // clearFilterOnTab.
                    clearFilterOnTab(currentTabPosition)
                }
            }
            // Example: on tab 0 with the flag false, a click fetches page 0 filtered and leaves
            // the flag true; the next click reloads unfiltered and sets it false.
            filterActive = !filterActive
        }
    }

    private fun selectTabFromArguments() {
        // Select the tab passed in the arguments, if any
        if(arguments != null && arguments!!.containsKey("showTab")) {
            val tabPosition = arguments?.getInt("showTab")
            requireView().findViewById<ViewPager>(R.id.viewPagerMatches)?.apply {
                currentItem = tabPosition ?: 0
            }
        }
    }

    /**
     * Called many times per frame from onPageScrolled; the null check makes only the first call
     * post a task.
     */
    private fun scheduleRotation() {
        if (rotationHandler == null) {
            rotationHandler = Handler()
            rotationRunnable = object : Runnable {
                override fun run() {
                    showProgressBriefly()
                    // Reposts itself, giving one progress flash every 5000 ms for as long as the
                    // handler is kept.
                    rotationHandler?.postDelayed(this, 5000)
                }
            }
            // The first flash comes 5000 ms after scheduling, not at once.
            rotationHandler?.postDelayed(rotationRunnable!!, 5000)
        }
    }

    private fun stopRotation() {
        if (rotationHandler != null) {
            // Removes the pending repeat and hides a progress bar that may be mid-flash.
            rotationRunnable?.let { rotationHandler?.removeCallbacks(it) }
            view?.findViewById<ProgressBar>(R.id.progressBarMatches)?.let { AppUtils.hideView(it) }
            // Nulling both lets the next scheduleRotation create and post a fresh task.
            rotationHandler = null
            rotationRunnable = null
        }
    }

    private fun showProgressBriefly() {
        // Example: a flash starting at 5000 ms hides at 6500 ms, and the next one starts at 10000
        // ms.
        view?.findViewById<ProgressBar>(R.id.progressBarMatches)?.let { AppUtils.showView(it) }
        // The hide is posted on a new Handler that stopRotation does not cancel; the view?.
        // lookups make it do nothing once the view is gone.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                view?.findViewById<ProgressBar>(R.id.progressBarMatches)?.let { AppUtils.hideView(it) }
            }
        }, 1500)
    }

    // Tab selection callbacks
    override fun onTabSelected(tab: TabLayout.Tab?) {
        // setupWithViewPager already moves the pager on tab selection; this sets the same item
        // again for the tab the listener receives.
        tab?.let {
            requireView().findViewById<ViewPager>(R.id.viewPagerMatches).currentItem = it.position
        }

        // If a filter is active, clear it on the previously selected tab.
        if(filterActive){
            requireView().findViewById<ImageView>(R.id.imageViewFilter)?.setImageResource(R.drawable.ic_filter)
            filterActive = false
            clearFilterOnTab(lastTabPosition)
        }

        // Remember the selected tab so its filter can be reset later.
        lastTabPosition = requireView().findViewById<ViewPager>(R.id.viewPagerMatches).currentItem
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    // FollowingMatchesFragment.MoreClickListener
    override fun onMoreClick() {
        // Jumps to the all matches tab; when the page changes, onPageSelected also hides the
        // banner, which this method does not touch.
        requireView().findViewById<ViewPager>(R.id.viewPagerMatches).currentItem = 2
        requireView().findViewById<AppCompatImageView>(R.id.firstTabMatchesIndicator).visibility = INVISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.secondTabMatchesIndicator).visibility = INVISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.thirdTabMatchesIndicator).visibility = VISIBLE
        val firstTab = requireView().findViewById<AppCompatTextView>(R.id.firstTabMatches)
        // The header's current typeface is passed as the base, with the style argument deciding
        // normal or bold.
        firstTab.setTypeface(firstTab.typeface, NORMAL)
        val secondTab = requireView().findViewById<AppCompatTextView>(R.id.secondTabMatches)
        secondTab.setTypeface(secondTab.typeface, NORMAL)
        val thirdTab = requireView().findViewById<AppCompatTextView>(R.id.thirdTabMatches)
        thirdTab.setTypeface(thirdTab.typeface, BOLD)
    }
}
