/*
 * Shows nine notification switches, each taken from the profile cached under "user_data", and
 * sends the whole set to the view model whenever one is clicked. The switches come from the cached
 * profile before the adapter is built. A click turns every row's isSelected into one
 * NotificationData request. A SUCCESS result then refreshes the clicked row and copies the
 * returned flags back into the profile, which is saved again. Views are found through a small id
 * cache that is emptied when the view hierarchy is destroyed.
 */
package com.zentevik.ui.dashboard.g.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.resources.ui.dialog.LoadingDialog
import com.zentevik.R
import com.zentevik.network.model.Resource
import com.zentevik.network.model.Status
import com.zentevik.network.model.country.DataItem
import com.zentevik.network.model.profile.NotificationData
import com.zentevik.network.model.profile.ProfileData
import com.zentevik.ui.dashboard.settingsmenu.NotificationViewModel
import com.zentevik.utils.AppUtils
import com.zentevik.utils.LanguagePrefs
import com.zentevik.utils.PrefsManager

class NotificationSettingsFragment : Fragment(), View.OnClickListener,
    NotificationsAdapter.OnItemClickListener {
    private lateinit var viewModel: NotificationViewModel
    private lateinit var loader: LoadingDialog
    private var profileData: ProfileData? = null
    private lateinit var notificationAdapter: NotificationsAdapter
    /**
     * Filled once by buildNotificationItems and handed to the adapter. Position in this list is
     * what ties a row to a NotificationData field.
     */
    private var items: ArrayList<DataItem>? = null
    /**
     * Stays -1 until the first click, so the observer can tell a result that follows a click from
     * one that came before any click.
     */
    private var selectedPosition = -1
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The layout and the RecyclerView id rvLanguages are shared with the language screen.
        // bindViews hides cvBasicInfo and sets the title so the layout fits this screen.
        return inflater.inflate(R.layout.fragment_change_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters. The items must exist before initialize passes them to the adapter.
        // viewModel is lateinit, so initialize must run before observeViewModel.
        bindViews()
        buildNotificationItems()
        initialize()
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.getNotifications().observe(this, Observer<Resource<NotificationData>> { resource ->
            if (resource != null) {
                when (resource.status) {
                    Status.SUCCESS -> {
                        loader.showLoading(false)
                        // If no row was clicked, the result is only acknowledged: no row is
                        // refreshed and the cached profile is left as it was.
                        if (selectedPosition == -1) return@Observer
                        notificationAdapter.notifyItemChanged(selectedPosition)

                        // The profile takes every flag from the response, so a null field in the
                        // response also clears that flag in the cached profile.
                        profileData?.socialPostNotifications =
                            resource.data?.socialPostNotifications
                        profileData?.newsPostNotifications = resource.data?.newsPostNotifications
                        profileData?.playersFollowingNotifications =
                            resource.data?.playersFollowingNotifications
                        profileData?.countryFollowingNotifications =
                            resource.data?.countryFollowingNotifications
                        profileData?.contestAlertNotifications =
                            resource.data?.contestAlertNotifications
                        profileData?.contestPriseScoreNotifications =
                            resource.data?.contestPriseScoreNotifications
                        profileData?.rankingNotifications = resource.data?.rankingNotifications
                        profileData?.drawsNotifications = resource.data?.drawsNotifications
                        profileData?.commentsNotifications = resource.data?.commentsNotifications

                        profileData?.let {

                            // Writing back under the same key that buildNotificationItems reads
                            // means the screen shows these values the next time it is opened.
                            PrefsManager.getInstance().putObject("user_data", it)
                        }

                    }
                    Status.LOADING -> {
                        loader.showLoading(true)
                    }
                    Status.ERROR -> {
                        loader.showLoading(false)
                        // On ERROR the clicked row is not redrawn, and the cached profile keeps
                        // its earlier values.
                        AppUtils.showErrorToast(requireActivity(), resource.error)
                    }
                    else -> {
                    }
                }
            }
        })

    }

    private fun initialize() {
        // The view model is scoped to this fragment, so it lasts only as long as this screen.
        viewModel = ViewModelProviders.of(this).get(NotificationViewModel::class.java)
        loader = LoadingDialog(requireContext())
        notificationAdapter = NotificationsAdapter(this, items)
        findCachedView<RecyclerView>(R.id.rvLanguages)?.adapter = notificationAdapter
    }

    override fun onItemClick(position: Int) {
        selectedPosition = position
        // The request is built from the isSelected values the adapter holds when the click
        // arrives, not from the cached profile.
        val items = notificationAdapter.getDataList()
        val notificationData = NotificationData()
        notificationData.languageCode = LanguagePrefs.getLanguage()
        // Index N maps to the Nth item added in buildNotificationItems. For example, index 2 is
        // the match_alert row and sets playersFollowingNotifications. The two orders must change
        // together, and any index above 8 is ignored.
        for (index in items.indices) {
            when (index) {
                0 -> notificationData.socialPostNotifications = items[index].isSelected
                1 -> notificationData.newsPostNotifications = items[index].isSelected
                2 -> notificationData.playersFollowingNotifications = items[index].isSelected
                3 -> notificationData.countryFollowingNotifications = items[index].isSelected
                4 -> notificationData.contestAlertNotifications = items[index].isSelected
                5 -> notificationData.contestPriseScoreNotifications = items[index].isSelected
                6 -> notificationData.rankingNotifications = items[index].isSelected
                7 -> notificationData.drawsNotifications = items[index].isSelected
                8 -> notificationData.commentsNotifications = items[index].isSelected
            }
        }
        saveNotificationSettings(notificationData)
    }

    private fun buildNotificationItems() {
        // If nothing is stored under "user_data", a blank ProfileData is used, so every row starts
        // with isSelected equal to null.
        profileData = PrefsManager.getInstance().getObject("user_data", ProfileData::class.java)
        if (profileData == null) {
            profileData = ProfileData()
        }
        items = ArrayList<DataItem>()
        items?.add(
            DataItem(
                isSelected = profileData?.socialPostNotifications,
                notificationTitle = getString(R.string.social_posts)
            )
        )

        items?.add(
            DataItem(
                isSelected = profileData?.newsPostNotifications,
                notificationTitle = getString(R.string.news_posts)
            )
        )

        items?.add(
            DataItem(
                isSelected = profileData?.playersFollowingNotifications,
                notificationTitle = getString(R.string.match_alert)
            )
        )

        items?.add(
            DataItem(
                isSelected = profileData?.countryFollowingNotifications,
                notificationTitle = getString(R.string.match_country_following)
            )
        )

        items?.add(
            DataItem(
                isSelected = profileData?.contestAlertNotifications,
                notificationTitle = getString(R.string.contest_alert)
            )
        )

        items?.add(
            DataItem(
                isSelected = profileData?.contestPriseScoreNotifications,
                notificationTitle = getString(R.string.contest_prizes)
            )
        )

        items?.add(
            DataItem(
                isSelected = profileData?.rankingNotifications,
                notificationTitle = getString(R.string.rankings)
            )
        )

        items?.add(
            DataItem(
                isSelected = profileData?.drawsNotifications,
                notificationTitle = getString(R.string.draws)
            )
        )

        items?.add(
            DataItem(
                isSelected = profileData?.commentsNotifications,
                notificationTitle = getString(R.string.comments_replies)
            )
        )
    }

    private fun saveNotificationSettings(notificationData: NotificationData) {
        // When there is no network, the helper handles the message and no request is made. The
        // loader and the selected row then stay as they are.
        if (AppUtils.isNetworkActiveWithMessage(requireActivity())) viewModel.updateNotification(
            notificationData
        )
    }

    private fun bindViews() {
        findCachedView<CardView>(R.id.cvBasicInfo)?.let { AppUtils.hideView(it) }
        findCachedView<TextView>(R.id.tvTitle)?.text = getString(R.string.following_label_notifications)
        findCachedView<ImageView>(R.id.ivBack)?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> {
                // The back icon uses the activity's normal back handling instead of its own
                // navigation.
                activity?.onBackPressed()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache drops references to the destroyed views, so a later lookup finds the
        // views of the new hierarchy.
        clearViewCache()
    }

    // Views looked up by id, kept until the view hierarchy is destroyed.
    private var viewCache: HashMap<Int, View?>? = null

    private fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Looks up a view by id once and keeps it in viewCache. The map is created lazily on first
     * use. Before onCreateView, or after the view is gone, getView() is null and the method
     * returns null without caching anything.
     */
    private fun <T : View> findCachedView(@IdRes resId: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![resId]
        // A missing id is stored as null. That null entry looks the same as no entry, so the next
        // call searches the hierarchy again.
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById<View>(resId)
            viewCache!![resId] = view
        }

        // The cast is unchecked. Asking for the wrong view type for an id only fails later, where
        // the result is used as T.
        @Suppress("UNCHECKED_CAST")
        return view as T?
    }

}
