/*
 * A Robolectric test follows the live score page of the matches screen. It lists the live matches
 * the server returned, then keeps the shown list in line with each value the page's view model
 * publishes. The DashboardViewModel matches LiveData is read directly, so the shown match names
 * can be compared with names built from its latest resource. The h4000dp qualifier gives a 4000dp
 * tall screen with room for the rows.
 */
package com.zentevik.ui.dashboard.matches

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.network.model.Resource
import com.zentevik.network.model.Status
import com.zentevik.network.model.matches.MatchDetailData
import com.zentevik.signIn
import com.zentevik.ui.dashboard.livescore.DashboardViewModel
import com.zentevik.ui.dashboard.livescore2.LiveScoreFragment
import com.zentevik.ui.dashboard.openDashboard
import com.zentevik.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp")
class LiveScoreTest {
    @Before
    fun setUp() {
        TestServer.start()
    }

    /**
     * Flattens every day's tournaments into one match list. Null data or a null tournaments list
     * adds nothing.
     */
    private fun Resource<ArrayList<MatchDetailData>>.matches() = data.orEmpty().flatMap { it.tournaments.orEmpty() }

    /**
     * Builds "first player1 name - first player2 name" from each side's first translation, to
     * compare with the names read off the screen.
     */
    private fun Resource<ArrayList<MatchDetailData>>.names() =
        matches().map { "${it.players1!![0].translations!![0].name} - ${it.players2!![0].translations!![0].name}" }

    @Test
    fun liveScoresListTheLiveMatchesThenShowTheUpdatesPushedOnTheLiveChannel() {
        signIn()
        val matches = openDashboard().openMatches()
        matches.requireView().findViewById<View>(R.id.secondTabMatches).performClick()
        val live = matches.page<LiveScoreFragment>()
        // Gets the view model scoped to the live fragment, which holds the list that fragment
        // shows.
        val scores = ViewModelProviders.of(live).get(DashboardViewModel::class.java).matches
        waitFor { matchNames(live.requireView()).isNotEmpty() }

        // the live matches the server listed (which ones depends on how long it has been playing)
        assertEquals(scores.value!!.names(), matchNames(live.requireView()))
        assertTrue(live.requireView().findViewById<TextView>(R.id.tvDay).text.startsWith("Jade River Open"))
        // a live match shows the games each side has won
        matchRows(live.requireView()).forEach {
            // Each score must be a single digit, a spaced colon, then a single digit, as in 2 : 1.
            assertTrue(it.second.findViewById<TextView>(R.id.textScore).text.matches(Regex("\\d : \\d")))
        }
        assertEquals(View.VISIBLE, matches.requireView().findViewById<View>(R.id.adViewBanner).visibility)

        // from then on the screen asks the live channel every 5 s, and each rally is pushed to it
        val listed = scores.value!!
        val updates = ArrayList<Resource<ArrayList<MatchDetailData>>>()
        scores.observeForever { if (it !== listed) updates.add(it) }
        // Up to 20 s is allowed for some match's score to differ from the listed one, enough for
        // several of the 5 s polls.
        waitFor(20_000) { updates.any { update -> update.matches().map { it.score } != listed.matches().map { it.score } } }

        // Every value published since the first list must be a success.
        assertTrue(updates.all { it.status == Status.SUCCESS })
        waitFor { matchNames(live.requireView()) == scores.value!!.names() }

        // a day listed without its matches sits among the others
        scores.value = Resource.success(ArrayList(scores.value!!.data!!).apply { add(MatchDetailData(tournaments = arrayListOf())) })
        waitFor { matchNames(live.requireView()) == scores.value!!.names() }
    }
}
