/*
 * Shared steps for tests of the matches tab. openMatches taps the bottom tab and waits until the
 * tab fragment is resumed with its three child pages. page<T>() then picks one of those pages.
 * matchRows and matchNames read the visible rows by walking the view tree. The openMatchDetail
 * functions go from the tab to a match screen and return only after that screen's own view model
 * has a successful result.
 */
package com.zentevik.ui.dashboard.matches

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.zentevik.R
import com.zentevik.network.model.Status
import com.zentevik.ui.dashboard.DashboardActivity
import com.zentevik.ui.dashboard.allmatches.AllMatchesFragment
import com.zentevik.ui.dashboard.livescore.DashboardViewModel
import com.zentevik.ui.dashboard.livescore.MatchesFragment
import com.zentevik.ui.dashboard.matches.following.detail.FollowingMatchDetailFragment
import com.zentevik.waitFor

/** The user taps the matches tab; returns it once its three pages are made. */
fun DashboardActivity.openMatches(): MatchesFragment {
    // Pending transactions are run so the tab fragment can be found by its tag at once.
    findViewById<View>(R.id.matches).performClick()
    supportFragmentManager.executePendingTransactions()
    var tab: MatchesFragment? = null
    waitFor {
        tab = supportFragmentManager.findFragmentByTag("MatchesFragment") as? MatchesFragment
        // Three child fragments means all of the tab's pages exist, which page() depends on.
        tab?.isResumed == true && tab!!.childFragmentManager.fragments.size == 3
    }
    return tab!!
}

/** The page of the matches tab of type [T]. */
inline fun <reified T : Fragment> MatchesFragment.page(): T = childFragmentManager.fragments.filterIsInstance<T>().single()

/** The user taps the back arrow of the toolbar (R.id.toolBar) of the screen [this] is. */
fun View.tapToolbarBack() {
    val toolbar = findViewById<Toolbar>(R.id.toolBar)
    (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
}

/** The match rows shown under [view], as "first player of side 1 - first player of side 2", with the row. */
fun matchRows(view: View): List<Pair<String, View>> {
    val rows = ArrayList<Pair<String, View>>()
    fun visit(v: View) {
        val player1 = v.findViewById<TextView>(R.id.tvPlayer11)
        // A view counts as a row when its parent is a RecyclerView and it holds tvPlayer11. Items
        // of rvFollowing and rvLiveScore are not counted themselves. They fall to the else branch
        // and are searched inside, so only the rows nested in them count. A view that is a row is
        // never searched further.
        if (v.parent is RecyclerView && player1 != null && (v.parent as View).id != R.id.rvFollowing && (v.parent as View).id != R.id.rvLiveScore) {
            // A row that is not shown is skipped, and its children are not searched either.
            if (v.isShown) rows.add("${player1.text} - ${v.findViewById<TextView>(R.id.tvPlayer21).text}" to v)
        } else if (v is ViewGroup) {
            for (i in 0 until v.childCount) visit(v.getChildAt(i))
        }
    }
    visit(view)
    return rows
}

/** The names of the match rows shown under [view]. */
fun matchNames(view: View): List<String> = matchRows(view).map { it.first }

/**
 * On the matches tab: its all-matches page and a tap on the first match between [players]; returns
 * the match screen once it has fetched the match again.
 */
fun MatchesFragment.openMatchDetail(players: String): FollowingMatchDetailFragment {
    requireView().findViewById<View>(R.id.thirdTabMatches).performClick()
    val list = page<AllMatchesFragment>().requireView()
    waitFor { players in matchNames(list) }
    // If the same pairing appears more than once, the first row in tree order is tapped.
    return openMatchDetail(matchRows(list).first { it.first == players }.second)
}

/** On the matches tab: a tap on the match [row]; returns the match screen once it has fetched the match again. */
fun MatchesFragment.openMatchDetail(row: View): FollowingMatchDetailFragment {
    row.performClick()
    val screens = requireActivity().supportFragmentManager
    // The tap adds the match screen through a transaction. Executing it makes the fragment
    // findable at once.
    screens.executePendingTransactions()
    // last() takes the newest match screen in case earlier ones are still in the manager.
    val detail = screens.fragments.filterIsInstance<FollowingMatchDetailFragment>().last()
    waitFor {
        // The wait uses the view model scoped to the match screen, so the tab's earlier list
        // result cannot satisfy it.
        ViewModelProviders.of(detail).get(DashboardViewModel::class.java).pagedMatches.value?.status == Status.SUCCESS
    }
    return detail
}
