/*
 * Shared helpers for the contest tests, built on the dashboard and on waitFor polling.
 * openContestTab opens the dashboard and hands back the contest fragment's view once its button
 * shows. screen finds any dashboard fragment by its tag once it is resumed, and the dashboard
 * extension gets back from such a view to its activity. alert waits for the next alert dialog,
 * returns its message and closes it. contestOnServer asks the API directly for what the server
 * holds.
 */
package com.zentevik.ui.dashboard.contests

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.api.ApiClient
import com.zentevik.R
import com.zentevik.inTab
import com.zentevik.network.model.contests.ResponseContest
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.openDashboard
import com.zentevik.waitFor
import org.robolectric.shadows.ShadowDialog

/** Opens the dashboard on its contest tab and returns the tab once the current contest is shown. */
fun openContestTab(): View {
    val dashboard = openDashboard()
    val button = dashboard.inTab<View>(R.id.contest, R.id.tvButtonText)
    // The button becomes visible only once the current contest has loaded, so waiting on it means
    // the tab has its data.
    waitFor { button.visibility == View.VISIBLE }
    // The contest tab is hosted as the fragment tagged ContestsFragment.
    return dashboard.screen("ContestsFragment")
}

/**
 * A view from a dashboard fragment has the activity as its context. Any other context makes this
 * cast throw.
 */
val View.dashboard: DashboardActivity get() = context as DashboardActivity

/** The view of the screen the app shows under [tag], once it is on screen. */
fun DashboardActivity.screen(tag: String): View {
    // The helper waits for the fragment to be resumed, not merely added, so that requireView below
    // has a view to return.
    waitFor { supportFragmentManager.findFragmentByTag(tag)?.isResumed == true }
    return supportFragmentManager.findFragmentByTag(tag)!!.requireView()
}

/** The message of the alert the app shows next; the user then taps [button], or closes it. */
fun alert(button: Int? = null): String {
    // Only a showing AlertDialog counts, so an older dialog that was already dismissed is not read
    // again.
    waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    // The message is read before the dialog is clicked or dismissed.
    val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    // With no button given, the dialog is just dismissed.
    if (button != null) dialog.getButton(button).performClick() else dialog.dismiss()
    return message
}

/** What the server now holds about the current contest for the signed-in user. */
fun contestOnServer(): ResponseContest = ApiClient.apiService.getContest("EN").execute().body()!!.data!!
