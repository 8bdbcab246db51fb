/*
 * Shows one page of scores, monthly when the "flag" argument is 1 and yearly otherwise, fetched 20
 * at a time through ContestViewModel. onViewCreated sets up the view model and loader, then the
 * list and scroll listener, then the observer, and only after that requests the first page. Every
 * SUCCESS response goes through addScores, which appends rows, moves offset forward and decides
 * hasMore. The scroll listener asks for the next page when the last row is visible and hasMore is
 * set. Each response's user summary is also passed to the parent ScoreMainFragment.
 */
package com.zentevik.ui.dashboard.contests.statusorderlast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ui.dialog.LoadingDialog
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.contests.scores.ScoreMonthlyItem
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.ui.dashboard.contests.ContestViewModel
import com.zentevik.utils.AppUtils
import com.zentevik.utils.PrefsManager
import kotlinx.android.synthetic.main.fragment_scores.*

class ScoresFragment : Fragment() {
    /** the view model  */
    private lateinit var viewModel: ContestViewModel

    // Dialog shown while the request is in the LOADING state.
    private lateinit var loader: LoadingDialog

    private lateinit var adapter: ScoreAdapter
    private var layoutManager: LinearLayoutManager? = null
    // The adapter holds this same list, so it is changed here and then redrawn with
    // notifyDataSetChanged.
    private val scoreItems = ArrayList<ScoreMonthlyItem>()
    // Set only when the last response held a full page of 20; it is cleared once the next page is
    // requested, so each page triggers only one request.
    private var hasMore: Boolean = false
    // Offset of the next request; while it is 0, the next result replaces the list.
    private var offset = 0//starting offset

    // Read once from the arguments and defaults to 1 when the key is absent; with no arguments it
    // is null, which takes the yearly branch.
    private val flag: Int? by lazy {
        arguments?.getInt("flag", 1)
    }

    companion object {
        val FACTORY: ScoresFragmentFactory = ScoresFragmentFactory()
    }

    /**
     * creates the instance of scores fragment bundled with required params
     */
    class ScoresFragmentFactory internal constructor() {
        /**
         * @param idx 1 : Monthly, otherwise : Yearly
         * @return instance of ScoresFragment bundled
         */
        fun newInstance(idx: Int): ScoresFragment {
            val fragment = ScoresFragment()

            val bundle = Bundle()
            // The key must match the one read by flag.
            bundle.putInt("flag", idx)

            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scores, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        setupRecycler()
        observeScores()
        loadScores(true)
    }

    /**
     * requests the next block of scores when the network is available
     */
    private fun loadScores(isProgress: Boolean) {
        // Without a network nothing is requested and the loader stays hidden.
        if (!AppUtils.isNetworkActive(requireActivity())) {
            return
        }
        // If no profile is stored, an empty user id is sent.
        val savedUser = PrefsManager.getInstance().getObject("user_data", ProfileData::class.java)
        when (flag) {
            // The page size of 20 must match the 20 that addScores checks and adds to offset.
            1 -> viewModel.fetchMonthlyScores(offset, 20, savedUser?.id
                    ?: "", isProgress)
            else -> viewModel.fetchYearlyScores(offset, 20, savedUser?.id
                    ?: "", isProgress)
        }
    }

    /**
     * initializes view model
     */
    private fun initViewModel() {
        // Scoped to this fragment, so the monthly and yearly pages each get their own
        // ContestViewModel and their own scores stream.
        viewModel = ViewModelProviders.of(this).get(ContestViewModel::class.java)
        loader = LoadingDialog(requireContext())
    }

    /**
     * view model observer to handle score details
     */
    private fun observeScores() {
        // Using viewLifecycleOwner removes the observer when this page's view is destroyed.
        viewModel.scores.observe(viewLifecycleOwner, Observer { resource ->
            if (resource != null) {
                when (resource.status) {
                    Status.SUCCESS -> {
                        loader.setLoading(false)
                        val data = resource.data

                        when (flag) {
                            // A null response or list is treated as empty, which on the first page
                            // shows the no-data text and clears hasMore.
                            1 -> addScores(data?.scoreMonthly ?: ArrayList())
                            else -> addScores(data?.scoreYearly ?: ArrayList())
                        }

                        // Runs only when the page is hosted in ScoreMainFragment and details are
                        // present; both pages call it, so the later response fills the summary.
                        if (parentFragment is ScoreMainFragment && data?.userDetails != null) {
                            (parentFragment as ScoreMainFragment).bindUserDetails(data?.userDetails)
                        }
                    }
                    Status.ERROR -> {
                        loader.setLoading(false)
                        // On error the loader is hidden and the message shown, while offset and
                        // hasMore are left as they were.
                        AppUtils.showErrorToast(requireActivity(), resource.error)
                    }
                    Status.LOADING -> {
                        loader.setLoading(true)
                    }
                }
            }
        })
    }

    /**
     * sets up scroll listener for more items
     */
    private fun setupScrollListener() {
        rvScore?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (hasMore) {
                    val lastItemPosition = layoutManager?.findLastVisibleItemPosition()
                    // For example, with 20 rows loaded, scrolling row 19 into view triggers the
                    // next page; a null position never matches.
                    if (lastItemPosition == scoreItems.size - 1) {
                        val currentContext = context
                        if (currentContext != null && AppUtils.isNetworkActive(currentContext)) {
                            loadScores(false)
                            // Cleared after the request so that further scroll events do not
                            // repeat it; addScores sets it again from the next response.
                            hasMore = false
                        }
                    }
                }
            }
        })
    }

    /**
     * sets up layout manager, adapter and scroll listener
     */
    private fun setupRecycler() {
        adapter = ScoreAdapter(scoreItems)
        layoutManager = LinearLayoutManager(activity)
        rvScore?.layoutManager = layoutManager
        rvScore.adapter = adapter
        setupScrollListener()
    }

    /**
     * adds score items to the list and updates the paging state
     *
     * @param items List of ScoreMonthlyItem
     */
    private fun addScores(items: List<ScoreMonthlyItem>?) {
        // On the first page the old rows are cleared and the no-data text follows whether the
        // response is empty.
        if (offset == 0) {
            scoreItems.clear()
            if (items?.isEmpty() == true) {
                txtnodata?.visibility = View.VISIBLE
            } else {
                txtnodata?.visibility = View.GONE
            }
        }

        if (items?.isNotEmpty() == true) {
            scoreItems.addAll(items)
        }

        // check whether we need to continue paging
        hasMore = items?.size == 20
        // Offset always grows by 20, so after the first page the next request starts at 20.
        offset += 20//next offset to request for network call
        // The whole list is redrawn because rows may have been cleared as well as added.
        adapter.notifyDataSetChanged()
    }
}
