/*
 * Shows either contest rules or a paged list of prizes, chosen by whether the fragment arguments
 * contain an isRules key. onViewCreated sets up the list, the view model, the listeners and the
 * observers in that order, and view model setup also starts the first request. Rules arrive as
 * HTML and load into a WebView. Prizes arrive in pages of 20 and are appended to the prizes list
 * that the adapter shares. offset and hasMore carry paging state between the scroll listener, the
 * refresh listener and updatePrizes.
 */
package com.zentevik.ui.dashboard.contests.prizes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.resources.ui.dialog.LoadingDialog
import com.zentevik.R
import com.zentevik.network.model.Resource
import com.zentevik.network.model.Status
import com.zentevik.network.model.contests.ContestItem
import com.zentevik.network.model.contests.ResponseContest
import com.zentevik.ui.dashboard.contests.ContestViewModel
import com.zentevik.utils.AppUtils

class PrizesFragment : Fragment() {

    private lateinit var viewModel: ContestViewModel
    private lateinit var loader: LoadingDialog

    private lateinit var adapter: PrizesAdapter
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * This is the same list instance handed to PrizesAdapter, so updatePrizes changes it in place
     * and the adapter sees the change after notifyDataSetChanged.
     */
    private val prizes = arrayListOf<ContestItem>()

    /**
     * Start index of the next prizes request: it advances by 20 after every successful page and is
     * reset to 0 by pull-to-refresh.
     */
    private var offset = 0
    /**
     * True only after a full page of 20 arrived. The scroll listener clears it before requesting
     * the next page, so further scrolling cannot fire a second request while one is pending.
     */
    private var hasMore = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_prizes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs first so the lateinit layoutManager and adapter exist before any fetch result
        // reaches updatePrizes.
        setupRecyclerView()
        setupViewModel()
        setupListeners()
        observeViewModel()
    }

    /* ---------------- API ---------------- */

    private fun fetchRulesOrPrizes(isRules: Boolean) {

        // With no active network nothing is requested, and offset and hasMore keep their values.
        if (AppUtils.isNetworkActiveWithMessage(requireActivity())) {

            if (isRules) {
                viewModel.fetchRules()
            } else {
                // The page size of 20 matches the step in updatePrizes and the full-page check
                // that sets hasMore.
                viewModel.fetchPrizes(offset, 20)
            }
        }
    }

    private fun setupViewModel() {

        viewModel = ViewModelProvider(this)[ContestViewModel::class.java]
        loader = LoadingDialog(requireContext())

        // Only the key's presence counts, so a stored false value still selects rules mode.
        val isRules = arguments?.containsKey("isRules") == true

        // Rules mode hides the refreshable prize list and shows the WebView; prize mode does the
        // reverse before its first page request.
        if (isRules) {

            requireView().findViewById<TextView>(R.id.tv_main_title)
                ?.text = getString(R.string.rules_)

            requireView().findViewById<SwipeRefreshLayout>(R.id.sr_layout)
                ?.apply(AppUtils::hideView)

            requireView().findViewById<WebView>(R.id.tvText)
                ?.apply(AppUtils::showView)

            fetchRulesOrPrizes(true)

        } else {

            requireView().findViewById<WebView>(R.id.tvText)
                .apply(AppUtils::hideView)

            requireView().findViewById<SwipeRefreshLayout>(R.id.sr_layout)
                ?.apply(AppUtils::showView)

            fetchRulesOrPrizes(false)
        }
    }

    private fun setupListeners() {

        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener {
                fragmentManager?.popBackStack()
            }

        requireView().findViewById<SwipeRefreshLayout>(R.id.sr_layout)
            ?.setOnRefreshListener {
                // Resetting offset makes updatePrizes clear the list and recompute the empty-data
                // label for a fresh first page. This listener always requests prizes.
                offset = 0
                fetchRulesOrPrizes(false)
            }
    }

    private fun observeViewModel() {

        // Both observers use the view lifecycle, so callbacks stop when the view is destroyed and
        // the requireView calls inside them have a view.
        viewModel.contestItem.observe(viewLifecycleOwner) {
            handleRules(it)
        }

        viewModel.prizes.observe(viewLifecycleOwner) {
            handlePrizes(it)
        }
    }

    /* ---------------- STATE HANDLER ---------------- */

    private fun handleRules(res: Resource<ContestItem>?) {

        if (res == null) return

        when (res.status) {

            Status.SUCCESS -> {

                loader.showLoading(false)

                requireView()
                    .findViewById<WebView>(R.id.tvText)
                    .apply {

                        settings.javaScriptEnabled = true

                        // Null content loads an empty page instead of leaving earlier HTML on
                        // screen.
                        loadDataWithBaseURL(
                            null,
                            res.data?.onLanguageChangeData?.content ?: "",
                            "text/html",
                            "utf-8",
                            null
                        )
                    }
            }

            Status.LOADING -> {
                loader.showLoading(true)
            }

            Status.ERROR -> {
                loader.showLoading(false)
                AppUtils.showErrorToast(requireActivity(), res.error)
            }
        }
    }

    private fun handlePrizes(res: Resource<ResponseContest>?) {

        if (res == null) return

        when (res.status) {

            Status.SUCCESS -> {

                requireView().findViewById<SwipeRefreshLayout>(R.id.sr_layout)
                    ?.isRefreshing = false

                // A missing data or prizes field passes null, which still advances offset by 20
                // and clears hasMore.
                updatePrizes(res.data?.prizes)
            }

            Status.LOADING -> {

                requireView().findViewById<SwipeRefreshLayout>(R.id.sr_layout)
                    ?.isRefreshing = true
            }

            Status.ERROR -> {

                requireView().findViewById<SwipeRefreshLayout>(R.id.sr_layout)
                    ?.isRefreshing = false

                AppUtils.showErrorToast(requireActivity(), res.error)
            }
        }
    }

    /* ---------------- PAGINATION ---------------- */

    private fun setupScrollListener() {

        requireView().findViewById<RecyclerView>(R.id.rvPrizes)
            ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // Without this check every scroll past the end would request again after the
                    // last short page.
                    if (!hasMore) return

                    val lastVisible = layoutManager.findLastCompletelyVisibleItemPosition()

                    // Fires when the final row is fully visible; for example, with 40 prizes
                    // loaded, position 39 must be completely on screen.
                    if (lastVisible == prizes.size - 1 &&
                        context != null &&
                        AppUtils.isNetworkActiveWithMessage(context!!)
                    ) {
                        // Cleared before fetching so repeated onScrolled calls during the request
                        // do nothing; updatePrizes sets it again from the next page's size.
                        hasMore = false
                        fetchRulesOrPrizes(false)
                    }
                }
            })
    }

    /* ---------------- UI ---------------- */

    private fun setupRecyclerView() {

        layoutManager = LinearLayoutManager(requireContext())
        adapter = PrizesAdapter(prizes)

        requireView().findViewById<RecyclerView>(R.id.rvPrizes)?.layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvPrizes).adapter = adapter

        setupScrollListener()
    }

    private fun updatePrizes(list: List<ContestItem>?) {

        // Only a first page replaces the list, and the empty label shows only for an empty list
        // from the server, not for a null one.
        if (offset == 0) {

            prizes.clear()

            requireView().findViewById<TextView>(R.id.tv_no_data)?.visibility =
                if (list != null && list.isEmpty()) View.VISIBLE else View.GONE
        }

        list?.let { prizes.addAll(it) }

        offset += 20
        // For example, a page of 20 keeps paging with offset moving from 20 to 40, while a page of
        // 7 stops scroll loading until a refresh resets offset.
        hasMore = list?.size == 20

        // Whole-list notification, because a first page can shrink the list as well as extend it.
        adapter.notifyDataSetChanged()
    }
}
