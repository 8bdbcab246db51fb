/*
 * Shared Robolectric helpers for the dashboard and comment-screen tests. They launch screens, wait
 * until their first data has arrived, find rows and text, and act as the user would: scrolling,
 * pulling to refresh, picking popup items and sending comments. Some of them also cut the network
 * or read back what the server stores. Most helpers block on `waitFor` rather than assume work is
 * done, because loading and sending finish after the triggering call returns.
 */
package com.zentevik.ui.dashboard

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.ApiClient
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.network.model.feed.SocialFeedItem
import com.zentevik.ui.dashboard.comments.CommentsDetailActivity
import com.zentevik.ui.dashboard.feed.DashboardViewModel
import com.zentevik.waitFor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Opens the dashboard as the splash screen does and waits for the first pages of the social and
 * news feeds (their ViewModel runs one request at a time: a scroll before both came asks nothing).
 */
fun openDashboard(
    intent: Intent = Intent(RuntimeEnvironment.getApplication(), DashboardActivity::class.java)
): DashboardActivity {
    val activity = launchDashboard(intent)
    // Both lists must hold at least one item. A missing view or a missing adapter counts as zero
    // items, so the wait keeps going.
    waitFor { listOf(R.id.rvRecycler, R.id.rvNews).all { (activity.findViewById<RecyclerView>(it)?.adapter?.itemCount ?: 0) > 0 } }
    return activity
}

/**
 * Opens the dashboard, as a fresh app would: Robolectric makes a new application for each test but
 * keeps library singletons, so the dashboards of earlier tests are dropped from the local broadcasts.
 */
fun launchDashboard(
    intent: Intent = Intent(RuntimeEnvironment.getApplication(), DashboardActivity::class.java)
): DashboardActivity {
    // Clearing the static field makes the next `getInstance` call build a new manager tied to this
    // test's application.
    LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    return Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
}

fun DashboardActivity.socialFeed(): RecyclerView = findViewById(R.id.rvRecycler)

fun DashboardActivity.newsFeed(): RecyclerView = findViewById(R.id.rvNews)

/** The row at [position], scrolled into view (just below the top edge, where an empty row stays laid out). */
fun RecyclerView.row(position: Int): View {
    (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 1)
    // After the scroll, the holder is bound only on a later layout pass, so this waits for it
    // instead of reading it at once.
    waitFor { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Rebuilds this page's view, as a pager rebuilds a page it had let go. */
fun Fragment.rebuildView() {
    // Two separate `commitNow` calls are used so that the detach tears the view down fully before
    // the attach builds a new one.
    parentFragmentManager.beginTransaction().detach(this).commitNow()
    parentFragmentManager.beginTransaction().attach(this).commitNow()
}

/** The text of the TextView [id] under this view. */
fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** The text the user sees in a view and the views inside it. */
fun View.shownText(): String = when {
    // A hidden view contributes nothing, and neither does its whole subtree. Children are joined
    // with single spaces: visible TextViews "A" and "B" in one layout give "A B".
    !isShown -> ""
    this is TextView -> text.toString()
    this is ViewGroup -> (0 until childCount).joinToString(" ") { getChildAt(it).shownText() }
    else -> ""
}

/** The position of the first row that shows [text]. */
fun RecyclerView.positionOf(text: String): Int =
    (0 until adapter!!.itemCount).first { text in row(it).shownText() }

/** What the server now holds for a post, as the signed-in user sees it. */
fun postOnServer(postId: String): SocialFeedItem =
    ApiClient.getApiService().getSocialFeedById(0, 20, postId, "", "TOP_COMMENTS").execute().body()!!.data!!.feedSocial!!

/** The user pulls the list down: the layout calls its refresh listener. */
fun SwipeRefreshLayout.pull() {
    // The refresh listener is private, so it is read by reflection and called directly, without
    // any touch gesture.
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    // The spinner is set first, as it would be during a real pull, so the code handling the
    // refresh sees that state.
    isRefreshing = true
    (listener.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

fun goOffline() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Clearing the active network makes the connectivity manager report no connection to any code
    // that asks afterwards.
    shadowOf(connectivity).setActiveNetworkInfo(null)
}

/** Lets the app run for a while (answers arrive, delayed work runs), to see what it does unasked. */
fun settle(millis: Long = 1000) {
    // The wait is measured in wall-clock time. `settle(300)` returns once 300 ms have passed, and
    // `waitFor` is given millis + 5000 as its first argument.
    val end = System.currentTimeMillis() + millis
    waitFor(millis + 5000) { System.currentTimeMillis() >= end }
}

/** The items of the popup menu just shown, by id. */
fun popupItems(): List<Int> {
    // The shown popup lays its entries out in a ListView whose adapter items are the menu items.
    val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
    return (0 until list.adapter.count).map { (list.adapter.getItem(it) as MenuItem).itemId }
}

/** The user picks [itemId] in the popup menu just shown. */
fun choose(itemId: Int) {
    val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
    val position = popupItems().indexOf(itemId)
    // The click is made by position, and the adapter supplies the id for that row.
    list.performItemClick(null, position, list.adapter.getItemId(position))
}

/** Opens a post's comment screen with the intent the app built and waits for its first page. */
fun openComments(intent: Intent): CommentsDetailActivity {
    val screen = Robolectric.buildActivity(CommentsDetailActivity::class.java, intent).setup().get()
    // `ViewModelProviders.of(screen)` returns the same ViewModel that the screen uses, so this
    // watches the screen's own comment paging.
    val pages = ViewModelProviders.of(screen).get(DashboardViewModel::class.java).getCommentPagingLiveData()
    waitFor { pages.value?.status == Status.SUCCESS }
    return screen
}

/** A post's comment screen as a notification about the post opens it. */
fun openComments(postId: String): CommentsDetailActivity =
    openComments(Intent(RuntimeEnvironment.getApplication(), CommentsDetailActivity::class.java).putExtra("postId", postId))

fun CommentsDetailActivity.comments(): RecyclerView = findViewById(R.id.rvComments)

/** The user types [text] and taps send. */
fun CommentsDetailActivity.send(text: String) {
    findViewById<EditText>(R.id.etComment).setText(text)
    findViewById<View>(R.id.ivSend).performClick()
}

/** The comments the screen shows, top to bottom (all rows are laid out: the list scrolls with the post). */
fun CommentsDetailActivity.commentRows(): List<String> = comments().let { list ->
    (0 until list.adapter!!.itemCount).mapNotNull {
        // Rows without a bound holder or without a `tvComment` view are skipped, so the list can
        // be shorter than the adapter's count.
        list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tvComment)?.text?.toString()
    }
}
