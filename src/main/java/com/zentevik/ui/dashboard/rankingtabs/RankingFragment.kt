/*
 * Hosts a two-page pager whose page 0 is InnerRankingFragment and page 1 is DrawsFragment, with a
 * search icon that opens AddPlayerActivity and a styled title. onViewCreated wires things in a
 * fixed order: search and title first, then the page list, adapter and tab listeners, and only
 * then the arguments that may move the pager. Two custom labels, firstRankingTab and
 * secondRankingTab, each have an indicator image that mirrors the selected page. The current page
 * shows its indicator and a bold label, while the other page's indicator is hidden and its label
 * is normal. Views are looked up through requireView() each time, so every step needs the view to
 * exist.
 */
package com.zentevik.ui.dashboard.rankingtabs

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.zentevik.R
import com.zentevik.ui.dashboard.feed.FeedPagerAdapter
import com.zentevik.ui.dashboard.ranking.InnerRankingFragment
import com.zentevik.ui.dashboard.ranking.draws.DrawsFragment
import com.zentevik.ui.loginsignup.addplayer.AddPlayerActivity
import com.zentevik.utils.AppUtils
import com.google.android.material.tabs.TabLayout

class RankingFragment : Fragment(), View.OnClickListener, TabLayout.OnTabSelectedListener {

    private lateinit var tabAdapter: FeedPagerAdapter
    /**
     * Kept in page order; the adapter and the index checks in onPageSelected rely on index 0 being
     * rankings and index 1 being draws.
     */
    private val tabFragments = mutableListOf<Fragment>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ranking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupSearch()
        applyTitleFont()
        // Must run before the two argument steps, because ViewPager ignores setCurrentItem while
        // it has no adapter.
        initTabFragments()
        applyDrawsArgument()
        // Runs after applyDrawsArgument, so when both keys are present the page from showTab is
        // the one left selected.
        applyShowTabArgument()
    }

    private fun initTabFragments() {
        // Cleared first because onViewCreated runs again whenever the view is recreated while this
        // fragment instance survives, which would otherwise append a second pair of pages.
        tabFragments.clear()
        tabFragments.add(InnerRankingFragment())
        tabFragments.add(DrawsFragment())

        setupViewPager()
        setupTabClickListeners()
    }

    private fun setupSearch() {
        // SINGLE_TOP reuses an AddPlayerActivity already at the top of the task instead of
        // stacking another; isFromRanking is set to true for it to read.
        requireView().findViewById<ImageView>(R.id.ivSearch).setOnClickListener {
            val intent = Intent(requireContext(), AddPlayerActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("isFromRanking", true)
            startActivity(intent)
        }

        // Query events go to QueryListener, whose callbacks both return false, so the SearchView
        // keeps its default handling of typed and submitted text.
        requireView().findViewById<SearchView>(R.id.search).setOnQueryTextListener(
            QueryListener()
        )
        // Returning true consumes the close event, so the SearchView does not clear and iconify
        // itself; instead the search box is hidden and the title and search icon are shown again.
        requireView().findViewById<SearchView>(R.id.search).setOnCloseListener {
            AppUtils.hideView(requireView().findViewById<SearchView>(R.id.search))
            AppUtils.showView(requireView().findViewById<TextView>(R.id.title))
            AppUtils.showView(requireView().findViewById<ImageView>(R.id.ivSearch))
            true
        }
    }

    private fun applyTitleFont() {
        // getFont can return null, in which case the title is left untouched with its layout font.
        ResourcesCompat.getFont(activity as Activity, R.font.mont_bold)?.let { tf ->
            AppUtils.applyTypefaceToText(
                requireView().findViewById<TextView>(R.id.title),
                getString(R.string.badminton),
                tf
            )
        }
    }

    private fun setupViewPager() {
        // Titles follow the order of tabFragments: index 0 is the ranking title and index 1 is the
        // draws title.
        val tabTitles = mutableListOf<String>()
        tabTitles.add(getString(R.string.ranking_title))
        tabTitles.add(getString(R.string.draws_title))


        tabAdapter = FeedPagerAdapter(childFragmentManager, tabFragments, tabTitles)
        requireView().findViewById<ViewPager>(R.id.viewPagerRanking).adapter = tabAdapter
        requireView().findViewById<TabLayout>(R.id.tabLayoutRanking)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPagerRanking))

        // Keeps the custom labels in step with swipes and with programmatic currentItem changes,
        // since ViewPager calls onPageSelected whenever the current item changes.
        requireView().findViewById<ViewPager>(R.id.viewPagerRanking).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                requireView().findViewById<AppCompatImageView>(R.id.firstTabRankingIndicator).visibility =
                    if (position == 0) View.VISIBLE else View.INVISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.secondTabRankingIndicator).visibility =
                    if (position == 1) View.VISIBLE else View.INVISIBLE
                // Any position other than 0 counts as the second page, so position 1 bolds the
                // draws label.
                if (position == 0) {
                    requireView().findViewById<AppCompatTextView>(R.id.firstRankingTab).setTypeface(
                        requireView().findViewById<AppCompatTextView>(R.id.firstRankingTab).typeface,
                        Typeface.BOLD
                    )
                    requireView().findViewById<AppCompatTextView>(R.id.secondRankingTab)
                        .setTypeface(
                            requireView().findViewById<AppCompatTextView>(R.id.secondRankingTab).typeface,
                            Typeface.NORMAL
                        )
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.firstRankingTab).setTypeface(
                        requireView().findViewById<AppCompatTextView>(R.id.firstRankingTab).typeface,
                        Typeface.NORMAL
                    )
                    requireView().findViewById<AppCompatTextView>(R.id.secondRankingTab)
                        .setTypeface(
                            requireView().findViewById<AppCompatTextView>(R.id.secondRankingTab).typeface,
                            Typeface.BOLD
                        )
                }
            }

            override fun onPageScrollStateChanged(value: Int) {}
        })
        // Selecting a TabLayout tab moves the pager to that tab's index, and the pager change then
        // restyles the labels through onPageSelected.
        requireView().findViewById<TabLayout>(R.id.tabLayoutRanking).addOnTabSelectedListener(this)
    }

    private fun setupTabClickListeners() {
        // Label clicks set the styling directly as well as moving the pager, so the labels still
        // update when the pager is already on that page and onPageSelected does not fire.
        requireView().findViewById<AppCompatTextView>(R.id.firstRankingTab).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.viewPagerRanking).setCurrentItem(
                0
            )
            requireView().findViewById<AppCompatImageView>(R.id.firstTabRankingIndicator).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.secondTabRankingIndicator).visibility = View.INVISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.firstRankingTab).setTypeface(
                requireView().findViewById<AppCompatTextView>(R.id.firstRankingTab).typeface,
                Typeface.BOLD
            )
            requireView().findViewById<AppCompatTextView>(R.id.secondRankingTab).setTypeface(
                requireView().findViewById<AppCompatTextView>(R.id.secondRankingTab).typeface,
                Typeface.NORMAL
            )
        }
        requireView().findViewById<AppCompatTextView>(R.id.secondRankingTab).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.viewPagerRanking).setCurrentItem(1)
            requireView().findViewById<AppCompatImageView>(R.id.firstTabRankingIndicator).visibility = View.INVISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.secondTabRankingIndicator).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.firstRankingTab).setTypeface(
                requireView().findViewById<AppCompatTextView>(R.id.firstRankingTab).typeface,
                Typeface.NORMAL
            )
            requireView().findViewById<AppCompatTextView>(R.id.secondRankingTab).setTypeface(
                requireView().findViewById<AppCompatTextView>(R.id.secondRankingTab).typeface,
                Typeface.BOLD
            )
        }
    }

    private fun applyDrawsArgument() {
        // Only the presence of the key matters, not its value. The labels are styled for the draws
        // page before the pager moves to index 1.
        if (arguments?.containsKey("isDraws") == true) {
            requireView().findViewById<ImageView>(R.id.firstTabRankingIndicator)?.visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.secondTabRankingIndicator)?.visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.firstRankingTab)?.setTypeface(
                requireView().findViewById<AppCompatTextView>(R.id.firstRankingTab).typeface,
                Typeface.NORMAL
            )
            requireView().findViewById<AppCompatTextView>(R.id.secondRankingTab)?.setTypeface(
                requireView().findViewById<AppCompatTextView>(R.id.secondRankingTab).typeface,
                Typeface.BOLD
            )
            requireView().findViewById<ViewPager>(R.id.viewPagerRanking)?.currentItem = 1
        }
    }

    private fun applyShowTabArgument() {
        if (arguments?.containsKey("showTab") == true) {
            // A key holding a non-int value reads as 0, and ViewPager clamps any out-of-range
            // index into 0..1.
            val tabIndex = arguments?.getInt("showTab") ?: 0
            requireView().findViewById<ViewPager>(R.id.viewPagerRanking)?.currentItem = tabIndex
        }
    }

    override fun onClick(v: View) {}

    /**
     * A null tab is ignored. Otherwise the pager follows the tab's position.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            requireView().findViewById<ViewPager>(R.id.viewPagerRanking).currentItem = it.position
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Nested rather than inner, so it holds no reference to the fragment.
     */
    class QueryListener : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(text: String?): Boolean = false
        override fun onQueryTextSubmit(text: String?): Boolean = false
    }
}
