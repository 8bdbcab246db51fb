/*
 * Lists draws filtered by a year spinner and a remaining/completed status spinner. onViewCreated
 * wires the views and then requests the available years. When the years arrive, both spinners are
 * filled and the current year is preselected. Any spinner selection calls loadDraws, which sends
 * no request until a year is set. Draws results replace or extend the shared draws list according
 * to isFirstPage, and tapping a row opens DrawsFixtureActivity with that row's tournament names.
 */
package com.zentevik.ui.dashboard.ranking.draws

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.draws.DrawsItem
import com.zentevik.network.model.drawsFixture.TournamentName
import com.zentevik.utils.AppUtils
import kotlinx.android.synthetic.main.fragment_draws.*
import java.util.ArrayList
import java.util.Calendar

class DrawsFragment : Fragment(), DrawsAdapter.OnDrawsClickListener {

    /**
     * The adapter holds this same instance, so the observer changes it in place rather than
     * replacing it.
     */
    private val draws = ArrayList<DrawsItem>()
    private lateinit var adapter: DrawsAdapter
    private lateinit var viewModel: DrawsViewModel
    private var yearNames: ArrayList<String>? = null
    private var statusNames: ArrayList<String>? = null
    /**
     * This is the status spinner position, 0 for remaining and 1 for completed, and it is sent to
     * loadDraws as is, with null treated as 0.
     */
    private var selectedRemaining: Int? = null
    private var selectedYear: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_draws, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initViewModel must run first because it creates the name lists that addStatusNames
        // fills, and setupRecycler must come before observeViewModel because the observers touch
        // the lateinit adapter.
        initViewModel()
        setupSpinners()
        addStatusNames()
        setupRecycler()
        observeViewModel()
        loadInitialData()
    }

    private fun initViewModel() {
        yearNames = ArrayList()
        statusNames = ArrayList()
        viewModel = ViewModelProviders.of(this)[DrawsViewModel::class.java]
        // The pull indicator is hidden right away, and the LOADING state from the view model turns
        // it back on.
        swipeRefresh?.setOnRefreshListener {
            swipeRefresh.isRefreshing = false
            loadDraws()
        }
    }

    private fun setupSpinners() {
        // The visible labels open the dropdown of their spinner by forwarding the click.
        select_year.setOnClickListener {
            spYear.performClick()
        }
        select_status.setOnClickListener {
            spRemaining.performClick()
        }

        spYear?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                tvYear.text = yearNames?.get(position)
                selectedYear = yearNames?.get(position)
                loadDraws()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        spRemaining?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                tvDraw.text = statusNames?.get(position)
                // Positions follow the order in addStatusNames, so 0 means remaining and 1 means
                // completed.
                selectedRemaining = position
                loadDraws()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    private fun addStatusNames() {
        statusNames?.add(getString(R.string.remaining))
        statusNames?.add(getString(R.string.completed))
    }

    private fun setupRecycler() {
        adapter = DrawsAdapter(draws, this)
        rvDraws.adapter = adapter
    }

    private fun observeViewModel() {
        viewModel.drawsLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it.status) {
                    Status.LOADING -> swipeRefresh.isRefreshing = true
                    Status.SUCCESS -> {
                        swipeRefresh.isRefreshing = false
                        // A missing flag counts as a first page, so a SUCCESS without data clears
                        // the list and shows noData.
                        val isFirstPageFlag = it.data?.isFirstPage ?: true
                        val drawsList = it.data?.result ?: emptyList()
                        if (isFirstPageFlag) {
                            draws.clear()
                            draws.addAll(drawsList)
                            adapter.notifyDataSetChanged()
                        } else {
                            draws.addAll(drawsList)
                            adapter.notifyDataSetChanged()
                        }
                        // The check runs on the merged list, so a later empty page leaves earlier
                        // rows visible.
                        if (draws.size < 1) {
                            noData.visibility = View.VISIBLE
                        } else {
                            noData.visibility = View.GONE
                        }
                    }
                    Status.ERROR -> {
                        swipeRefresh.isRefreshing = false
                        AppUtils.showErrorToast(requireActivity(), it.error)
                    }
                }
            }
        })

        viewModel.drawYearsLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it.status) {
                    Status.LOADING -> swipeRefresh.isRefreshing = true
                    Status.ERROR -> {
                        swipeRefresh.isRefreshing = false
                        AppUtils.showErrorToast(requireActivity(), it.error)
                    }
                    Status.SUCCESS -> {
                        swipeRefresh.isRefreshing = false
                        val yearList = it.data
                        // The new years replace the old ones instead of being appended, and
                        // populateSpinners then rebuilds both adapters.
                        yearNames?.clear()
                        if (yearList != null) yearNames?.addAll(yearList)
                        populateSpinners()
                    }
                }
            }
        })
    }

    private fun loadInitialData() {
        // Years are requested only when the network check returns true.
        if (AppUtils.isNetworkActiveWithMessage(requireActivity())) {
            viewModel.loadDrawYears()
        }
    }

    private fun loadDraws() {
        val cal = Calendar.getInstance()
        val tz = cal.timeZone

        // rawOffset is the default time zone's standard offset in milliseconds and ignores
        // daylight saving, so UTC+5:30 gives 19800000.
        val timeOffset = tz.rawOffset
        if (AppUtils.isNetworkActiveWithMessage(requireActivity())) {
            // Selections made before a year is known send nothing, and the first argument is
            // always true.
            if (!selectedYear.isNullOrEmpty())
                viewModel.loadDraws(true, selectedRemaining ?: 0, selectedYear
                        ?: "", timeOffset)
        }
    }

    private fun populateSpinners() {
        // The status spinner uses the same adapter class as the years, filled with the two status
        // labels.
        SpinnerDrawYearsAdapter(yearNames ?: arrayListOf()).let {
            spYear.adapter = it
        }
        SpinnerDrawYearsAdapter(statusNames ?: arrayListOf()).let {
            spRemaining.adapter = it
        }

        // Preselect the current year when it is in the list
        val cal = Calendar.getInstance()
        val currentYear = cal[Calendar.YEAR]
        // indexOf gives -1 when the current year is missing, and the spinner then keeps its
        // default position. If the current year is the second entry, index 1 is selected. A null
        // yearNames gives null, which passes the check and selects 0.
        val yearInList = yearNames?.indexOf(currentYear.toString())
        if (yearInList != (-1)) {
            spYear?.setSelection(yearInList ?: 0)
        }
    }

    override fun onTournamentsSelected(tournamentNames: ArrayList<TournamentName>?) {
        if (!tournamentNames.isNullOrEmpty()) {
            val intent = Intent(requireContext(), DrawsFixtureActivity::class.java)
            // TournamentName must be Parcelable for this extra, and the list travels under the key
            // "drawsId".
            intent.putParcelableArrayListExtra("drawsId", ArrayList(tournamentNames.map { it.copy() }))
            startActivity(intent)
        } else {
            // A null or empty list shows a toast instead of opening the fixture screen.
            AppUtils.showToast(requireContext(), getString(R.string.draws_not_available))
        }
    }
}
