/*
 * Shows live scores in a swipe-to-refresh list fed by DashboardViewModel.matches. onViewCreated
 * gets the view model, observes it, sets up the list, fetches once, wires swipe-to-refresh, and
 * then starts a Handler loop that calls emitLiveScores every 5 seconds until onDestroyView removes
 * it. Each SUCCESS result replaces matchDetails, which LiveScoreAdapter shares, and appends unseen
 * match ids to a companion-level liveScoreItems list that outlives any single fragment instance.
 */
package com.zentevik.ui.dashboard.livescore2

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.following.LiveScoreItem
import com.zentevik.network.model.matches.MatchDetailData
import com.zentevik.ui.dashboard.livescore.DashboardViewModel
import com.zentevik.utils.AppUtils

class LiveScoreFragment : Fragment() {

    companion object {
        /**
         * Lives in the companion, so every instance of this fragment shares it and it survives
         * view recreation; this file only ever appends to it.
         */
        private var liveScoreItems: ArrayList<LiveScoreItem> = ArrayList()
        fun getLiveScoreItems() = liveScoreItems
    }

    /**
     * The same list object is given to LiveScoreAdapter, so updateList changes it in place rather
     * than replacing it.
     */
    private val matchDetails = ArrayList<MatchDetailData>()

    private lateinit var viewModel: DashboardViewModel

    private lateinit var adapter: LiveScoreAdapter

    /**
     * Stays null until startPolling runs, so stopPolling does nothing if it is called earlier.
     */
    private var handler: Handler? = null

    private var refreshRunnable: Runnable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_live_score, container, false)
    }

    override fun onDestroyView() {
        // Each run re-posts itself, so the loop only ends when its callback is removed here.
        stopPolling()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before observeData and refresh, which both read this lateinit.
        viewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)
        observeData()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.appBackgroundGreen)
        // updateList calls adapter.notifyDataSetChanged, so the adapter must exist before any
        // SUCCESS result arrives.
        setupRecyclerView()
        refresh()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener { refresh() }
        startPolling()
    }

    private fun observeData() {
        // Bound to viewLifecycleOwner, so the observer is removed along with the view; null
        // results are ignored.
        viewModel.matches.observe(
            viewLifecycleOwner
        ) { r ->
            r?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                        // Null data is treated as an empty list, which shows noDataLayout.
                        updateList(it.data ?: ArrayList())
                    }
                    Status.ERROR -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                        AppUtils.showErrorSnackbar(requireView().findViewById<RecyclerView>(R.id.rvLiveScore), it.error)
                    }
                    Status.LOADING -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
                    }
                }
            }
        }
    }

    private fun stopPolling() {
        refreshRunnable?.let {
            handler?.removeCallbacks(it)
        }
    }

    private fun setupRecyclerView() {
        adapter = LiveScoreAdapter(matchDetails)
        requireView().findViewById<RecyclerView>(R.id.rvLiveScore).adapter = adapter
    }

    // Reloads the live scores every 5 seconds
    private fun startPolling() {
        // The no-argument Handler uses the calling thread's looper, which here is the main thread,
        // so the polls run there.
        handler = Handler()
        refreshRunnable = object : Runnable {
            override fun run() {
                // Polling calls emitLiveScores, while refresh() calls fetchLiveScores.
                viewModel.emitLiveScores()
                // Re-posting from inside run gives a fixed 5000 ms gap after each call, not after
                // each result.
                handler?.postDelayed(this, 5000L)
            }
        }
        // The first poll waits 5 seconds, because refresh() has already fetched once.
        handler?.postDelayed(refreshRunnable as Runnable, 5000L)
    }

    private fun updateList(list: ArrayList<MatchDetailData>) {
        matchDetails.clear()
        matchDetails.addAll(list)

        // On the first fill, every tournament entry is added, including duplicates and null ids.
        // For example, details holding 3 and 0 tournaments add 3 items.
        if (liveScoreItems.isEmpty()) {
            for (i in 0 until matchDetails.size) {
                for (j in 0 until (matchDetails[i].tournaments?.size ?: 0)) {
                    val matchId = matchDetails[i].tournaments?.get(j)?._id
                    val serving = matchDetails[i].tournaments?.get(j)?.serving
                    liveScoreItems.add(
                        LiveScoreItem(
                            matchId = matchId,
                            serving = serving
                        )
                    )
                }
            }
        } else {
            // Only add matches that are not tracked yet
            for (i in 0 until matchDetails.size) {
                for (j in 0 until (matchDetails[i].tournaments?.size ?: 0)) {
                    val matchId = matchDetails[i].tournaments?.get(j)?._id
                    // This is a linear search, so each update costs roughly (matches × tracked
                    // items). A null matchId matches an existing null-id item, so it is not added
                    // again.
                    val itemIndex = liveScoreItems.indexOfFirst {
                        it.matchId == matchId
                    }
                    if (itemIndex == -1) {
                        val serving = matchDetails[i].tournaments?.get(j)?.serving
                        liveScoreItems.add(LiveScoreItem(matchId = matchId, serving = serving))
                    }
                }
            }
        }

        adapter.notifyDataSetChanged()
        // Tests the incoming list, which has the same contents as matchDetails at this point.
        if (list.isEmpty()) {
            AppUtils.showView(requireView().findViewById<ConstraintLayout>(R.id.noDataLayout))
        } else {
            AppUtils.hideView(requireView().findViewById<ConstraintLayout>(R.id.noDataLayout))
        }
    }

    private fun refresh() {
        // If the check fails, no fetch is made and only the refresh spinner is stopped.
        if (AppUtils.isNetworkActiveWithMessage(activity as Activity)) {
            viewModel.fetchLiveScores()
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        }
    }

}
