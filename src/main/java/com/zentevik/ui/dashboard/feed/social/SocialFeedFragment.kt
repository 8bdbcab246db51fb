/*
 * Shows the dashboard's social feed as a list fed by the view model shared with DashboardActivity,
 * with pull-to-refresh, paging on scroll, search, likes and a round trip to a comments screen.
 * Results from the view model's live data change the one feedItems list that the adapter also
 * holds, and the adapter is then told to redraw. searchActive decides whether scrolling loads more
 * pages and whether the adapter uses grid mode. feedOffset and advtShown carry the ad and
 * placeholder insertion point from one page to the next. setupRecyclerView runs before
 * observeViewModel so the lateinit adapter exists when the first result arrives.
 */
package com.zentevik.ui.dashboard.feed.social

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.Status.ERROR
import com.zentevik.network.model.Status.LOADING
import com.zentevik.network.model.Status.SUCCESS
import com.zentevik.network.model.feed.SocialFeedItem
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.comments.CommentsDetailActivity
import com.zentevik.ui.dashboard.feed.DashboardViewModel
import com.zentevik.ui.loginsignup.landing.LandingActivity
import com.zentevik.utils.AppUtils
import com.zentevik.utils.LanguagePrefs
import kotlinx.android.synthetic.main.fragment_social.*

class SocialFeedFragment : Fragment(), SocialFeedAdapter.SocialCallback {

    private lateinit var viewModel: DashboardViewModel
    private lateinit var adapter: SocialFeedAdapter
    // Holds top feed entries, social feed items, one ad entry and plain Any() placeholders
    // together; the same instance is given to each adapter, so changes show once the adapter is
    // notified.
    private val feedItems = arrayListOf<Any?>()

    private var searchActive = false
    // Index of the last inserted ad or placeholder; it is kept across pages and reset to 0 only on
    // pull-to-refresh.
    private var feedOffset = 0
    private var refreshFlag = false
    // Limits the first ad entry to a single insertion until the next pull-to-refresh.
    private var advtShown = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_social, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the host activity, so the fragment must be hosted by DashboardActivity or this
        // cast throws.
        viewModel = ViewModelProviders.of(activity as DashboardActivity).get(DashboardViewModel::class.java)
        swipeRefresh.setColorSchemeResources(R.color.appBackgroundGreen)

        setupRecyclerView()
        observeViewModel()
        fetchFeed()

        // Paging state is reset before fetching so insertions start again from the top and the ad
        // may be shown again.
        swipeRefresh.setOnRefreshListener {
            feedOffset = 0
            refreshFlag = false
            advtShown = false
            swipeRefresh.isRefreshing = true
            fetchFeed()
            // Sends the "viewUpdate" action through LocalBroadcastManager, which reaches only
            // receivers inside this app.
            broadcastViewUpdate()
        }
    }

    // Does nothing on an empty list; rvRecycler may be null once the view is gone.
    fun scrollToTop() {
        if (feedItems.isNotEmpty()) {
            val manager = rvRecycler?.layoutManager
            manager?.scrollToPosition(0)
        }
    }

    fun search(query: String) {
        // Set before the request so the scroll listener stops paging while the results are
        // pending.
        searchActive = true
        viewModel.searchSocialFeed("SOCIAL", query, LanguagePrefs.getLanguage())
    }

    private fun fetchFeed() {
        searchActive = false
        // loadFeed gets true here and false from the scroll listener, which asks for the next
        // page.
        viewModel.loadFeed(true)
    }

    private fun broadcastViewUpdate() {
        val intent = Intent("viewUpdate")
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
    }

    private fun observeViewModel() {
        viewModel.getFeedPagingLiveData().observe(viewLifecycleOwner, Observer {
            it?.let {
                when (it.status) {
                    LOADING -> swipeRefresh.isRefreshing = true
                    ERROR -> {
                        swipeRefresh.isRefreshing = false
                        rvRecycler?.let { v ->
                            AppUtils.showErrorSnackbar(v, it.error)
                        }
                    }
                    SUCCESS -> {
                        swipeRefresh.isRefreshing = false

                        // A response without data counts as the first page, so the list is
                        // cleared.
                        val isFirstPage = it.data?.isFirstPage() ?: true
                        val exploreList = it.data?.result?.socialFeed ?: listOf()
                        val advt = it.data?.result?.Advt
                        val topFeed = it.data?.result?.newsFeedNew

                        if (isFirstPage) {
                            feedItems.clear()
                        }

                        // The top feed is added only when the list is empty, in effect only at the
                        // head of a first page.
                        if (topFeed != null && topFeed.isNotEmpty() && feedItems.isEmpty()) {
                            feedItems.addAll(topFeed)
                        }

                        feedItems.addAll(exploreList)

                        // Insert the first ad, or else a placeholder item, every 4-5 items
                        for (i in 0 until 6) {
                            // x is 4 or 5, because the range excludes 6. With 12 items and
                            // feedOffset 0: x=4 puts a slot at 4 (13 items), x=5 puts one at 9 (14
                            // items), x=5 puts one at 14, the end (15 items), and a further step
                            // to 18 fails. Failed steps still use up the six tries.
                            val x = (4 until 6).random()
                            if (feedOffset + x <= feedItems.size) {
                                feedOffset += x
                                if (!advtShown && advt != null && advt.isNotEmpty()) {
                                    advtShown = true
                                    // Only the first ad entry is used; later slots get a plain
                                    // Any() object.
                                    feedItems.add(feedOffset, advt[0])
                                } else {
                                    feedItems.add(feedOffset, Any())
                                }
                            }
                        }

                        // Grid mode follows the search state at the moment the page arrives.
                        adapter.gridMode = searchActive
                        adapter.notifyDataSetChanged()

                        if (feedItems.size < 1) {
                            noData.visibility = View.VISIBLE
                        } else {
                            noData.visibility = View.GONE
                        }
                    }
                }
            }
        })

        viewModel.getSocialFeedLiveData().observe(viewLifecycleOwner, Observer {
            it?.let {
                when (it.status) {
                    LOADING -> swipeRefresh.isRefreshing = true
                    ERROR -> {
                        swipeRefresh.isRefreshing = false
                        rvRecycler?.let { v ->
                            AppUtils.showErrorSnackbar(v, it.error)
                        }
                    }
                    SUCCESS -> {
                        // Search results replace the whole list, with no top feed, ad or
                        // placeholders.
                        searchActive = true
                        swipeRefresh.isRefreshing = false

                        feedItems.clear()
                        feedItems.addAll(it.data?.data ?: listOf())
                        // Builds a new adapter over the same list so grid mode is taken from
                        // searchActive, which is now true.
                        setupRecyclerView()

                        if (feedItems.size < 1) {
                            AppUtils.showView(noData)
                        } else {
                            AppUtils.hideView(noData)
                        }
                    }
                }
            }
        })

        // Only like failures are reported; a success needs no list change here.
        viewModel.getPostLikeLiveData().observe(viewLifecycleOwner, Observer {
            it?.let {
                when (it.status) {
                    ERROR -> {
                        view?.let { v ->
                            AppUtils.showErrorSnackbar(v, it.error)
                        }
                    }
                    SUCCESS -> {
                        // nothing required to be handled
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun setupRecyclerView() {
        rvRecycler.layoutManager = LinearLayoutManager(activity)
        adapter = SocialFeedAdapter(this, feedItems, this)
        adapter.gridMode = searchActive
        rvRecycler.adapter = adapter
        // Falls back to 0 when the fragment is not attached to an activity.
        adapter.itemWidth = activity?.let { AppUtils.getScreenWidth(it) } ?: 0
        rvRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Not being able to scroll down means the last item is visible. The next page
                // loads only if the view model allows another load, and never into search results.
                if (!searchActive && !rvRecycler.canScrollVertically(1) && viewModel.canLoadFeed()) {
                    // Without a network the refresh spinner is stopped and no page is requested.
                    if (AppUtils.isNetworkActiveWithMessage(activity as Activity)) {
                        viewModel.loadFeed(false)
                    } else {
                        swipeRefresh.isRefreshing = false
                    }
                }
            }
        })
        // Item changes such as an updated like are drawn at once, without a change animation.
        rvRecycler.itemAnimator?.changeDuration = 0
    }

    override fun onLikeClick(item: SocialFeedItem, pos: Int) {
        if (AppUtils.isNetworkActiveWithMessage(requireActivity())) {
            // A missing id is sent as an empty string; the row position goes along with it.
            viewModel.likePost(item._id ?: "", pos)
        }
    }

    override fun onItemClick(item: SocialFeedItem, pos: Int) {
        val intent = Intent(requireContext(), CommentsDetailActivity::class.java)
        intent.putExtra("detail", item)
        intent.putExtra("pos", pos)
        // Request code 101 is matched in onActivityResult, and pos comes back so the same row can
        // be updated.
        startActivityForResult(intent, 101)
    }

    override fun showMessage(message: String) {
        // The message text is not used; FLAG_ACTIVITY_SINGLE_TOP reuses LandingActivity if it is
        // already on top.
        val intent = Intent(requireActivity(), LandingActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            data?.let {
                // A missing position gives -1 and a missing post gives a default SocialFeedItem,
                // and both are passed on to updatePost as they are.
                val pos = it.getIntExtra("pos", -1)
                val postDetail = it.getParcelableExtra<SocialFeedItem>("postDetail") ?: SocialFeedItem()
                adapter.updatePost(pos, postDetail)
            }
        }
    }
}
