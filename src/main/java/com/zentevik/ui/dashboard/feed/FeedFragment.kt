/*
 * Hosts a two-page feed, social at position 0 and news at position 1, in a ViewPager with a
 * TabLayout and a collapsible search field. onCreate rebinds socialFeed and newsFeed to any child
 * fragments the child fragment manager restored. onViewCreated then sets up the title, pages,
 * search button and search listeners in that order, looking up every view through requireView().
 * Search text goes to whichever page is current, and a local "viewUpdate" broadcast, handled only
 * between onResume and onPause, clears it. Tab state is kept in two places: TabLayout custom
 * views, and separate firstTab/secondTab text views with indicator images.
 */
package com.zentevik.ui.dashboard.feed

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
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
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.zentevik.R
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.feed.social.SocialFeedFragment
import com.zentevik.ui.dashboard.news.feed.NewsFragment
import com.zentevik.utils.AppUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

class FeedFragment : Fragment(), TabLayout.OnTabSelectedListener, View.OnClickListener {

    /**
     * Backing list handed to FeedPagerAdapter; setupPages clears it before refilling, so a
     * repeated view creation does not add the same pages twice.
     */
    private var fragments: MutableList<Fragment> = ArrayList()
    private lateinit var tabViewPagerAdapter: FeedPagerAdapter

    /**
     * A var because onCreate may replace it with the instance the child fragment manager restored;
     * setupPages then puts whichever instance is held into the adapter's list.
     */
    private var socialFeed = SocialFeedFragment()
    private var newsFeed = NewsFragment()

    // Clears the search query when a view update is broadcast
    private val viewUpdateReceiver = object : BroadcastReceiver() {
        // Registered in onResume and removed in onPause, so it runs only while the fragment is
        // resumed and its view exists. Passing submit as false empties the field without a submit,
        // but the text change still reaches onQueryTextChange, which searches the current page
        // with "".
        override fun onReceive(context: Context, intent: Intent) {
            requireView().findViewById<SearchView>(R.id.search).setQuery("", false)
        }
    }

    private fun setupSearch() {
        requireView().findViewById<SearchView>(R.id.search)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning false leaves the submit to SearchView's default handling.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // We don't do anything on submit
                    return false
                }

                // Routes each text change by pager position. For example, with the news page
                // showing and the text "ab", newsFeed.search("ab") runs. A null text becomes "",
                // and positions other than 0 and 1 are ignored.
                override fun onQueryTextChange(newText: String?): Boolean {
                    when (requireView().findViewById<ViewPager>(R.id.viewPager).currentItem) {
                        0 -> {
                            // 0 is social
                            socialFeed.search(newText ?: "")
                        }
                        1 -> {
                            // 1 is for news
                            newsFeed.search(newText ?: "")
                        }
                    }
                    return false
                }
            })

        requireView().findViewById<SearchView>(R.id.search).setOnCloseListener(object : SearchView.OnCloseListener {
            // Returning true overrides SearchView's own clearing and collapsing, so the field is
            // only hidden and the title and search icon come back, reversing what onClick did.
            override fun onClose(): Boolean {
                AppUtils.makeInvisible(requireView().findViewById<SearchView>(R.id.search))
                AppUtils.showView(requireView().findViewById<TextView>(R.id.title))
                AppUtils.showView(requireView().findViewById<ImageView>(R.id.ivSearch))
                return true
            }
        })
    }

    private fun setupSearchButton() {
        // The fragment itself is the listener; onClick acts only when the clicked view's id is
        // ivSearch.
        requireView().findViewById<ImageView>(R.id.ivSearch).setOnClickListener(this)
    }

    private fun setupTitle() {
        // getFont can return null; the title is then left as the layout defines it.
        val titleMontBoldFont = ResourcesCompat.getFont(activity as Activity, R.font.mont_bold)
        if (titleMontBoldFont != null) {
            AppUtils.applyTypefaceToText(
                requireView().findViewById<TextView>(R.id.title),
                getString(R.string.badminton),
                titleMontBoldFont
            )
        }
    }

    /**
     * Fills the page list before setupViewPager builds the adapter from it. The list order fixes
     * positions 0 and 1, which search routing and tab handling assume.
     */
    private fun setupPages() {
        fragments.clear()
        fragments.add(socialFeed)
        fragments.add(newsFeed)

        setupViewPager()
        setupTabClicks()
    }

    private fun setupViewPager() {
        // Titles are added in the same order as the fragments, so getPageTitle(i) matches
        // getItem(i).
        val titles = ArrayList<String>()
        val socialTitle = getString(R.string.feed_fragment_title_social)
        val newsTitle = getString(R.string.feed_fragment_title_news)
        titles.add(socialTitle)
        titles.add(newsTitle)

        // childFragmentManager holds the nested pages, and it is where onCreate finds the restored
        // ones again.
        tabViewPagerAdapter = FeedPagerAdapter(childFragmentManager, fragments, titles)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = tabViewPagerAdapter
        // setupWithViewPager fills the TabLayout with one tab per adapter page, so the loop below
        // runs over two tabs.
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(requireView().findViewById(R.id.viewPager))

        // Setup the text views
        for (i in 0 until requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount) {
            val tab: TabLayout.Tab? = requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)
            // attachToRoot is false because setCustomView adds the view to the tab. onTabSelected
            // and onTabUnselected cast getCustomView() back to AppCompatTextView, so the
            // custom_tab root must stay that type.
            val v = LayoutInflater.from(activity)
                .inflate(R.layout.custom_tab, requireView().findViewById<TabLayout>(R.id.tabLayout), false)
            val tabTextView = v as AppCompatTextView
            // Index 0 gets the social title and any other index the news title.
            tabTextView.setText(if (i == 0) socialTitle else newsTitle)
            tab?.setCustomView(tabTextView)
        }

        // move the line under in the tab with the view pager
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the indicator images and the firstTab/secondTab texts in step with swipes. For
            // example, position 1 shows secondTabIndicator, hides the first, and bolds only
            // secondTab. Any position other than 0 takes the else branch.
            override fun onPageSelected(position: Int) {
                requireView().findViewById<AppCompatImageView>(R.id.firstTabIndicator).visibility =
                    if (position == 0) View.VISIBLE else View.INVISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.secondTabIndicator).visibility =
                    if (position == 1) View.VISIBLE else View.INVISIBLE

                // Bold the current tab selected
                if (position == 0) {
                    requireView().findViewById<AppCompatTextView>(R.id.firstTab)
                        .setTypeface(null, Typeface.BOLD)
                    requireView().findViewById<AppCompatTextView>(R.id.secondTab)
                        .setTypeface(null, Typeface.NORMAL)
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.firstTab)
                        .setTypeface(null, Typeface.NORMAL)
                    requireView().findViewById<AppCompatTextView>(R.id.secondTab)
                        .setTypeface(null, Typeface.BOLD)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Added alongside the listener that setupWithViewPager installs, so a tab change also
        // clears the search through onTabSelected.
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(this)
    }

    private fun setupTabClicks() {
        // Listeners for the textview tabs
        requireView().findViewById<AppCompatTextView>(R.id.firstTab).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0
            AppUtils.showView(requireView().findViewById<AppCompatImageView>(R.id.firstTabIndicator))
            AppUtils.makeInvisible(requireView().findViewById<AppCompatImageView>(R.id.secondTabIndicator))

            requireView().findViewById<AppCompatTextView>(R.id.firstTab)
                .setTypeface(null, Typeface.BOLD)
            requireView().findViewById<AppCompatTextView>(R.id.secondTab)
                .setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<AppCompatTextView>(R.id.secondTab).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
            AppUtils.makeInvisible(requireView().findViewById<AppCompatImageView>(R.id.firstTabIndicator))
            AppUtils.showView(requireView().findViewById<AppCompatImageView>(R.id.secondTabIndicator))

            requireView().findViewById<AppCompatTextView>(R.id.firstTab)
                .setTypeface(null, Typeface.NORMAL)
            requireView().findViewById<AppCompatTextView>(R.id.secondTab)
                .setTypeface(null, Typeface.BOLD)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * Returns the tab being left to normal weight; onTabSelected bolds the new one.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if (tab != null) {
            val tabTextView = (tab.getCustomView() as AppCompatTextView)
            tabTextView.setTypeface(null, Typeface.NORMAL)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a restore the pager shows the restored pages, so search and scroll must reach them.
        childFragmentManager.fragments.forEach {
            if (it is SocialFeedFragment) socialFeed = it else if (it is NewsFragment) newsFeed = it
        }

        val dashboardViewModel =
            ViewModelProviders.of(activity as DashboardActivity).get(DashboardViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // attachToRoot is false; the fragment manager attaches the returned view to the container.
        return inflater.inflate(R.layout.fragment_feed, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(activity as Context).unregisterReceiver(viewUpdateReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Setup the broadcast receiver
        LocalBroadcastManager.getInstance(activity as Context).registerReceiver(viewUpdateReceiver,
            IntentFilter("viewUpdate")
        )
    }

    fun refresh() {
        // The app bar step is skipped when there is no view; both pages are scrolled to the top
        // whichever one is showing.
        view?.findViewById<AppBarLayout>(R.id.abLayout)?.setExpanded(true, true)
        socialFeed.scrollToTop()
        newsFeed.scrollToTop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupPages has to run before showNewsIfRequested, since switching to page 1 needs the
        // adapter already set on the pager.
        setupTitle()
        setupPages()
        setupSearchButton()
        setupSearch()
        showNewsIfRequested()
    }

    /**
     * Only the presence of the "showNews" key counts, not its value. Without a view the call does
     * nothing; otherwise news becomes current, which fires onPageSelected.
     */
    fun showNewsIfRequested() {
        arguments?.let { arguments ->
            if (arguments.containsKey("showNews")) {
                view?.findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(1)
            }
        }
    }

    override fun onClick(v: View?) {
        // If the user clicks the search button
        if (v?.id == R.id.ivSearch) {
            AppUtils.showView(requireView().findViewById<SearchView>(R.id.search))
            requireView().findViewById<SearchView>(R.id.search)?.setIconified(false)
            requireView().findViewById<SearchView>(R.id.search)?.requestFocus();

            requireView().findViewById<SearchView>(R.id.search)?.setFocusable(true);
            requireView().findViewById<SearchView>(R.id.search)?.let {
                AppUtils.forceShowKeyboard(
                    it
                )
            }

            AppUtils.hideView(requireView().findViewById<ImageView>(R.id.ivSearch))
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab != null) {
            // currentItem is set before the query is cleared, so the resulting onQueryTextChange
            // calls search("") on the newly selected page, not on the one just left.
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = tab.getPosition()
            requireView().findViewById<SearchView>(R.id.search).setQuery("", false)

            // Bold the selected tab text
            (tab.getCustomView() as AppCompatTextView).setTypeface((tab.getCustomView() as AppCompatTextView).typeface, Typeface.BOLD)
        }
    }
}
