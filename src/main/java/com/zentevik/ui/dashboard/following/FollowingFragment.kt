package com.zentevik.ui.dashboard.following

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.resources.ui.dialog.LoadingDialog
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.country.DataItem
import com.zentevik.network.model.player.Player
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.settingsmenu.SettingsFragment
import com.zentevik.ui.dashboard.g.notifications.NotificationSettingsFragment
import com.zentevik.ui.loginsignup.addcountry.AddCountryActivity
import com.zentevik.ui.loginsignup.addplayer.AddPlayerActivity
import com.zentevik.ui.loginsignup.changeLang.LanguageActivity
import com.zentevik.ui.loginsignup.landing.LandingActivity
import com.zentevik.ui.loginsignup.login.LoginViewModel
import com.zentevik.utils.AppUtils
import com.zentevik.utils.LanguagePrefs
import com.zentevik.utils.PrefsManager
import com.google.firebase.iid.FirebaseInstanceId

/**
 * FollowingFragment displays the user's favorite players and countries, along with various settings and account options.
 * It handles user authentication states, displays profile data, and manages notification/language settings.
 *
 * Key features:
 * - Display favorite players and countries in lists
 * - Handle login/logout states
 * - Navigate to settings and configuration screens
 * - Update profile preferences and notifications
 * - Manage user session
 */
class FollowingFragment : androidx.fragment.app.Fragment(), View.OnClickListener,
    PlayerAdapter.OnAddPlayerListener, CountryAdapter.OnAddCountryListener {

    /**
     * This is set from prefs in updateLoginState. It decides whether the login button asks to log
     * out or opens the landing screen.
     */
    private var isLoggedIn = false
    /**
     * This is filled asynchronously by the Firebase instance-ID callback. It stays null if logout
     * is confirmed before that callback arrives.
     */
    private var fcmToken: String? = null
    /**
     * These lists are cleared and refilled on every profile success. The same list objects are
     * handed to the adapters and to the add and landing screens.
     */
    private val favPlayers = ArrayList<Player>()
    private val favCountries = ArrayList<DataItem>()
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var viewModel: ProfileViewModel
    private lateinit var logoutViewModel: LoginViewModel

    /**
     * Creates and returns the fragment's view hierarchy,
     *
     * @return The fragment's view hierarchy
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_following, container, false)
    }

    /**
     * Handles callback from other activities launched for result
     *
     * @param requestCode The integer request code originally supplied
     * @param resultCode The integer result code returned by the child activity
     * @param data An Intent which can return result data to the caller
     */
    @Suppress("OVERRIDE_DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 121 is shared by the add-player and add-country screens, and it reloads only on
        // RESULT_OK. Request 122 (landing) reloads whatever the result code is, and reads the
        // login state again, as the user may have signed in there.
        if (resultCode == RESULT_OK && requestCode == 121) {
            fetchFollowing()
        } else if (requestCode == 122) {
            fetchFollowing()
            updateLoginState()
        }
    }

    /**
     * Initializes views and sets up the UI components.
     * Fetches profile data and updates login state.
     *
     * @param view The fragment's root view
     * @param savedInstanceState Last saved state of the fragment
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initViews assigns the lateinit view models and loading dialog, and
        // fetchFollowing and observeViewModels would throw if run before it.
        initViews()
        fetchFollowing()
        updateLoginState()
        observeViewModels()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called when the add player button is clicked.
     * Opens the AddPlayerActivity for selecting more players.
     */
    override fun onAddPlayerClicked() {
        val intent = Intent(requireActivity(), AddPlayerActivity::class.java)
        // Every current favourite is marked checked before being sent. These are the same objects
        // the player list displays, so the flag stays set on them.
        favPlayers.forEach {
            it.isChecked = true
        }
        intent.putExtra("isUpdateProfile", true)
        intent.putParcelableArrayListExtra("selectedPlayers", favPlayers)
        // This shares request code 121 with the country screen, so onActivityResult cannot tell
        // the two apart. Both lead to a profile reload.
        startActivityForResult(intent, 121)
    }

    /**
     * Called when the add country button is clicked.
     * Opens the AddCountryActivity for selecting more countries.
     */
    override fun onAddCountryClicked() {
        val intent = Intent(requireActivity(), AddCountryActivity::class.java)
        // Every current favourite is marked selected before being sent. These are the same objects
        // the country list displays, so the flag stays set on them.
        favCountries.forEach {
            it.isSelected = true
        }
        intent.putExtra("isUpdateProfile", true)
        intent.putExtra("showDone", true)
        intent.putParcelableArrayListExtra("selectedCountries", favCountries)
        startActivityForResult(intent, 121)
    }

    /**
     * Handles click events for various UI elements:
     * - Sign in/logout button
     * - Player search
     * - Settings button
     * - Language settings
     * - Notification settings
     *
     * @param view The clicked view
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvLogin -> {
                // Logged-in users get a confirmation dialog. Guests go to the landing screen,
                // taking their current favourites with them.
                if (isLoggedIn) {
                    val alertDialog = AlertDialog.Builder(requireActivity())
                    alertDialog.setTitle(getString(R.string.following_label_alert))
                    alertDialog.setMessage(getString(R.string.following_label_are_you_sure_logout))
                    alertDialog.setCancelable(true)
                    // On confirm, the device is unregistered with the FCM token, or with an empty
                    // string if the token has not arrived yet.
                    alertDialog.setPositiveButton(getString(R.string.dialog_yes)) { _, _ ->
                        logoutViewModel.unregisterDevice(fcmToken ?: "")
                    }
                    alertDialog.setNegativeButton(getString(R.string.dialog_no), CancelClickListener.instance)
                    val alert = alertDialog.create()
                    alert.show()
                } else {
                    val intent = Intent(activity, LandingActivity::class.java)
                    intent.putExtra("countries", favCountries)
                    intent.putExtra("players", favPlayers)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivityForResult(intent, 122)
                }

            }

            R.id.tvSearch -> startActivity(
                Intent(requireContext(), AddPlayerActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("isFromRanking", true)
            )

            R.id.tvSettings -> {
                // The tag lookup stops repeated taps from stacking a second settings fragment. If
                // fragmentManager is null, nothing opens.
                if (fragmentManager?.findFragmentByTag("SETTINGS_FRAGMENT") == null) {
                    fragmentManager?.let {
                        AppUtils.openFragmentWithAnimation(
                            it,
                            SettingsFragment(),
                            android.R.id.content,
                            "SETTINGS_FRAGMENT",
                            true
                        )
                    }
                }
            }

            R.id.rvLanguage -> {
                startActivity(
                    Intent(requireContext(), LanguageActivity::class.java).putExtra(
                        "isUpdateProfile",
                        true
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }

            R.id.rvNotification -> {
                // The tag lookup stops repeated taps from stacking a second notification settings
                // fragment. If fragmentManager is null, nothing opens.
                if (fragmentManager?.findFragmentByTag("NOTIFICATION_FRAGMENT") == null) {
                    fragmentManager?.let {
                        AppUtils.openFragmentWithAnimation(
                            it,
                            NotificationSettingsFragment(),
                            android.R.id.content,
                            "NOTIFICATION_FRAGMENT",
                            true
                        )
                    }
                }

            }
        }
    }

    /**
     * Fetches the user's following list from the ViewModel.
     * Loads profile data including favorite players and countries.
     */
    private fun fetchFollowing() {
        viewModel.loadProfile()
    }

    /**
     * Observes LiveData from ViewModels for data changes.
     * Handles state updates for success, loading, and error cases.
     * - Logout responses
     * - Profile data responses
     */
    private fun observeViewModels() {
        // Both observers are tied to viewLifecycleOwner, so they detach when the view is
        // destroyed. The view models are activity-scoped, so when the view is recreated the last
        // value is delivered again.
        logoutViewModel.getDeviceLogoutLiveData().observe(viewLifecycleOwner) {
            it?.let { resource ->
                when (resource.status) {
                    Status.LOADING -> {
                        loadingDialog.setLoading(true)
                    }

                    Status.ERROR -> {
                        loadingDialog.setLoading(false)
                        AppUtils.showErrorToast(requireActivity(), resource.error)
                    }

                    Status.SUCCESS -> {
                        loadingDialog.setLoading(false)
                        // After a successful logout, AppUtils.handleGuestSession takes over the
                        // session switch.
                        AppUtils.handleGuestSession(requireActivity())
                    }

                    else -> {
                    }
                }
            }
        }
        viewModel.profileLiveData.observe(viewLifecycleOwner) {
            it?.let { resource ->
                when (resource.status) {
                    Status.LOADING -> {
                        loadingDialog.setLoading(true)
                    }

                    Status.ERROR -> {
                        loadingDialog.setLoading(false)
                        // Unlike the logout branch, this skips the toast when the fragment is
                        // detached instead of throwing from requireActivity.
                        activity?.let { hostActivity -> AppUtils.showErrorToast(hostActivity, resource.error) }
                    }

                    Status.SUCCESS -> {
                        loadingDialog.setLoading(false)
                        // Clearing before adding makes a repeat load replace the lists rather than
                        // append to them. A null list in the response leaves the list empty.
                        favPlayers.clear()
                        resource.data?.favPlayers?.let { players -> favPlayers.addAll(players) }
                        favCountries.clear()
                        resource.data?.favCountries?.let { countries -> favCountries.addAll(countries) }
                        // New adapters are built on each success rather than notifying the
                        // existing ones.
                        setupPlayers(favPlayers)
                        setupCountries(favCountries)
                        // The stored user data is updated, not replaced, so saved fields other
                        // than the notification flags keep their values. If nothing is stored yet,
                        // a fresh ProfileData is used.
                        val profileData =
                            PrefsManager.prefs.holder().getObject("user_data", ProfileData::class.java)
                                ?: ProfileData()
                        // Null flags in the response overwrite the stored values with null.
                        profileData.drawsNotifications = resource.data?.drawsNotifications
                        profileData.newsPostNotifications = resource.data?.newsPostNotifications
                        profileData.socialPostNotifications = resource.data?.socialPostNotifications
                        profileData.contestPriseScoreNotifications = resource.data?.contestPriseScoreNotifications
                        profileData.rankingNotifications = resource.data?.rankingNotifications
                        profileData.contestAlertNotifications = resource.data?.contestAlertNotifications
                        profileData.countryFollowingNotifications = resource.data?.countryFollowingNotifications
                        profileData.playersFollowingNotifications = resource.data?.playersFollowingNotifications
                        profileData.commentsNotifications = resource.data?.commentsNotifications
                        PrefsManager.prefs.holder().putObject("user_data", profileData)
                    }

                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Sets up the countries RecyclerView with the provided list.
     * Configures the adapter with an "add country" button as the first item.
     *
     * @param list List of favorite countries to display
     */
    private fun setupCountries(list: ArrayList<DataItem>) {
        // This runs only from the view-lifecycle observer, so requireView has a view here. The ?.
        // skips setup if the RecyclerView is absent.
        requireView().findViewById<RecyclerView>(R.id.rvCountries)?.adapter = CountryAdapter(list, this)
    }

    /**
     * Sets up the players RecyclerView with the provided list.
     * Configures the adapter with an "add player" button as the first item.
     *
     * @param list List of favorite players to display
     */
    private fun setupPlayers(list: ArrayList<Player>) {
        requireView().findViewById<RecyclerView>(R.id.rvPlayers)?.adapter = PlayerAdapter(list, this)
    }

    /**
     * Stores whether the user is logged in (not a guest)
     * and shows the current language.
     */
    private fun updateLoginState() {
        // A missing preference counts as "not a guest", so isLoggedIn defaults to true.
        isLoggedIn = !PrefsManager.prefs.holder().getBoolean("is_guest_login", false)
        requireView().findViewById<TextView>(R.id.tvLanguage)?.text = LanguagePrefs.getLanguage()
    }

    /**
     * Initializes views and fetches FCM token and sets up ViewModels.
     * - Configures click listeners for all interactive elements
     */
    private fun initViews() {
        // The token arrives asynchronously. Because the listener is bound to the activity, it is
        // removed when the activity stops.
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(requireActivity()) { instanceIdResult ->
                fcmToken = instanceIdResult.token
            }

        // The host must be a DashboardActivity, otherwise these casts throw. The view models are
        // activity-scoped, so they and their LiveData outlive this fragment's view.
        loadingDialog = LoadingDialog(activity as DashboardActivity)
        viewModel = ViewModelProviders.of(activity as DashboardActivity).get(ProfileViewModel::class.java)
        logoutViewModel = ViewModelProviders.of(activity as DashboardActivity).get(LoginViewModel::class.java)

        // Set click listeners
        requireView().findViewById<TextView>(R.id.tvLogin).setOnClickListener(this)
        // tvLogin is looked up without ?. and must be present. The remaining views are optional.
        requireView().findViewById<TextView>(R.id.tvSearch)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSettings)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rvLanguage)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rvNotification)?.setOnClickListener(this)
    }
}
