/*
 * Lets the user pick players from a paged, searchable list and then either signs in as a guest or
 * updates the profile with the chosen player ids. onCreate reads the intent extras, subscribes to
 * three view-model streams, builds the adapter and asks for the first page. Search and scroll
 * listeners request pages through the view model. The players observer merges each page into the
 * `players` list, which is the same list handed to PlayerAdapter, reorders it with syncSelection
 * and refreshes the adapter. Continue needs at least five selected players, and each request's
 * success observer leaves the screen.
 */
package com.zentevik.ui.loginsignup.addplayer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.ApiResponse
import com.zentevik.network.model.PagingResult
import com.zentevik.network.model.Resource
import com.zentevik.network.model.Status
import com.zentevik.network.model.guestlogin.GuestLoginRequest
import com.zentevik.network.model.guestlogin.ResponseGuestLogin
import com.zentevik.network.model.player.Player
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.network.model.updateProfile.UpdateProfile
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.matches.following.detail.PlayerInfoFragment
import com.zentevik.utils.AppUtils
import com.zentevik.utils.LanguagePrefs
import com.zentevik.utils.LocaleManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import kotlinx.android.synthetic.main.activity_add_player.*

class AddPlayerActivity : AppCompatActivity(), View.OnClickListener,
    PlayerAdapter.OnPlayerDetailClickListener {

    // Obtained through ViewModelProviders.of(this), so it is scoped to this activity and kept
    // across configuration changes.
    private val viewModel: AddPlayerViewModel by lazy {
        ViewModelProviders.of(this).get(AddPlayerViewModel::class.java)
    }

    // Holds an empty string until the Firebase instance-id task succeeds; submitGuestLogin sends
    // whatever value it holds when Continue is tapped.
    private var fcmToken = ""

    // When true the header switches to search mode, the Continue card is hidden and loadPlayers()
    // sends no request, so the list fills only from search input; the flag is also passed to
    // PlayerAdapter.
    private var fromRanking = false

    // Decides whether Continue sends a profile update or a guest login.
    private var updatingProfile = false

    // Null means no search, and blank input is stored as ""; syncSelection treats both the same.
    // Later page loads reuse it so they keep the same filter.
    private var searchQuery: String? = null

    private lateinit var adapter: PlayerAdapter

    // Mutated in place by the observer and syncSelection, followed by notifyDataSetChanged,
    // because the adapter was built over this same instance.
    private var players = ArrayList<Player>()


    // setupRecyclerView runs before loadPlayers, so the lateinit adapter exists before any SUCCESS
    // reaches the observer. LiveData only dispatches to an owner that is started, which happens
    // after onCreate returns.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_player)
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out)
        swipeRefresh.setColorSchemeResources(R.color.appBackgroundGreen)
        initIntentState()
        observeViewModel()
        setupClickListeners()
        setupRecyclerView()
        loadPlayers()
        // Only the pull gesture is switched off; isRefreshing is still toggled as the progress
        // indicator for every request.
        swipeRefresh.isEnabled = false
        setupSearch()
    }

    private fun initIntentState() {
        if (intent != null && intent.hasExtra("isFromRanking")) {
            fromRanking = intent.getBooleanExtra("isFromRanking", false)
            tvT?.text = getString(R.string.search_players)
            tvDone?.visibility = GONE

            ivBack?.let { AppUtils.showView(it) }
            tvTitle?.text = getString(R.string.search_players)

            cvContinue?.visibility = GONE
        }
        if (intent != null && intent.hasExtra("isUpdateProfile")) {
            updatingProfile = intent.getBooleanExtra("isUpdateProfile", false)
        }
        // Passing the activity ties the listener to its lifecycle, so it is removed when the
        // activity stops.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(this, object :
            OnSuccessListener<InstanceIdResult> {
            override fun onSuccess(instanceIdResult: InstanceIdResult?) {
                // Throws if the task reports a null result.
                fcmToken = instanceIdResult!!.token
            }
        })
    }

    private fun observeViewModel() {
        // All three observers share swipeRefresh as their loading indicator: it is shown on
        // LOADING and hidden on ERROR or SUCCESS.
        viewModel.getPlayersLiveData().observe(this, object : Observer<Resource<PagingResult<List<Player>>>> {
            override fun onChanged(resource: Resource<PagingResult<List<Player>>>?) {
                resource?.let {
                    when (it.status) {
                        Status.LOADING -> {
                            swipeRefresh.isRefreshing = true
                        }
                        Status.ERROR -> {
                            swipeRefresh.isRefreshing = false
                            AppUtils.showErrorSnackbar(rvAddPlayer, it.error)
                        }
                        Status.SUCCESS -> {
                            swipeRefresh.isRefreshing = false
                            // Data without a page flag counts as a first page, so a null result
                            // clears the list and shows noData. For example, a first page of 20
                            // replaces the list, and a later page of 20 makes it 40.
                            val isFirstPage = it.data?.isFirstPage ?: true
                            val list = it.data?.result ?: ArrayList()
                            if (isFirstPage) {
                                players.clear()
                            }
                            players.addAll(list)
                            // Runs before the adapter refresh, so the adapter draws the list after
                            // selected players have been moved or marked.
                            syncSelection()
                            adapter.notifyDataSetChanged()
                            if (players.size < 1) noData.visibility = VISIBLE else noData.visibility =
                                GONE
                        }
                    }
                }
            }
        })
        viewModel.getGuestLoginLiveData().observe(this, object : Observer<Resource<ApiResponse<ResponseGuestLogin>>> {
            override fun onChanged(resource: Resource<ApiResponse<ResponseGuestLogin>>?) {
                resource?.let {
                    when (it.status) {
                        Status.LOADING -> {
                            swipeRefresh.isRefreshing = true
                        }
                        Status.ERROR -> {
                            swipeRefresh.isRefreshing = false
                            AppUtils.showErrorSnackbar(swipeRefresh, it.error)
                        }
                        Status.SUCCESS -> {
                            swipeRefresh.isRefreshing = false
                            startActivity(Intent(this@AddPlayerActivity,
                                DashboardActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                            // Closes this activity and the ones below it in the task, so Back from
                            // the dashboard does not return to the signup screens.
                            finishAffinity()
                        }
                    }
                }
            }
        })
        viewModel.getUpdateProfileLiveData().observe(this, object :
            Observer<Resource<ApiResponse<ProfileData>>> {
            override fun onChanged(resource: Resource<ApiResponse<ProfileData>>?) {
                resource?.let {
                    when (it.status) {
                        Status.LOADING -> {
                            swipeRefresh.isRefreshing = true
                        }
                        Status.ERROR -> {
                            swipeRefresh.isRefreshing = false
                            AppUtils.showErrorSnackbar(swipeRefresh, it.error)
                        }
                        Status.SUCCESS -> {
                            swipeRefresh.isRefreshing = false
                            // Reports success with an empty Intent before leaving, so the caller
                            // learns only that the update went through.
                            setResult(RESULT_OK, Intent())
                            onBackPressed()
                        }
                    }
                }
            }
        })
    }

    private fun setupSearch() {
        searchView.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            // Both submit and every text change request a fresh first page. Returning false leaves
            // SearchView's default handling in place.
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (AppUtils.isNetworkActive(this@AddPlayerActivity)) {
                    searchQuery = query
                    if (searchQuery.isNullOrBlank()) searchQuery = ""
                    viewModel.loadPlayers(true, searchQuery)
                } else {
                    swipeRefresh.isRefreshing = false
                }
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (AppUtils.isNetworkActive(this@AddPlayerActivity)) {
                    searchQuery = newText
                    if (searchQuery.isNullOrBlank()) searchQuery = ""
                    viewModel.loadPlayers(true, searchQuery)
                } else {
                    swipeRefresh.isRefreshing = false
                }
                return false
            }
        })
        searchView.setOnCloseListener(object :
            SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                // Resets to an unfiltered first page. Returning true overrides SearchView's own
                // close behaviour of clearing the text and collapsing.
                searchQuery = null
                loadPlayers()
                return true
            }
        })
    }

    private fun setupRecyclerView() {
        adapter = PlayerAdapter(players, fromRanking, this)
        val manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        with(rvAddPlayer) {
            layoutManager = manager
            adapter = this@AddPlayerActivity.adapter
        }
        // Players chosen earlier enter the adapter's selection before the first page arrives, and
        // syncSelection then moves them to the top.
        if (intent != null && intent.hasExtra("selectedPlayers")) {
            adapter.addSelectedPlayers(
                intent.getParcelableArrayListExtra<Player>("selectedPlayers") ?: ArrayList()
            )
        }
        // Loads the next page once the list is scrolled to its end
        rvAddPlayer.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = manager.childCount
                val totalItemCount = manager.itemCount
                val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()
                // Loads more when the last child reaches the end. For example, 8 visible children
                // starting at position 12 with 20 items gives 20 >= 20. The position is -1 while
                // nothing is laid out, and the check blocks a load then.
                if (viewModel.canLoadMore() && visibleItemCount + firstVisibleItemPosition >= totalItemCount) if (firstVisibleItemPosition >= 0) {
                    viewModel.loadPlayers(false, searchQuery)
                }
            }
        })
    }

    // Without a search query the selected players are moved to the top of the list,
    // while searching they are only marked as checked in the results.
    private fun syncSelection() {
        val selectedPlayers = adapter.getSelectedPlayers()
        if (selectedPlayers.size > 0) {
            for (p in selectedPlayers) {
                for (player in players) {
                    if (player.id == p.id) {
                        if (searchQuery.isNullOrEmpty()) {
                            // Every copy goes: the one re-added at the top for an earlier page and
                            // the one in the page just loaded.
                            players.removeAll { it.id == p.id }
                        } else {
                            // Marks the Player object inside the current results, so the adapter
                            // shows it as checked.
                            player.isChecked = true
                        }
                        // The break must follow removeAll, because the for loop's iterator over
                        // players would fail on its next step once the list has changed.
                        break
                    }
                }
            }
            // The selected players are re-added at the top after their copies in the list were
            // removed, so each appears once. An empty query ("" from a blank search) counts the
            // same as no query.
            if (searchQuery.isNullOrEmpty()) players.addAll(0, selectedPlayers)
        }
    }

    // Requests the first page for the current query. Offline or in ranking mode it only stops the
    // spinner.
    private fun loadPlayers() {
        if (AppUtils.isNetworkActive(this) && !fromRanking) {
            viewModel.loadPlayers(true, searchQuery)
        } else {
            swipeRefresh.isRefreshing = false
        }
    }

    private fun setupClickListeners() {
        continueBtn.setOnClickListener(this)
        tvDone.setOnClickListener(this)
        ivBack?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.continueBtn -> {
                val selectedPlayers = adapter.getSelectedPlayers()
                // Fewer than five selections shows a toast and sends nothing.
                if (selectedPlayers.size < 5) {
                    AppUtils.showToast(
                        this, getString(R.string.please_select_atleast_five_players)
                    )
                    return
                }
                // A player with a null id is sent as "".
                val playerIds = ArrayList<String>().apply {
                    selectedPlayers.forEach { player ->
                        add(player.id ?: "")
                    }
                }
                if (updatingProfile) {
                    submitProfileUpdate(playerIds)
                    return
                }
                submitGuestLogin(playerIds)
            }
            R.id.tvDone -> {
                currentFocus?.let {
                    AppUtils.hideKeyboard(it)
                }
                // Clearing the text also reaches onQueryTextChange with an empty query. After
                // that, the query is reset to null and loadPlayers reloads the unfiltered list.
                searchView?.setQuery("", false)
                searchQuery = null
                loadPlayers()
            }
            R.id.ivBack -> onBackPressed()
        }
    }

    // Hides the keyboard and removes focus from the search view before the player detail covers
    // the list.
    override fun onDetailClick(playerId: String) {
        currentFocus?.let {
            AppUtils.hideKeyboard(it)
        }
        searchView.clearFocus()
        showPlayerInfo(playerId)
    }

    private fun showPlayerInfo(playerId: String) {
        val bundle = Bundle()
        bundle.putString("player_id", playerId)
        val fragment = PlayerInfoFragment()
        fragment.arguments = bundle
        supportFragmentManager?.let {
            // The fragment goes into android.R.id.content, so it covers the whole content area of
            // the activity.
            AppUtils.openFragment(it, fragment, android.R.id.content, "PlayerInfoFragment")
        }
    }

    private fun submitGuestLogin(playerIds: ArrayList<String>) {
        val preferredCountries = ArrayList<String>()
        // At most one preferred country is sent: the one from the intent, if present.
        if (intent.hasExtra("country_id")) {
            preferredCountries.add(0, intent.getStringExtra("country_id") ?: "")
        }
        val request = GuestLoginRequest(
            preferredCountries,
            playerIds,
            LanguagePrefs.getLanguage(),
            fcmToken
        )
        viewModel.guestLogin(request)
    }

    private fun submitProfileUpdate(playerIds: ArrayList<String>) {
        // A profile update sends an empty favourite-country list together with the selected player
        // ids.
        val request = UpdateProfile(
            favCountries = ArrayList(),
            favPlayers = playerIds,
            languageCode = LanguagePrefs.getLanguage()
        )
        viewModel.updateProfile(request)
    }

    // Also runs after a successful profile update, so that exit uses the same slide-back
    // animation.
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_back_left, R.anim.slide_back_right)
    }

    // Wraps the base context through LocaleManager so resources load in the chosen app language.
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleManager.instance.wrapContext(newBase))
    }


}
