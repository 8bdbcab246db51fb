/*
 * Shows a paged ranking list that can be filtered by a ranking type and a category, each picked
 * from a spinner. onActivityCreated wires the views, then asks the view model for the filter
 * criteria. When they arrive, the first type and category become the filters, the first page is
 * requested and the spinners are filled. Page results replace the list on a first page and append
 * to it otherwise. Scrolling to the bottom requests the next page, while pull-to-refresh and
 * spinner picks request a first page again. type and category hold the current filters for every
 * request, and rankings is the list the adapter draws.
 */
package com.zentevik.ui.dashboard.ranking

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.ranking.CategoryItem
import com.zentevik.network.model.ranking.Ranking
import com.zentevik.network.model.ranking.TypeItem
import com.zentevik.ui.dashboard.matches.following.detail.PlayerInfoFragment
import com.zentevik.ui.dashboard.rankingtabs.RankingViewModel
import com.zentevik.utils.AppUtils
import kotlinx.android.synthetic.main.fragment_inner_ranking.*

class InnerRankingFragment : Fragment(), RankingAdapter.OnItemClickListener {

    private lateinit var viewModel: RankingViewModel
    // Assigned in setupViews, which runs before observeViewModel, so the append branch of the page
    // observer always finds it set.
    private lateinit var adapter: RankingAdapter

    // Both filters stay null until the criteria response succeeds; every page request is skipped
    // while type is null or empty.
    private var category: String? = null
    private var type: String? = null
    // The same list instance is handed to each RankingAdapter, so appending to it and notifying is
    // enough to show the new rows.
    private val rankings = arrayListOf<Ranking>()
    // Kept index-aligned with the spinners, whose adapters are built from these same lists, so a
    // spinner position can index them directly.
    private val types = arrayListOf<TypeItem>()
    private val categories = arrayListOf<CategoryItem>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_inner_ranking, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the view model is shared by every callback here.
        viewModel = ViewModelProviders.of(this).get(RankingViewModel::class.java)
        swipeRefresh.setColorSchemeResources(R.color.appBackgroundGreen)
        setupSpinnerClicks()
        loadInitialData()
        setupViews()
        observeViewModel()

        // The spinner is cleared at once; a LOADING status from the new request turns it back on.
        swipeRefresh.setOnRefreshListener {
            swipeRefresh.isRefreshing = false
            fetchRanking()
        }
    }

    private fun loadInitialData() {
        if (AppUtils.isNetworkActiveWithMessage(activity as Activity))
            viewModel.loadRankingCriteria()
    }

    private fun fetchRanking() {
        if (AppUtils.isNetworkActiveWithMessage(activity as Activity)) {
            // No page is requested until a type is known, which happens only after the criteria
            // response arrives.
            if (!type.isNullOrEmpty())
                // true asks for the first page, which the page observer treats as a replacement of
                // the whole list.
                viewModel.loadRankingPage(true, type, category)
        }
    }

    private fun observeViewModel() {

        viewModel.rankingCriteria.observe(viewLifecycleOwner, Observer { response ->
            response?.let { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        // Refilled rather than added to: a rebuilt view makes this request again.
                        categories.clear()
                        types.clear()
                        resource.data?.category?.let { categories.addAll(it.filterNotNull()) }
                        resource.data?.type?.let { types.addAll(it.filterNotNull()) }

                        // The first entry of each list becomes the default filter; for types [A,
                        // B], type becomes A's type value.
                        category = resource.data?.category?.get(0)?.category
                        type = resource.data?.type?.get(0)?.type

                        tvRanking.text = resource.data?.type?.get(0)?.translations?.firstOrNull()?.type
                        tvDraw.text = resource.data?.category?.get(0)?.translations?.firstOrNull()?.category
                        // The first page is requested with these defaults before the spinners get
                        // their adapters.
                        fetchRanking()
                        populateSpinners()
                    }
                    else -> {
                    }
                }
            }
        })

        viewModel.rankingPages.observe(viewLifecycleOwner, Observer { response ->
            response?.let { resource ->

                when (resource.status) {
                    Status.SUCCESS -> {
                        swipeRefresh.isRefreshing = false
                        // A response without data counts as a first page, so the list is replaced
                        // rather than appended to.
                        val isFirstPage = resource.data?.isFirstPage ?: true
                        val result: List<Ranking> = resource.data?.result ?: listOf()

                        if (isFirstPage) {
                            rankings.clear()
                            rankings.addAll(result)
                            // A new adapter over the cleared and refilled list drops any state
                            // left from the previous filters.
                            adapter = RankingAdapter(rankings, this)
                            rvRanking.adapter = adapter
                        } else {
                            rankings.addAll(result)
                            adapter.notifyDataSetChanged()
                        }

                        // Checked after both branches, so the empty view also shows when a
                        // replacement page comes back with no rows.
                        if (rankings.size < 1) {
                            noData.visibility = View.VISIBLE
                        } else {
                            noData.visibility = View.GONE
                        }
                    }

                    Status.LOADING -> {
                        swipeRefresh.isRefreshing = true
                    }

                    Status.ERROR -> {
                        swipeRefresh.isRefreshing = false
                        AppUtils.showErrorSnackbar(rvRanking, resource.error)
                    }
                }
            }
        })

    }


    private fun setupViews() {
        adapter = RankingAdapter(rankings, this)
        rvRanking.adapter = adapter

        // Loads the next page once the list can no longer scroll down
        rvRanking.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) is false once the list can no longer scroll down;
                // viewModel.canLoadMore must also agree before another page is asked for.
                if (!rvRanking.canScrollVertically(1) && viewModel.canLoadMore()) {
                    if (AppUtils.isNetworkActiveWithMessage(activity as Activity) && !type.isNullOrEmpty())
                        // false marks a follow-up page, whose rows the observer appends to the
                        // current list.
                        viewModel.loadRankingPage(false, type, category)
                    else
                        swipeRefresh.isRefreshing = false
                }
            }
        })

        spRanking?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The spinner position indexes the types list directly; position 1 selects the
                // second type and refetches from page one.
                type = types[position].type
                tvRanking.text = types[position].translations?.firstOrNull()?.type
                fetchRanking()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        spMatchType?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Same as the type spinner, but for categories; the current type is kept.
                category = categories[position].category
                tvDraw.text = categories[position].translations?.firstOrNull()?.category
                fetchRanking()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun setupSpinnerClicks() {
        // The surrounding rows forward taps to their spinners so the whole row opens the dropdown.
        rl_fir_ranking.setOnClickListener { spRanking.performClick() }
        rl_fir_draws.setOnClickListener { spMatchType.performClick() }
    }

    private fun populateSpinners() {
        val typesSpinnerAdapter = TypeSpinnerAdapter(types)
        spRanking.adapter = typesSpinnerAdapter

        val categoriesSpinnerAdapter = CategorySpinnerAdapter(categories)
        spMatchType.adapter = categoriesSpinnerAdapter
    }


    override fun onItemClick(playerId: String?) {
        // Looks up the tag used below, so a second player screen is not opened while one with that
        // tag is already in the manager.
        val fragment = activity?.supportFragmentManager?.findFragmentByTag("PlayerInfoFragment")
        if (fragment == null) {
            val bundle = Bundle()
            // The id is passed under "player_id" even when null; PlayerInfoFragment reads it from
            // its arguments.
            bundle.putString("player_id", playerId)
            val fragment = PlayerInfoFragment()
            fragment.arguments = bundle
            activity?.supportFragmentManager?.let { fragmentManager ->
                AppUtils.openFragmentWithAnimation(fragmentManager, fragment, android.R.id.content, "PlayerInfoFragment", true)
            }
        }
    }
}
