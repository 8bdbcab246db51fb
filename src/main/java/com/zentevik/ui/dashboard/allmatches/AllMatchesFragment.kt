/*
 * Shows a paged, pull-to-refresh list of match groups, where each group holds one tournament's
 * matches for one day. onViewCreated subscribes to the view model's paged results before it asks
 * for the first page, so every response passes through observeMatches into addMatches. addMatches
 * appends or merges groups into the shared matches list that the adapter reads. Scrolling to the
 * last group requests the next offset, and a refresh resets the offset to zero so the next
 * response replaces the list. Tapping a match opens a detail screen, and its follow callback
 * writes back into the same list using the remembered indices.
 */
package com.zentevik.ui.dashboard.allmatches

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.resources.ui.dialog.LoadingDialog
import com.zentevik.R
import com.zentevik.network.model.PagingResult
import com.zentevik.network.model.Resource
import com.zentevik.network.model.Status
import com.zentevik.network.model.matches.MatchData
import com.zentevik.network.model.matches.MatchDetailData
import com.zentevik.ui.dashboard.livescore.DashboardViewModel
import com.zentevik.ui.dashboard.following2.FollowingMatchAdapter
import com.zentevik.ui.dashboard.following2.InnerMatchAdapter
import com.zentevik.ui.dashboard.matches.following.detail.FollowingMatchDetailFragment
import com.zentevik.utils.AppUtils
import com.google.gson.Gson
import timber.log.Timber
import java.util.Calendar
import java.util.TimeZone

class AllMatchesFragment : Fragment(),
    View.OnClickListener, InnerMatchAdapter.OnItemClickListener,
    FollowingMatchDetailFragment.FollowUnFollowListener {
    private lateinit var viewModel: DashboardViewModel
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var adapter: FollowingMatchAdapter
    private var layoutManager: LinearLayoutManager? = null
    /**
     * This is an offset passed to the view model, not a page number. It starts at 0 and grows by
     * 20 after each response, and 0 tells addMatches to replace the list rather than extend it.
     */
    private var page = 0
    private var timeZoneOffset = 0
    /**
     * Set only after a response holds exactly 20 tournament entries. The scroll listener clears it
     * when it starts a request, so further scroll events don't ask for the same offset again.
     */
    private var canLoadMore = false
    /**
     * Backing list shared by reference with the adapter. It is changed in place, and each change
     * is followed by notifyDataSetChanged.
     */
    private val matches = ArrayList<MatchDetailData>()
    var uncompletedOnly = false
        private set
    /**
     * Group and item index of the last tapped match, -1 until a tap. onFollowChanged uses them to
     * find the entry to update.
     */
    private var clickedGroupIndex = -1
    private var clickedItemIndex = -1

    /**
     * Compares the last group already shown with the first group of a new page by day, month, year
     * and tournament id. Both lists must be non-empty or the indexing throws, and null fields on
     * both sides compare as equal.
     */
    private fun isSameTournamentDay(
        matches: ArrayList<MatchDetailData>,
        result: ArrayList<MatchDetailData>
    ): Boolean {

        val match1 = matches[matches.size - 1]
        val match2 = result[0]
        val day = match1._id?.day
        val day2 = match2._id?.day

        val month = match1._id?.month
        val month2 = match2._id?.month

        val year = match1._id?.year
        val year2 = match2._id?.year

        val tournamentId1 = match1._id?.fullTournamentName?.tournamentId
        val tournamentId2 = match2._id?.fullTournamentName?.tournamentId
        Timber.d("match data..." + day.toString() + month.toString() + year.toString() + tournamentId1)
        Timber.d("data.." + day2 + month2 + year2 + tournamentId2)
        return day == day2 && month == month2 && year == year2 && tournamentId1 == tournamentId2
    }

    private fun observeMatches() {
        // Observed with viewLifecycleOwner so the subscription ends with the view. A null result
        // or status is ignored.
        viewModel.pagedMatches.observe(
            viewLifecycleOwner,
            Observer<Resource<PagingResult<ArrayList<MatchDetailData>>>> { result ->
                when (result?.status) {
                    Status.SUCCESS -> {
                        loadingDialog.isLoading = false
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                            false
                        // A success without data counts as an empty page, which at offset 0 clears
                        // the list and shows the empty message.
                        val list = result.data?.result ?: ArrayList()
                        addMatches(list)
                    }

                    Status.ERROR -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                            false
                        AppUtils.showErrorSnackbar(
                            requireView().findViewById<RecyclerView>(R.id.rvFollowing),
                            result.error
                        )
                    }

                    Status.LOADING -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                            true
                    }
                    null -> {}
                }

            })
    }

    private fun setupRecyclerView() {
        adapter = FollowingMatchAdapter(matches, this, true)
        layoutManager = LinearLayoutManager(requireContext())
        val rv = requireView().findViewById<RecyclerView>(R.id.rvFollowing)
        rv?.let {
            it.layoutManager = layoutManager
        }
        rv.adapter = adapter
        rv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (canLoadMore) {
                    val lastVisibleItemPosition = layoutManager?.findLastVisibleItemPosition()
                    // Fires only when the final group is on screen. The request is sent only if
                    // the network check passes; otherwise canLoadMore stays true and the next
                    // scroll tries again.
                    if (lastVisibleItemPosition == matches.size - 1) {
                        context?.let {
                            if (AppUtils.isNetworkActiveWithMessage(it)) {
                                loadMatches(page, uncompletedOnly)
                                canLoadMore = false
                            }
                        }
                    }
                }
            }
        })
    }

    private fun addMatches(list: ArrayList<MatchDetailData>?) {
        var size = 0
        if (page == 0) {
            matches.clear()
            if (list?.isEmpty() == true) {
                requireView().findViewById<TextView>(R.id.gem_fs_tv_msg)?.let {
                    AppUtils.showView(it)
                }
            } else {
                requireView().findViewById<TextView>(R.id.gem_fs_tv_msg)?.let {
                    AppUtils.hideView(it)
                }
            }
        }
        // Counts tournament entries, not groups. For example, groups with 8 and 12 entries give
        // 20, so another page is assumed, while 5 entries ends paging.
        list?.forEach { match ->
            size += match.tournaments?.size ?: 0
        }
        if (!matches.isNullOrEmpty() && !list.isNullOrEmpty()) {
            // A page may continue the last group: merge its first group into it
            if (isSameTournamentDay(matches, list)) {
                // Example: the last group holds 3 matches of a tournament on some day, and the new
                // page starts with 2 more of it. The last group grows to 5, the now-duplicate
                // first group is dropped, and the rest are appended.
                list[0].tournaments?.let { tournaments ->
                    matches[matches.size - 1].tournaments.let { tournamentsParent ->
                        tournamentsParent?.addAll(tournaments)
                    }
                }
                list.removeAt(0)
                matches.addAll(list)
            } else {
                matches.addAll(list)
            }
        } else if (!list.isNullOrEmpty()) {
            matches.addAll(list)
        }
        canLoadMore = (size == 20)

        // Advances the offset whatever the response size, so the next request starts 20 entries
        // further on.
        page += 20
        adapter.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_all_matches, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(
            R.color.appBackgroundGreen
        )
        viewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)
        loadingDialog = LoadingDialog((view.findViewById<RecyclerView>(R.id.rvFollowing).context))
        // Subscribes before the first loadMatches so that its result is observed.
        observeMatches()
        initEmpty()
        setupRecyclerView()
        loadMatches(page, uncompletedOnly)
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            // Resetting to 0 makes addMatches clear the list before adding the fresh response.
            page = 0
            loadMatches(page,uncompletedOnly)
        }
    }

    override fun onMatchClick(data: MatchData, itemIndex: Int, groupIndex: Int) {
        clickedGroupIndex = groupIndex
        clickedItemIndex = itemIndex
        val bundle = Bundle()
        val gson = Gson()
        // The tapped match is passed to the detail screen as JSON under match_data.
        val json = gson.toJson(data)
        bundle.putString("match_data", json)
        val fragment = FollowingMatchDetailFragment()
        fragment.arguments = bundle
        fragment.setOnFollowUnFollowListener(this)
        // The detail screen is added over android.R.id.content and pushed onto the back stack, so
        // Back pops it and returns to this list.
        requireActivity().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment, "MatchDetailFragment")
            .addToBackStack("MatchDetailFragment")
            .commit()
    }

    override fun onClick(view: View?) {

    }

    /**
     * Records the offset and filter so later scroll loads reuse them, and sends the device's raw
     * time-zone offset in milliseconds, which excludes daylight saving. When offline, the request
     * is skipped and the refresh spinner is stopped.
     */
    fun loadMatches(nextPage: Int, uncompletedOnly: Boolean) {
        val cal = Calendar.getInstance()
        val tz: TimeZone = cal.timeZone
        timeZoneOffset = tz.rawOffset
        page = nextPage
        this.uncompletedOnly = uncompletedOnly
        if (AppUtils.isNetworkActiveWithMessage(requireActivity())) viewModel.searchMatches(
            page,
            uncompletedOnly,
            timeZoneOffset,
            null
        ) else requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
            false
    }

    private fun initEmpty() {

    }

    override fun onFollowChanged(isFollowing: Boolean) {
        if (clickedGroupIndex != -1 && clickedItemIndex != -1) {
            // Writes the new follow state straight into the stored entry, using the indices saved
            // from the tap that opened the detail screen.
            matches[clickedGroupIndex].tournaments?.get(clickedItemIndex)?.following = isFollowing
        }
    }
}
