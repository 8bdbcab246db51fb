/*
 * Shows a paged list of followed matches, grouped per day and tournament, with swipe-to-refresh,
 * scroll-triggered paging and a banner ad. Each request goes through
 * DashboardViewModel.loadMatches, and every pagedMatches update returns to observeMatches, which
 * toggles the refresh spinner and hands successful pages to appendMatches. appendMatches merges
 * each page into the shared matches list that the adapter also holds, then advances pageOffset and
 * re-arms paging. Tapping a match opens a detail fragment, whose follow callback writes the new
 * state back into the stored item.
 */
package com.zentevik.ui.dashboard.following2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.matches.MatchData
import com.zentevik.network.model.matches.MatchDetailData
import com.zentevik.ui.dashboard.livescore.DashboardViewModel
import com.zentevik.ui.dashboard.matches.following.detail.FollowingMatchDetailFragment
import com.zentevik.ui.dashboard.matches.following.detail.FollowingMatchDetailFragment.FollowUnFollowListener
import com.zentevik.utils.AppUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import java.util.Calendar
import timber.log.Timber

class FollowingMatchesFragment : Fragment(), InnerMatchAdapter.OnItemClickListener, FollowUnFollowListener {

    private lateinit var viewModel: DashboardViewModel
    private lateinit var adapter: FollowingMatchAdapter

    /**
     * Offset sent with each request: 0 means a fresh first page, which appendMatches treats as a
     * signal to clear the list, and each appended page adds 20.
     */
    private var pageOffset = 0
    private var callback: MoreClickListener? = null
    private var layoutManager: LinearLayoutManager? = null
    private lateinit var adView: AdView
    private var uncompletedOnly = false
    /**
     * Gate for the scroll listener: cleared as soon as a next-page request starts and set again
     * only by appendMatches when a full page arrives.
     */
    private var hasMorePages = false
    private var timeZoneOffset = 0

    /**
     * Position of the match opened in the detail screen; -1 means none, and onFollowChanged then
     * does nothing.
     */
    private var selectedGroupIndex = -1
    private var selectedItemIndex = -1

    /**
     * The adapter is given this same list, so changes made here followed by notifyDataSetChanged
     * are what the user sees.
     */
    private val matches = ArrayList<MatchDetailData>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_following_matches, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)

        // Swipe-to-refresh setup
        val swipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        swipeRefresh.setColorSchemeResources(R.color.appBackgroundGreen)

        // The adapter created by setupRecyclerView is notified by appendMatches, so it has to
        // exist before a page is delivered.
        observeMatches()
        setupMoreButton()
        setupRecyclerView()
        fetchMatches(pageOffset, uncompletedOnly)

        swipeRefresh.setOnRefreshListener {
            // Resetting to 0 makes appendMatches clear the old groups instead of appending to
            // them.
            pageOffset = 0
            fetchMatches(pageOffset, uncompletedOnly)
        }

        setupAdView()
    }

    fun setCallback(listener: MoreClickListener) {
        callback = listener
    }

    private fun setupRecyclerView() {
        layoutManager = LinearLayoutManager(requireContext())
        adapter = FollowingMatchAdapter(matches, this, false)
        requireView().findViewById<RecyclerView>(R.id.rvFollowing)?.let {
            it.layoutManager = layoutManager
        }
        requireView().findViewById<RecyclerView>(R.id.rvFollowing).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.rvFollowing)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (hasMorePages) {
                    val manager = layoutManager
                    // Load the next page once the end of the list is reached
                    if (manager != null && manager.findLastVisibleItemPosition() == matches.size - 1) {
                        val ctx = context
                        if (ctx != null && AppUtils.isNetworkAvailable(ctx)) {
                            fetchMatches(pageOffset, uncompletedOnly)
                            // Without this, every further scroll event at the bottom would start
                            // another request for the same offset.
                            hasMorePages = false // Block until we get new data
                        }
                    }
                }
            }
        })

    }

    private fun setupMoreButton() {
        // If no host has called setCallback, the click does nothing.
        requireView().findViewById<TextView>(R.id.tvMore).setOnClickListener(View.OnClickListener() {
            callback?.onMoreClick()
        })
    }

    private fun setupAdView() {
        adView = requireView().findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        adView.setAdListener(LoggingAdListener())
    }

    /**
     * Both lists must be non-empty, because the code reads the last entry of list1 and the first
     * entry of list2; appendMatches only calls it when both are non-empty. Two groups count as one
     * only if day, month, year and tournament id all match, and two null ids also compare equal.
     */
    private fun isSameTournament(list1: ArrayList<MatchDetailData>, list2: ArrayList<MatchDetailData>): Boolean {
        val lastMatchInList1 = list1[list1.size - 1]
        val firstMatchInList2 = list2[0]

        val day1 = lastMatchInList1._id?.day
        val day2 = firstMatchInList2._id?.day

        val month1 = lastMatchInList1._id?.month
        val month2 = firstMatchInList2._id?.month

        val year1 = lastMatchInList1._id?.year
        val year2 = firstMatchInList2._id?.year

        val tournamentId1 = lastMatchInList1._id?.fullTournamentName?.tournamentId
        val tournamentId2 = firstMatchInList2._id?.fullTournamentName?.tournamentId

        Timber.d("match data...${day1.toString()}${month1.toString()}${year1.toString()}$tournamentId1")
        Timber.d("data..$day2$month2$year2$tournamentId2")

        // Compare all fields to ensure the tournament is truly the same
        return (day1 == day2 && month1 == month2 && year1 == year2 && tournamentId1 == tournamentId2)
    }

    /**
     * A page can start with the same day-and-tournament group that ended the previous page; that
     * group's items are folded into the existing last group so the tournament is not shown twice.
     */
    private fun appendMatches(newList: ArrayList<MatchDetailData>?) {
        // Clear the existing list if we are refreshing the first page
        if (pageOffset == 0) {
            matches.clear()

            // The no-data layout is shown only for an empty first page; a non-empty or null first
            // page hides it.
            if (newList != null && newList.isEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.layoutNoData)?.let {

                    AppUtils.visible(it)
                }
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.layoutNoData)?.let {
                    AppUtils.gone(
                        it
                    )
                }
            }
        }

// Count total tournaments in the newly fetched list
        val tournamentCount = newList?.sumOf { it.tournaments?.size ?: 0 } ?: 0
        // On an empty current list or an empty page there is nothing to merge, so items are added
        // directly, if there are any.
        if (matches.isEmpty() || newList.isNullOrEmpty()) {
            if (!newList.isNullOrEmpty()) {
                matches.addAll(newList)
            }
        } else {
            // Check if the first tournament of the new page is the same as the last tournament of the previous page
            val isSameTournament = isSameTournament(matches, newList)
            if (isSameTournament) {
                // Merge the first new group's tournaments into the last existing group
                val firstNewGroup = newList[0]
                val lastGroup = matches[matches.size - 1]

                if (firstNewGroup.tournaments != null && lastGroup.tournaments != null) {
                    lastGroup.tournaments?.addAll(firstNewGroup.tournaments!!)
                }

                // Remove the duplicate entry and add the rest
                newList.removeAt(0) // Remove the merged group
                matches.addAll(newList)
            } else {
                // If different tournaments, add all the new matches
                matches.addAll(newList)
            }
        }

        // Enable pagination only if a full page of 20 tournaments arrived
        hasMorePages = tournamentCount == 20
        // The offset advances by 20 even when a short page arrived.
        pageOffset += 20
        adapter.notifyDataSetChanged()
    }

    private fun observeMatches() {
        // Every status clears or sets the refresh spinner; only SUCCESS changes the list, and
        // ERROR shows a snackbar anchored on the list.
        viewModel.pagedMatches.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it.status) {
                    Status.SUCCESS -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

                        // A missing result becomes an empty list, which on the first page shows
                        // the no-data layout.
                        val newList = it.data?.result ?: ArrayList()

                        appendMatches(newList)
                    }
                    Status.ERROR -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

                        AppUtils.showErrorSnackbar(
                            requireView().findViewById<RecyclerView>(R.id.rvFollowing), it.error
                        )
                    }
                    Status.LOADING -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
                    }
                }
            }
        })
    }

    /**
     * The offset and filter are stored so that refresh and scroll paging reuse the same filter.
     * The time-zone value is TimeZone.rawOffset in milliseconds, which leaves out daylight saving.
     * When offline, no request is sent and the spinner is just stopped.
     */
    fun fetchMatches(pageOffset: Int, uncompletedOnly: Boolean) {
        this.pageOffset = pageOffset
        val calendar = Calendar.getInstance()
        val timeZone = calendar.timeZone
        timeZoneOffset = timeZone.rawOffset
        this.uncompletedOnly = uncompletedOnly
        if (AppUtils.isNetworkAvailable(requireActivity())) {
            viewModel.loadMatches(pageOffset, uncompletedOnly,timeZoneOffset)
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        }
    }

    /**
     * The indexes are stored first so onFollowChanged knows which item to update. The match is
     * passed to the detail fragment as JSON under "match_data", and the fragment is added over
     * android.R.id.content with a back-stack entry, so Back returns here.
     */
    override fun onMatchClick(item: MatchData, position: Int, groupPosition: Int) {
        selectedGroupIndex = groupPosition
        selectedItemIndex = position

        val args = Bundle().apply {
            putString("match_data", Gson().toJson(item))
        }
        val fragment = FollowingMatchDetailFragment().apply {
            arguments = args
            setOnFollowUnFollowListener(this@FollowingMatchesFragment)
        }

        val fragmentManager = requireActivity().supportFragmentManager
        fragmentManager.beginTransaction().apply {
            add(android.R.id.content, fragment, "MatchDetailFragment")
            addToBackStack("MatchDetailFragment")
            commit()
        }
    }

    /**
     * This changes only the stored item's following flag; the list row reflects it when it is next
     * bound.
     */
    override fun onFollowChanged(following: Boolean) {
        if (selectedGroupIndex != -1 && selectedItemIndex != -1) {
            val matchGroup = matches[selectedGroupIndex]

            matchGroup.tournaments?.get(selectedItemIndex)?.following = following

            }

    }

    /**
     * Writes each ad lifecycle event to Timber by name and changes nothing else.
     */
    class LoggingAdListener : AdListener() {
        override fun onAdClosed() {
            Timber.d("onAdClosed")
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            Timber.d("onAdFailedToLoad")
        }

        override fun onAdLeftApplication() {
            Timber.d("onAdLeftApplication")
        }

        override fun onAdLoaded() {
            Timber.d("onAdLoaded")
        }

        override fun onAdOpened() {
            Timber.d("onAdOpened")
        }
    }

    /**
     * Set by the host through setCallback and called when tvMore is tapped.
     */
    interface MoreClickListener {
        fun onMoreClick()
    }
}
