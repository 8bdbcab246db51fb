/*
 * Shows the dashboard's news list, with swipe-to-refresh, loading of the next page when the list
 * reaches its bottom, and a label for when there is nothing to show. It uses the
 * DashboardViewModel scoped to DashboardActivity. onActivityCreated creates the adapter, then
 * subscribes to two LiveData streams, then asks for the first page. Results from the paging stream
 * add to newsItems, or replace it when they are a first page. Results from the feed stream always
 * replace the whole list. Each change is followed by notifyDataSetChanged.
 */
package com.zentevik.ui.dashboard.news.feed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.resources.ui.dialog.LoadingDialog
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.news.FeedItem
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.feed.DashboardViewModel
import com.zentevik.utils.AppUtils
import com.zentevik.utils.LanguagePrefs

class NewsFragment : Fragment() {
    /**
     * This is the adapter's backing list, and every change to it is followed by
     * adapter.notifyDataSetChanged(). Because it is a fragment field, it outlives the view, and a
     * recreated view gets a new adapter over the same list.
     */
    private val newsItems = ArrayList<FeedItem>()
    private lateinit var adapter: NewsFeedAdapter
    private lateinit var viewModel: DashboardViewModel

    /**
     * A refresh calls loadNews(true), and scrolling to the bottom calls loadNews(false). With no
     * network the load is skipped and the spinner is turned off so it does not keep spinning.
     */
    private fun refreshNews() {
        if (AppUtils.isNetworkActiveWithMessage(activity as Activity)) {
            viewModel.loadNews(true)
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        }
    }

    private fun sendViewUpdateBroadcast() {
        val intent = Intent("viewUpdate")
        // Only receivers registered in this process for the action "viewUpdate" get this
        // broadcast.
        LocalBroadcastManager.getInstance(activity as Context).sendBroadcast(intent)
    }

    // Observed for the view's lifetime: onActivityCreated runs again for each new view, and the
    // observers of an earlier view must not go on adding to the list.
    private fun observeData() {
         viewModel.getNewsPagingLiveData().observe(viewLifecycleOwner, { res ->
             res?.let {
                 when (res.status) {
                     Status.SUCCESS -> {
                         requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                         // When data is missing, the result counts as a first page. For example, a
                         // first page of 10 items leaves 10 in the list, and a following page of
                         // 10 items makes 20.
                         val isFirstPage = res.data?.isFirstPage() ?: true
                         val newItems = res.data?.result?.feed ?: emptyList()
                         if (isFirstPage) newsItems.clear()
                         newsItems.addAll(newItems)
                         adapter.notifyDataSetChanged()
                        // The label is shown only when the list is empty after the update.
                        requireView().findViewById<TextView>(R.id.noData).visibility = if(newsItems.size < 1) View.VISIBLE else View.GONE
                     }
                     Status.ERROR -> {
                         requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                         // On error the current items stay, and only a snackbar reports the
                         // problem.
                         AppUtils.showErrorSnackbar(requireView().findViewById<RecyclerView>(R.id.rvNews), it.error)
                     }
                     Status.LOADING -> {
                         requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
                     }
                 }
             }
         })
        viewModel.getNewsFeedLiveData().observe(
            viewLifecycleOwner) { res ->
            res?.let {
                when (res.status) {
                    Status.SUCCESS -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

                        // Unlike the paging stream, every success here replaces the list, and a
                        // null payload leaves the list empty.
                        newsItems.clear()
                        val newItems = res.data?.data ?: emptyList()
                        newsItems.addAll(newItems)
                        adapter.notifyDataSetChanged()
                        requireView().findViewById<TextView>(R.id.noData).visibility = if(newsItems.size < 1) View.VISIBLE else View.GONE
                    }
                    Status.ERROR -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                        AppUtils.showErrorSnackbar(requireView().findViewById<RecyclerView>(R.id.rvNews), res.error)
                    }
                    Status.LOADING -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
                    }
                }
            }
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val loadingDialog = LoadingDialog(activity as Activity)
        // The ViewModel is scoped to the activity, so it outlives this fragment's view and is
        // shared with anything else using DashboardActivity's provider.
        viewModel = ViewModelProviders.of(activity as DashboardActivity).get(
            DashboardViewModel::class.java
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.appBackgroundGreen)
        // The order matters: the viewModel must exist before the scroll listener can call it, and
        // the adapter must exist before the observers call notifyDataSetChanged on it. The
        // observers are registered before the first load is started.
        setupRecyclerView()
        observeData()
        refreshNews()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(
            SwipeRefreshLayout.OnRefreshListener {
                // The spinner is turned off right away, and it comes back only if a LOADING state
                // arrives from the load started next.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                refreshNews()
                sendViewUpdateBroadcast()
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    private fun setupRecyclerView() {
        adapter = NewsFeedAdapter(newsItems)
        requireView().findViewById<RecyclerView>(R.id.rvNews).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvNews).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Load the next page once the list can't scroll further down
                if (!requireView().findViewById<RecyclerView>(R.id.rvNews).canScrollVertically(1) && viewModel.canLoadNews()) {
                    // onScrolled fires many times while the user sits at the bottom, so
                    // canLoadNews() is the only check against starting repeated loads.
                    if (AppUtils.isNetworkActiveWithMessage(activity as Activity)) {
                        viewModel.loadNews(false)
                    } else requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    fun scrollToTop() {
        // This does nothing when the list is empty or when the fragment has no view.
        if (newsItems.isNotEmpty()) {
            view?.findViewById<RecyclerView>(R.id.rvNews)?.layoutManager?.scrollToPosition(0)
        }
    }
    fun search(query: String) {
        // "NEWS" selects the content type, and the query uses the current language from
        // LanguagePrefs. A page not created yet has nothing to search in (it loads on creation).
        if (::viewModel.isInitialized) viewModel.searchNews("NEWS", query, LanguagePrefs.getLanguage())
    }
}
