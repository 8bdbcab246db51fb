/*
 * Shows a tennis player's profile and career statistics and lets the user follow the player or
 * turn on notifications for them. onCreate gets the view model, wires the toolbar and the two
 * toggle icons, fills the views once from the PlayerDetail passed in the launching intent, then
 * observes the follow and bell streams. A click on either icon asks the view model to toggle that
 * setting. The returned PlayerDetail redraws both icons, and the progress bar tracks each
 * request's loading state. Following a player also shows a one-time dialog.
 */
package com.zentevik.ui.dashboard.matches.following.detail

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.player.PlayerDetail
import com.zentevik.ui.dashboard.livescore.DashboardViewModel
import com.zentevik.utils.AppUtils
import com.zentevik.utils.LocaleManager
import com.makeramen.roundedimageview.RoundedImageView
import app.resources.ui.dialog.LoadingDialog
import java.util.Calendar

class PlayerStatsActivity : AppCompatActivity() {

    /**
     * Set once in bindPlayerViews from the intent extra and read by the click listeners for the
     * player id. It stays null when the extra is absent, so both toggles then send a null id.
     */
    private var playerDetail: PlayerDetail? = null

    /**
     * Assigned in setupListeners, which onCreate calls before observeViewModel. Reordering those
     * calls would touch the lateinit property before it is set and throw.
     */
    private lateinit var viewModel: DashboardViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated first, because every later step looks up views with
        // findViewById.
        setContentView(R.layout.activity_player_stats)
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)

        setupListeners()
        bindPlayerViews()
        observeViewModel()
    }

    override fun attachBaseContext(newBase: Context?) {
        // The base context passed up is the one returned by wrapContext, so every resource and
        // string this activity loads, including the dialog text, is resolved through that wrapped
        // context.
        super.attachBaseContext(LocaleManager.instance.wrapContext(newBase))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so this exit animation replaces the default transition.
        overridePendingTransition(R.anim.slide_back_left, R.anim.slide_back_right)
    }

    private fun setupListeners() {

        LoadingDialog(findViewById<View>(R.id.view).context)
        // ViewModelProviders.of(this) scopes the view model to this activity, so it is kept across
        // configuration changes for as long as the activity is alive.
        viewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)
        // The toolbar's navigation icon goes through onBackPressed, so it plays the same exit
        // animation as the system back button.
        findViewById<Toolbar>(R.id.toolBar).setNavigationOnClickListener {
            this.onBackPressed()
        }
        findViewById<ImageView>(R.id.ivNotification)?.setOnClickListener {
            // The notification icon toggles the player's bell, and the following icon toggles
            // following the player. Each result arrives on its own LiveData stream below.
            viewModel.togglePlayerBell(this.playerDetail?.player_id)
        }
        findViewById<ImageView>(R.id.ivFollowing)?.setOnClickListener {
            // This sends only the player id and does not change the icon here; the icon is redrawn
            // only when a playerFollow result arrives.
            viewModel.togglePlayerFollow(this.playerDetail?.player_id)
        }
    }

    private fun observeViewModel() {
        // Both observers handle state the same way. LOADING shows the progress bar. SUCCESS and
        // ERROR hide it, then either redraw the icons or show the error. A null resource and any
        // other status change nothing.
        viewModel.playerFollow.observe(this, Observer { resource ->
            if (resource != null) {
                when (resource.status) {
                    Status.SUCCESS -> {
                        showProgress(false)
                        // true marks this result as coming from the follow stream, which is the
                        // only case where applyPlayerState may show the follow dialog.
                        applyPlayerState(resource.data, true)
                    }
                    Status.ERROR -> {
                        showProgress(false)
                        AppUtils.showError(this, resource.error)
                    }
                    Status.LOADING -> {
                        showProgress(true)
                    }
                    else -> {
                    }
                }
            }
        })
        viewModel.playerBell.observe(this, Observer { resource ->
            if (resource != null) {
                when (resource.status) {
                    Status.SUCCESS -> {
                        showProgress(false)
                        applyPlayerState(resource.data, false)
                    }
                    Status.ERROR -> {
                        showProgress(false)
                        AppUtils.showError(this, resource.error)
                    }
                    Status.LOADING -> {
                        showProgress(true)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun bindPlayerViews() {
        // Everything below reads this one snapshot. The icons later change only through
        // applyPlayerState, and this field is never updated.
        this.playerDetail = intent.getParcelableExtra("player_data")
        // Player Basic Info

        val context: Context = findViewById<Toolbar>(R.id.toolBar).context
        AppUtils.loadImage(
            context,
            findViewById<RoundedImageView>(R.id.roundedImageView),
            this.playerDetail?.image?.thumbnail,
            R.drawable.ic_player_profile_icon
        )
        AppUtils.loadImage(
            context,
            findViewById<RoundedImageView>(R.id.ivFlag),
            this.playerDetail?.country?.image?.thumbnail,
            R.drawable.ic_player_profile_icon
        )

        findViewById<TextView>(R.id.tvPlayerCountry).text =
            this.playerDetail?.country?.onLanguageChangeData?.countryName

        // When translations is null the name view keeps its layout text and is not cleared.
        if (this.playerDetail?.translations != null)
            findViewById<TextView>(R.id.tvPlayer).text =
                this.playerDetail?.translations?.name

        // Performance Data
        val instance = Calendar.getInstance()
        // The year comes from the device calendar in its default time zone and is used only as a
        // label on the three current-year rows. It is not used to select data.
        val year = instance.get(Calendar.YEAR).toString()

        findViewById<TextView>(R.id.current1).text = year
        findViewById<TextView>(R.id.current2).text = year
        findViewById<TextView>(R.id.current3).text = year

        // Singles
        findViewById<TextView>(R.id.allPlayed).text =
            this.playerDetail?.performanceData?.career_singles?.ALL?.PLAYED
                ?: "-"
        findViewById<TextView>(R.id.allWon).text =
            this.playerDetail?.performanceData?.career_singles?.ALL?.WON
                ?: "-"
        findViewById<TextView>(R.id.allLost).text =
            this.playerDetail?.performanceData?.career_singles?.ALL?.LOST
                ?: "-"
        findViewById<TextView>(R.id.currentPlayed).text =
            this.playerDetail?.performanceData?.career_singles?.CURRENT_YEAR?.PLAYED
                ?: "-"
        findViewById<TextView>(R.id.currentWon).text =
            this.playerDetail?.performanceData?.career_singles?.CURRENT_YEAR?.WON
                ?: "-"
        findViewById<TextView>(R.id.currentLost).text =
            this.playerDetail?.performanceData?.career_singles?.CURRENT_YEAR?.LOST
                ?: "-"

        // Doubles
        findViewById<TextView>(R.id.allPlayed2).text =
            this.playerDetail?.performanceData?.career_doubles?.ALL?.PLAYED
                ?: "-"
        findViewById<TextView>(R.id.allWon2).text =
            this.playerDetail?.performanceData?.career_doubles?.ALL?.WON
                ?: "-"
        findViewById<TextView>(R.id.allLost2).text =
            this.playerDetail?.performanceData?.career_doubles?.ALL?.LOST
                ?: "-"
        findViewById<TextView>(R.id.currentPlayed2).text =
            this.playerDetail?.performanceData?.career_doubles?.CURRENT_YEAR?.PLAYED
                ?: "-"
        findViewById<TextView>(R.id.currentWon2).text =
            this.playerDetail?.performanceData?.career_doubles?.CURRENT_YEAR?.WON
                ?: "-"
        findViewById<TextView>(R.id.currentLost2).text =
            this.playerDetail?.performanceData?.career_doubles?.CURRENT_YEAR?.LOST
                ?: "-"

        // Mixed
        findViewById<TextView>(R.id.allPlayed3).text =
            this.playerDetail?.performanceData?.career_mixed?.ALL?.PLAYED
                ?: "-"
        findViewById<TextView>(R.id.allWon3).text =
            this.playerDetail?.performanceData?.career_mixed?.ALL?.WON
                ?: "-"
        findViewById<TextView>(R.id.allLost3).text =
            this.playerDetail?.performanceData?.career_mixed?.ALL?.LOST
                ?: "-"
        findViewById<TextView>(R.id.currentPlayed3).text =
            this.playerDetail?.performanceData?.career_mixed?.CURRENT_YEAR?.PLAYED
                ?: "-"
        findViewById<TextView>(R.id.currentWon3).text =
            this.playerDetail?.performanceData?.career_mixed?.CURRENT_YEAR?.WON
                ?: "-"
        findViewById<TextView>(R.id.currentLost3).text =
            this.playerDetail?.performanceData?.career_mixed?.CURRENT_YEAR?.LOST
                ?: "-"

        // Following and Notification
        if (this.playerDetail?.isFav == true) {
            findViewById<ImageView>(R.id.ivFollowing)
                .setImageResource(R.drawable.ic_following_color)
        } else {
            findViewById<ImageView>(R.id.ivFollowing)
                .setImageResource(R.drawable.ic_following_grey)
        }
        if (this.playerDetail?.bell == true) {
            findViewById<ImageView>(R.id.ivNotification)
                .setImageResource(R.drawable.ic_notification_green)
        } else {
            findViewById<ImageView>(R.id.ivNotification)
                .setImageResource(R.drawable.ic_notification)
        }
    }

    /**
     * Both icons are redrawn from the returned data whichever toggle was pressed, so a bell result
     * also refreshes the follow icon. A null data value puts both icons in their off state.
     */
    private fun applyPlayerState(data: PlayerDetail?, fromFollowToggle: Boolean) {
        if (data?.isFav == true) {
            findViewById<ImageView>(R.id.ivFollowing)
                .setImageResource(R.drawable.ic_following_color)
        } else {
            findViewById<ImageView>(R.id.ivFollowing)
                .setImageResource(R.drawable.ic_following_grey)
        }
        if (data?.bell == true) {
            findViewById<ImageView>(R.id.ivNotification)
                ?.setImageResource(R.drawable.ic_notification_green)
        } else {
            findViewById<ImageView>(R.id.ivNotification)
                ?.setImageResource(R.drawable.ic_notification)
        }

        // fromFollowToggle says which stream delivered the data, not whether the player is
        // followed. The dialog appears only for a playerFollow result whose data reports isFav
        // true. A playerBell result never shows it.
        if (fromFollowToggle && data?.isFav == true)
            // Because the check reads isFav from the response, unfollowing returns false and shows
            // no dialog.
            showMessage(this.getString(R.string.follow_user_stop_notify))
    }

    private fun showProgress(show: Boolean) {
        // Inside with, this refers to the ProgressBar, so showView and hideView receive the bar
        // and not the activity.
        with(findViewById<ProgressBar>(R.id.progressBar)) {
            if (show) AppUtils.showView(this)
            else AppUtils.hideView(this)
        }
    }

    private fun showMessage(message: String) {
        // The positive button's listener is null, so tapping OK only dismisses the dialog.
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(this.getString(R.string.ok), null)
            .show()
    }
}
