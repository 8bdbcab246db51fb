/*
 * Lets the user pick countries from a paged, searchable list. A pick can be returned to the
 * caller, passed on to player creation, or saved with others as the profile's countries.
 * CountryListViewModel supplies pages through results and search matches through
 * filteredCountries. Both observers rewrite the shared countries list that the adapter draws,
 * while selectedCountries carries committed picks across refreshes and searches. commitSelection
 * folds the rows' checked flags into selectedCountries and can refetch the first page. The
 * continue button sends the committed ids through AddPlayerViewModel, and a successful save closes
 * the screen with RESULT_OK.
 */
package com.zentevik.ui.loginsignup.addcountry

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zentevik.R
import com.zentevik.network.model.ApiResponse
import com.zentevik.network.model.PagingResult
import com.zentevik.network.model.Resource
import com.zentevik.network.model.Status
import com.zentevik.network.model.country.DataItem
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.network.model.updateProfile.UpdateProfile
import com.zentevik.ui.loginsignup.addplayer.AddPlayerActivity
import com.zentevik.ui.loginsignup.addplayer.AddPlayerViewModel
import com.zentevik.ui.loginsignup.landing.LandingActivity
import com.zentevik.utils.AppUtils
import com.zentevik.utils.LanguagePrefs
import com.zentevik.utils.LocaleManager
import com.zentevik.utils.PrefsManager

class AddCountryActivity : AppCompatActivity(), View.OnClickListener,CountryAdapter.OnCountrySelectedListener {

    private lateinit var adapter: CountryAdapter
    private lateinit var viewModel: CountryListViewModel
    private lateinit var playerViewModel: AddPlayerViewModel
    /**
     * The adapter holds this same list, so every clear or addAll here needs a following
     * notifyDataSetChanged before the rows redraw.
     */
    private val countries: ArrayList<DataItem> = ArrayList()
    /**
     * Holds the committed picks, matched to list rows by id rather than by object. In
     * update-profile mode it is seeded from the "selectedCountries" extra.
     */
    private var selectedCountries: ArrayList<DataItem> = ArrayList()
    /**
     * Set true when a filter result arrives and false in commitSelection. While it is true, scroll
     * paging is suppressed and syncSelectedItems marks rows in place instead of moving them to the
     * front.
     */
    private var searchActive = false
    private var isUpdateProfile = false

    override fun attachBaseContext(newBase: Context) {
        // Resources for this screen are resolved through the context returned by
        // LocaleManager.wrapContext rather than the raw base context.
        super.attachBaseContext(LocaleManager.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_country)
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.appBackgroundGreen)
        viewModel = ViewModelProviders.of(this).get(CountryListViewModel::class.java)
        playerViewModel = ViewModelProviders.of(this).get(AddPlayerViewModel::class.java)
        configureHeader()
        observeViewModels()
        // This must run before setupRecyclerView, because the adapter captures isUpdateProfile
        // when it is constructed.
        readIntentExtras()
        setupRecyclerView()
        fetchCountries()
        // Pull-to-refresh reuses the first-page fetch, which also stops the spinner itself when
        // the network check fails.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .setOnRefreshListener { fetchCountries() }
        setupSearch()
        setupLoginLink()
    }

    /**
     * With no "isFromSignup" extra, a tap opens AddPlayerActivity with the country id. With that
     * extra, the country goes back to the caller as "data" with RESULT_OK and the screen closes.
     * Only whether the extra is present matters, not its value.
     */
    override fun onCountrySelected(item: DataItem) {

        if (intent!=null){
            if (intent!=null && !intent.hasExtra("isFromSignup")) {
                // This local intent shadows the activity's intent for the rest of the block.
                val intent = Intent(this, AddPlayerActivity::class.java)
                startActivity(
                    intent.putExtra("country_id", item?.id ?: "")
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
                // Returning keeps this screen open under AddPlayerActivity. Without it, the code
                // below would also set a result and close the screen.
                return
            }
        }
        // Return the selected country to the caller
        val intent = Intent()
        intent.putExtra("data", item)
        // The result is set before onBackPressed so the caller receives RESULT_OK.
        setResult(RESULT_OK, intent)
        onBackPressed()
    }

    private fun readIntentExtras() {
        // Only the extra's presence is tested, so the continue button appears and the preselected
        // list loads even when the value is false. A missing "selectedCountries" list becomes
        // empty.
        if (intent != null && intent.hasExtra("isUpdateProfile")) {
            isUpdateProfile = intent.getBooleanExtra("isUpdateProfile", false)
            findViewById<TextView>(R.id.continueBtn)?.let { AppUtils.show(it) }
            selectedCountries =
                intent.getParcelableArrayListExtra<DataItem>("selectedCountries") ?: ArrayList()
        }
        // continueBtn is looked up without a safe call, so the layout must contain it, while
        // tvDone is optional.
        findViewById<TextView>(R.id.continueBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDone)?.setOnClickListener(this)
    }

    private fun fetchCountries() {
        // Asks for the first page via loadCountries(true) only when the network check passes.
        // Otherwise no LOADING or SUCCESS will arrive to stop the spinner, so it is stopped here.
        if (AppUtils.isNetworkActiveWithMessage(this)) {
            viewModel.loadCountries(true)
        } else {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        }
    }

    private fun setupSearch() {
        findViewById<SearchView>(R.id.searchView1)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(newText: String?): Boolean {
                    // A null query filters with an empty string. Returning false leaves
                    // SearchView's default submit handling in place.
                    viewModel.filterCountries(newText ?: "")
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Clearing the query commits the current checks and reloads the first page
                    // instead of filtering with an empty string.
                    if (newText.isNullOrEmpty().not()) {
                        viewModel.filterCountries(newText.toString())
                    } else {
                        commitSelection(true)
                    }
                    return false
                }
            })


        findViewById<SearchView>(R.id.searchView1)
            .setOnCloseListener(object : SearchView.OnCloseListener {
                override fun onClose(): Boolean {
                    // Closing the search box ends search mode, commits the checks and reloads the
                    // unfiltered list.
                    searchActive = false
                    commitSelection(true)
                    return false
                }
            })
    }

    private fun setupLoginLink() {
        val nextText = getString(R.string.sign_in)
        val tvLogin = findViewById<TextView>(R.id.textLogin)
        // The trailing lambda opens LandingActivity, and SINGLE_TOP reuses an instance already at
        // the top instead of stacking another.
        AppUtils.setClickableText(
            textView = tvLogin,
            nextText,
            R.color.textGrey97
        ) {
            val  intent = Intent(this, LandingActivity::class.java)
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }

    private fun setupRecyclerView() {
        adapter = CountryAdapter(countries, isUpdateProfile, this)
        findViewById<RecyclerView>(R.id.rvAddCountry).adapter = adapter
        findViewById<RecyclerView>(R.id.rvAddCountry).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The next page is requested via loadCountries(false) only when three things hold:
                // the list cannot scroll further down, the view model reports more pages, and no
                // search result is showing.
                val canLoadMore = viewModel.canLoadMore()

                if (!findViewById<RecyclerView>(R.id.rvAddCountry)
                        .canScrollVertically(1) && canLoadMore && !searchActive
                ) {
                    viewModel.loadCountries(false)
                }
            }
        })
    }

    private fun configureHeader() {
        // If PrefsManager holds a ProfileData under "user_data", the toolbar and title are hidden;
        // otherwise they are shown.
        val user: ProfileData? = PrefsManager.instance.get("user_data", ProfileData::class.java)

        if (user != null) {
            findViewById<Toolbar>(R.id.mytoolbar)?.let { AppUtils.hide(it) }
            findViewById<TextView>(R.id.tvTitle)?.let { AppUtils.hide(it) }
        } else {
            findViewById<Toolbar>(R.id.mytoolbar)?.let { AppUtils.show(it) }
            findViewById<TextView>(R.id.tvTitle)?.let { AppUtils.show(it) }
        }
        // For both the signup title and the Done button, only the presence of the extra matters.
        if (intent != null && intent.hasExtra("isFromSignup")) {
            findViewById<TextView>(R.id.playerTitle)?.text =
                getString(R.string.select_your_country)
        }

        if (intent != null && intent.hasExtra("showDone")) {
            findViewById<TextView>(R.id.tvDone)?.let { AppUtils.show(it) }
        }
    }

    private fun observeViewModels() {
        // A search result replaces the whole list. Each row whose id matches a committed country
        // then copies that country's isSelected flag, so checks survive filtering. After this, the
        // list counts as a search result.
        viewModel.filteredCountries.observe(this, object : Observer<List<DataItem>?> {
            override fun onChanged(dataItems: List<DataItem>?) {
                if (resources != null) {
                    val items = dataItems ?: emptyList()
                    countries.clear()
                    countries.addAll(items)

                    // Sync the selection state from the selected list
                    for (selectedCountry in selectedCountries) {
                        for (item in countries) {
                            if (selectedCountry.id == item.id) item.isSelected =
                                selectedCountry.isSelected
                        }
                    }
                    adapter.notifyDataSetChanged()
                    searchActive = true
                    // Showing and hiding no data view
                    findViewById<TextView>(R.id.noData).visibility =
                        if (countries.size < 1) View.VISIBLE else View.GONE
                }
            }
        })

        viewModel.results.observe(this,
            object : Observer<Resource<PagingResult<List<DataItem>>>?> {
                override fun onChanged(result: Resource<PagingResult<List<DataItem>>>?) {
                    if (result != null) {
                        when (result.status) {
                            Status.SUCCESS -> {
                                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                                    false
                                // A missing data wrapper is treated as a first page, so the list
                                // is reset.
                                val isFirstPage = result.data?.isFirstPage ?: true
                                val items = result.data?.result ?: emptyList()
                                val itemsList = items.toMutableList()
                                // Clears the current list if its a first page results
                                // Since we are clearing it, we are first adding the selection list to countries

                                if (isFirstPage) {
                                    countries.clear()
                                    countries.addAll(selectedCountries)
                                }

                                // Showing and hiding no data view
                                findViewById<TextView>(R.id.noData).visibility =
                                    if (items.isEmpty()) View.VISIBLE else View.GONE


                                // For each committed id, only the first matching row of the page
                                // is removed.
                                for (selectedCountry in selectedCountries) {
                                    val data = itemsList.filter { it.id == selectedCountry.id }
                                    if (data.isNotEmpty()) {
                                        val index = itemsList.indexOf(data[0])
                                        itemsList.removeAt(index)
                                    }
                                }


                                countries.addAll(itemsList)
                                // The adapter's current checks are applied last, after the page
                                // rows are appended.
                                syncSelectedItems()
                                adapter.notifyDataSetChanged()
                            }
                            // LOADING shows the spinner; SUCCESS and ERROR clear it.
                            Status.LOADING -> {
                                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                                    true
                            }
                            Status.ERROR -> {
                                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                                    false
                                AppUtils.showErrorToast(this@AddCountryActivity, result.error)
                            }
                        }
                    }
                }
            })

        // Watches the profile update started by the continue button. On success the screen closes
        // with RESULT_OK and an intent with no extras, so callers only learn that the save
        // succeeded.
        playerViewModel.getUpdateProfileLiveData().observe(this,
            object : Observer<Resource<ApiResponse<ProfileData>>?> {
                override fun onChanged(result: Resource<ApiResponse<ProfileData>>?) {
                    if (result != null) {
                        when (result.status) {
                            Status.LOADING -> {
                                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                                    .isRefreshing = true
                            }
                            Status.ERROR -> {
                                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).let {
                                    it.isRefreshing = false
                                    // Errors appear as a snackbar anchored to the refresh layout,
                                    // unlike the toast used for list errors.
                                    AppUtils.showErrorSnackbar(it, result.error)
                                }
                            }

                            Status.SUCCESS -> {
                                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                                    .isRefreshing = false
                                val intent = Intent()
                                setResult(RESULT_OK, intent)
                                onBackPressed()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Reapplies the adapter's selected countries to countries, matching by id. In search mode a
     * matching row is only marked selected. Otherwise each matching row is removed, and all
     * adapter selections are inserted at index 0 in adapter order. For example, [A, B, C] with
     * selections [C] becomes [C, A, B]. Outside search, selections with no matching row are still
     * inserted.
     */
    private fun syncSelectedItems() {
        val selectedItems = adapter.getSelectedCountries()
        if (selectedItems.size > 0) {
            for (data in selectedItems) {
                for (item in countries) {
                    if (item.id == data.id) {
                        if (searchActive) {
                            // Just update in list
                            item.isSelected = true
                        } else {
                            // We will move it to first
                            countries.remove(item)
                        }
                        // Breaking right after a removal ends the loop before the iterator sees
                        // the change, which would otherwise throw ConcurrentModificationException.
                        // It also limits handling to the first row with that id.
                        break
                    }
                }
            }
            // Here we will move selected items to beginning of the list
            if (!searchActive) {
                countries.addAll(0, selectedItems)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvDone -> {
                // Hide the keyboard before committing the selection
                currentFocus?.let {
                    AppUtils.hideKeyboard(it)
                }
                commitSelection(true)
            }
            R.id.continueBtn -> {
                // Commits without a refetch, then collects the ids. A null id is sent as an empty
                // string.
                commitSelection(false)
                val savedCountries = ArrayList<String>()
                for (item in selectedCountries) {
                    savedCountries.add(item.id ?: "")
                }
                // An empty selection shows a toast and sends no request.
                if (selectedCountries.size > 0) {
                    updateProfileCountries(savedCountries)
                } else {
                    Toast.makeText(
                        this,
                        getString(com.zentevik.R.string.please_select_atleast_one_country),
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
            }
        }
    }

    /**
     * This merges the visible items' isSelected flags into selectedCountries, matching items by
     * id. Countries not in the current list, for example ones
     * filtered out, stay selected.
     */
    private fun commitSelection(closeOnFinish: Boolean) {
        // Leaving search mode here lets scroll paging resume and restores front-of-list reordering
        // in syncSelectedItems.
        searchActive = false
        for (item in countries) {
            if (item.isSelected == true) {
                // The none check keeps ids unique, so a country checked in two different result
                // sets is stored once.
                if (selectedCountries.none { it.id == item.id }) {
                    selectedCountries.add(item)
                }
            } else {
                // Every stored entry with this id is removed, not just the first.
                selectedCountries.removeAll { it.id == item.id }
            }
        }
        if (closeOnFinish) {
            // True reloads the first page so the list is rebuilt around the new picks; false
            // leaves the list untouched.
            fetchCountries()
        }
    }

    private fun updateProfileCountries(selection: ArrayList<String>) {
        // Built from the selected ids, an empty second list and the current language from
        // LanguagePrefs. The outcome arrives through the update-profile observer.
        val updateProfile =
            UpdateProfile(selection, ArrayList(), LanguagePrefs.getLanguage())
        playerViewModel.updateProfile(updateProfile)
    }
}
