/*
 * Shows one player's profile: onViewCreated reads the "player_id" argument, asks
 * DashboardViewModel for the player's detail and renders the result, while a banner ad loads on
 * its own. Three LiveData streams (detail, follow, bell) share one pattern: LOADING shows the
 * progress bar, ERROR hides it and shows a snackbar on the toolbar, and SUCCESS hides it and
 * passes the data on. The playerDetail field is the shared state: bindPlayerDetail replaces it,
 * updateFollowState edits its isFav and bell, and the stats, racket and shoe taps read it at click
 * time. Follow and bell taps only ask the ViewModel, so their icons change when its result
 * arrives.
 */
package com.zentevik.ui.dashboard.matches.following.detail

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.resources.ui.dialog.LoadingDialog
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.player.PlayerDetail
import com.zentevik.ui.dashboard.feed.news.detail.DetailActivity
import com.zentevik.ui.dashboard.livescore.DashboardViewModel
import com.zentevik.utils.AppUtils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.makeramen.roundedimageview.RoundedImageView

class PlayerInfoFragment : Fragment(), View.OnClickListener {

    /**
     * Starts as an empty PlayerDetail, so reads before the first successful load see empty fields
     * instead of null; a stats tap at that point sends this empty object.
     */
    private var playerDetail = PlayerDetail()
    /**
     * Assigned in onViewCreated; observeViewModel, loadPlayer and onClick would throw
     * UninitializedPropertyAccessException if they ran before it.
     */
    private lateinit var viewModel: DashboardViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_player_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialog = LoadingDialog(view.context)
        // Scoped to this fragment, so the same ViewModel and its LiveData persist across
        // configuration changes for as long as the fragment does.
        viewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)
        loadAd()
        // viewModel must already be set here and in loadPlayer, since both read it; observers are
        // attached before the load is requested so its LOADING state reaches the progress bar.
        observeViewModel()
        setupClickListeners()
        // A missing argument yields null, which is passed on unchanged.
        val playerId = arguments?.getString("player_id")
        loadPlayer(playerId)
    }

    private fun loadPlayer(playerId: String?) {
        viewModel.loadPlayerDetail(playerId)
    }

    private fun setupClickListeners() {
        requireView().findViewById<Toolbar>(R.id.toolBar)
            .setNavigationOnClickListener {
                // Pops the host activity's fragment back stack; with an empty back stack the call
                // does nothing.
                activity?.supportFragmentManager?.popBackStack()
            }

        // The ?. tolerates a layout without ivNotification, while the tvStats and ivFollow lines
        // assume their views exist.
        requireView().findViewById<ImageView>(R.id.ivNotification)?.setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tvStats).setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.ivFollow).setOnClickListener(this)
    }

    private fun observeViewModel() {

        // Bound to viewLifecycleOwner, so callbacks stop once the view is destroyed and
        // requireView inside them has a view to return.
        viewModel.playerDetail.observe(viewLifecycleOwner, Observer { resource ->
            resource?.let {
                when (resource.status) {
                    Status.SUCCESS -> {
                        setProgressVisible(false)
                        bindPlayerDetail(it.data)
                    }
                    Status.ERROR -> {
                        setProgressVisible(false)
                        val parent = requireView().findViewById<Toolbar>(R.id.toolBar)
                        AppUtils.showErrorSnackbar(parent, resource.error)
                    }
                    Status.LOADING -> {
                        setProgressVisible(true)
                    }
                }
            }
        })

        // Delivers the result of togglePlayerFollow, triggered from onClick.
        viewModel.playerFollow.observe(viewLifecycleOwner, Observer { resource ->
            resource?.let {
                when (resource.status) {
                    Status.SUCCESS -> {
                        setProgressVisible(false)
                        // A follow result passes true, which may show the stop-notify dialog. A
                        // bell result passes false and only updates icons and local state.
                        applyFollowState(it.data, true)
                    }
                    Status.ERROR -> {
                        setProgressVisible(false)
                        val parent = requireView().findViewById<Toolbar>(R.id.toolBar)
                        AppUtils.showErrorSnackbar(parent, resource.error)
                    }
                    Status.LOADING -> {
                        setProgressVisible(true)
                    }
                }
            }
        })

        // Delivers the result of togglePlayerBell, triggered from onClick.
        viewModel.playerBell.observe(viewLifecycleOwner, Observer { resource ->
            resource?.let {
                when (resource.status) {
                    Status.SUCCESS -> {
                        setProgressVisible(false)
                        applyFollowState(it.data, false)
                    }
                    Status.ERROR -> {
                        setProgressVisible(false)
                        val parent = requireView().findViewById<Toolbar>(R.id.toolBar)
                        AppUtils.showErrorSnackbar(parent, resource.error)
                    }
                    Status.LOADING -> {
                        setProgressVisible(true)
                    }
                }
            }
        })
    }

    private fun loadAd() {
        // A fresh request is built each time the view is created, so returning to this screen
        // loads a new banner.
        val adRequest = AdRequest.Builder().build()
        requireView().findViewById<AdView>(R.id.adView).apply {
            loadAd(adRequest)
            // The listener only writes log lines, so the banner loads and shows the same with or
            // without it.
            adListener = AdEventLogger()
        }
    }

    private fun bindPlayerDetail(data: PlayerDetail?) {
        // A null result is replaced by an empty PlayerDetail; the icon checks below read data
        // directly, and null there also gives the grey and plain icons.
        playerDetail = data ?: PlayerDetail()
        if (data?.isFav == true) {
            requireView().findViewById<ImageView>(R.id.ivFollow).setImageResource(R.drawable.ic_following_color)
        } else {
            requireView().findViewById<ImageView>(R.id.ivFollow).setImageResource(R.drawable.ic_following_grey)
        }

        if (data?.bell == true) {
            requireView().findViewById<ImageView>(R.id.ivNotification).setImageResource(R.drawable.ic_notification_green)
        } else {
            requireView().findViewById<ImageView>(R.id.ivNotification).setImageResource(R.drawable.ic_notification)
        }

        // image?.thumbnail may be null; AppUtils.loadImage receives it together with the profile
        // drawable.
        requireView().findViewById<RoundedImageView>(R.id.roundedImageView).apply {
            AppUtils.loadImage(
                context,
                this,
                playerDetail.image?.thumbnail,
                R.drawable.ic_player_profile_icon
            )
        }

        requireView().findViewById<TextView>(R.id.tvCountry).apply {
            // Any null link in the country chain yields null text, which a TextView shows as
            // empty.
            text = playerDetail.country?.onLanguageChangeData?.countryName
        }

        // Without translations, tvPlayer keeps whatever text it already holds.
        if (playerDetail.translations != null) {
            requireView().findViewById<TextView>(R.id.tvPlayer).apply {
                text = playerDetail.translations?.name
            }
        }

        requireView().findViewById<TextView>(R.id.tvAge).apply {
            text = playerDetail.age
        }
        requireView().findViewById<TextView>(R.id.tvHeight).apply {
            // Height falls back to "-" when null; age has no fallback and shows empty.
            text = playerDetail.height ?: "-"
        }
        with(playerDetail.world_ranking) {
            // A null or empty field counts as absent, and a null ranking has none. The men's value
            // wins when both are set, e.g. men_single "12" gives "12, " followed by the
            // mens_singles string.
            if (!this?.men_single.isNullOrEmpty() || !this?.women_single.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.singles).apply {
                    AppUtils.showView(this)
                    // Each row is made visible only when it has a value; otherwise its visibility
                    // stays as the layout left it.
                    if (!this@with?.men_single.isNullOrEmpty()) {
                        text = java.lang.String.format(
                            "%s, %s",
                            this@with?.men_single,
                            this@PlayerInfoFragment.context?.getString(R.string.mens_singles)
                        )
                    } else {
                        text = java.lang.String.format(
                            "%s, %s",
                            this@with?.women_single,
                            this@PlayerInfoFragment.context?.getString(R.string.womens_singles)
                        )
                    }
                }
            }

            if (!this?.men_doubles.isNullOrEmpty() || !this?.women_doubles.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.doubles).apply {
                    AppUtils.showView(this)
                    // Same rule as singles: a non-empty men_doubles is shown instead of
                    // women_doubles.
                    if (!this@with?.men_doubles.isNullOrEmpty()) {
                        text = java.lang.String.format(
                            "%s, %s",
                            this@with?.men_doubles,
                            this@PlayerInfoFragment.context?.getString(R.string.mens_doubles)
                        )
                    } else {
                        text = java.lang.String.format(
                            "%s, %s",
                            this@with?.women_doubles,
                            this@PlayerInfoFragment.context?.getString(R.string.womens_doubles)
                        )
                    }
                }
            }

            // Mixed needs a non-null, non-empty value, like the singles and doubles rows.
            if (this?.mixed != null && this?.mixed != "") {
                requireView().findViewById<TextView>(R.id.mixed).apply {
                    AppUtils.showView(this)
                    text = java.lang.String.format(
                        "%s, %s",
                        this@with?.mixed,
                        this@PlayerInfoFragment.context?.getString(R.string.mixed_doubles)
                    )
                }
            }

            // No ranking at all: show a placeholder in the mixed row
            requireView().findViewById<TextView>(R.id.singles).apply {
                // This reads the TextViews, not the data, so text already present from the layout
                // or an earlier bind counts as a ranking. Example: only mixed is "5", so singles
                // and doubles are empty but mixed is not, and no "-" is written.
                if (text.toString().isEmpty()) {
                    requireView().findViewById<TextView>(R.id.doubles).apply {
                        if (text.toString().isEmpty()) {
                            requireView().findViewById<TextView>(R.id.mixed).apply {
                                if (text.toString().isEmpty()) {
                                    AppUtils.showView(this)
                                    text = "-"
                                }
                            }
                        }
                    }
                }
            }
        }
        // Each bind installs a new listener in place of the old one; it reads playerDetail at tap
        // time, so it sees the latest loaded player.
        requireView().findViewById<ImageView>(R.id.ivRacket).setOnClickListener {
            // A null or empty url shows a message dialog instead of opening anything.
            if (playerDetail.racket?.url == null
                || playerDetail.racket?.url.isNullOrEmpty()
            ) {
                showDialogMessage(getString(R.string.no_racket_available))

            } else {

                // Open in a custom tab when Chrome is installed, otherwise in the in-app browser
                val packageInfo = try {
                    // getPackageInfo throws NameNotFoundException when the package is absent; the
                    // catch turns that into null, and a null context also gives null, so both lead
                    // to the in-app browser branch.
                    context?.packageManager?.getPackageInfo("com.android.chrome", 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
                if (packageInfo == null) {

                    context?.let {
                        // DetailActivity receives the link under the "url" extra.
                        it.startActivity(
                            Intent(
                                context,
                                DetailActivity::class.java
                            ).putExtra("url", playerDetail.racket?.url)
                        )
                    }

                } else {

                    context?.let {
                        AppUtils.openUrlInCustomTab(
                            it,
                            playerDetail.racket?.url ?: ""
                        )
                    }
                }
            }
        }

        // Mirrors the racket link: same Chrome check and fallback, using shoe.url and the
        // no_Shoe_available message.
        requireView().findViewById<ImageView>(R.id.ivShoe)
            .setOnClickListener {
                if (playerDetail.shoe?.url == null ||
                    playerDetail.shoe?.url.isNullOrEmpty()
                ) {
                    showDialogMessage(getString(R.string.no_Shoe_available))

                } else {
                    val packageInfo = try {
                        context?.packageManager?.getPackageInfo("com.android.chrome", 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                        null
                    }
                    if (packageInfo == null) {

                        context?.let {
                            it.startActivity(
                                Intent(
                                    context,
                                    DetailActivity::class.java
                                ).putExtra("url", playerDetail.shoe?.url)
                            )
                        }

                    } else {

                        context?.let {
                            AppUtils.openUrlInCustomTab(
                                it,
                                playerDetail.shoe?.url ?: ""
                            )
                        }
                    }
                }
            }
    }


    /**
     * Dispatches on R.id values. The notification and follow taps reload state through the
     * ViewModel, and its observers apply the result.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivNotification -> {
                // The id is read from the arguments again on each tap, not from playerDetail.
                val playerId = arguments?.getString("player_id")
                viewModel.togglePlayerBell(playerId)
            }
            R.id.ivFollow -> {
                val playerId = arguments?.getString("player_id")
                viewModel.togglePlayerFollow(playerId)
            }
            R.id.tvStats -> {
                // Passes the current playerDetail under "player_data", including any isFav and
                // bell values changed since the load.
                startActivity(
                    Intent(activity, PlayerStatsActivity::class.java)
                        .putExtra("player_data", playerDetail)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }

    /**
     * A null result makes both flags null, which gives grey and plain icons and clears both fields
     * in playerDetail.
     */
    private fun applyFollowState(data: PlayerDetail?, forNotification: Boolean) {
        updateFollowState(data?.isFav, data?.bell, forNotification)
    }

    /**
     * Sets the follow and bell icons, may show the stop-notify dialog, and copies both flags into
     * playerDetail. Example: a follow result with isFav true and bell false gives the coloured
     * follow icon, the plain bell, the dialog, and playerDetail.isFav = true, bell = false.
     */
    private fun updateFollowState(
        isFav: Boolean?,
        bell: Boolean?,
        forNotification: Boolean
    ) {
        if (isFav == true) {
            requireView().findViewById<ImageView>(R.id.ivFollow).setImageResource(R.drawable.ic_following_color)
        } else {
            requireView().findViewById<ImageView>(R.id.ivFollow).setImageResource(R.drawable.ic_following_grey)
        }
        if (bell == true) {
            requireView().findViewById<ImageView>(R.id.ivNotification)?.setImageResource(R.drawable.ic_notification_green)
        } else {
            requireView().findViewById<ImageView>(R.id.ivNotification)?.setImageResource(R.drawable.ic_notification)
        }


        // The dialog shows only for a follow result that leaves the player followed.
        if (forNotification && isFav == true) {
            showDialogMessage(getString(R.string.follow_user_stop_notify))
        }
        // Writing both flags back keeps later reads, such as the stats tap, in line with the
        // icons; the other fields keep their loaded values.
        playerDetail.isFav = isFav
        playerDetail.bell = bell
    }

    private fun setProgressVisible(visible: Boolean) {
        // Visibility is switched through AppUtils.showView and AppUtils.hideView.
        requireView().findViewById<ProgressBar>(R.id.progressBar).apply {
            if (visible) AppUtils.showView(this)
            else AppUtils.hideView(this)
        }
    }

    private fun showDialogMessage(msg: String) {
        // requireContext throws if the fragment is detached; a null button listener means OK just
        // dismisses the dialog.
        AlertDialog.Builder(requireContext())
            .setMessage(msg)
            .setPositiveButton(getString(R.string.ok), null).show()
    }
}
