/*
 * Robolectric tests for the contest leaderboards, a fragment holding a monthly and a yearly tab in
 * a pager, each tab loading pages of 20 through its own ContestViewModel. Other players are first
 * created straight over HTTP, so the boards hold more than one page. The expected rows and
 * standings are then fetched from the API and compared with what each tab shows. The header with
 * the user's own rank and points is filled from whichever board answered last, and it is hidden
 * for a guest.
 */
package com.zentevik.ui.dashboard.contests

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.api.ApiClient
import com.zentevik.R
import com.zentevik.TestServer
import com.zentevik.network.model.Status
import com.zentevik.signIn
import com.zentevik.signInAsGuest
import com.zentevik.ui.dashboard.contests.statusorderlast.ScoreMainFragment
import com.zentevik.ui.dashboard.rebuildView
import com.zentevik.ui.dashboard.row
import com.zentevik.waitFor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScoresTest {
    @Before
    fun setUp() {
        // Starts the test server before each test, so the boards begin from its seed.
        TestServer.start()
    }

    /** Other players earn points elsewhere: [count] new accounts each watch a contest video. */
    private fun otherPlayersScore(count: Int) {
        // These calls go straight to the server with OkHttp, outside the app, and send the token
        // as a bearer authorization header.
        val http = OkHttpClient()
        val json = "application/json".toMediaType()
        // The token defaults to empty for the sign-up call, which is made before any token exists.
        fun post(path: String, body: JSONObject, token: String = "") = http.newCall(
            Request.Builder().url(TestServer.baseUrl + path).header("authorization", "bearer $token")
                .post(body.toString().toRequestBody(json)).build()
        ).execute().use { JSONObject(it.body!!.string()) }
        repeat(count) {
            // nanoTime gives every account a distinct name and email, so repeated sign-ups do not
            // clash.
            val fan = "fan-${System.nanoTime()}"
            val token = post("user/signup", JSONObject().put("email", "$fan@example.com").put("password", "shuttle9")
                .put("userName", fan).put("type", "360")).getJSONObject("data").getString("acessToken")
            // Posting to the points path with the new account's token gives that player points on
            // the boards.
            post("user/points", JSONObject().put("languageCode", "en"), token)
        }
    }

    /** Opens the scores from the contest tab and returns the screen with its monthly and yearly tabs. */
    private fun openScores(): ScoreMainFragment {
        val home = openContestTab()
        home.findViewById<View>(R.id.tvScore).performClick()
        home.dashboard.screen("ScoreMainFragment")
        val scores = home.dashboard.supportFragmentManager.findFragmentByTag("ScoreMainFragment") as ScoreMainFragment
        // The helper waits until both tab fragments have views, meaning the pager has built them.
        waitFor { scores.childFragmentManager.fragments.count { it.view != null } == 2 }
        return scores
    }

    /** The monthly (flag 1) or yearly (flag 2) tab, once the page it asked for last has come. */
    private fun ScoreMainFragment.tab(flag: Int): Fragment {
        // The tabs are told apart by the flag argument each was created with.
        val tab = childFragmentManager.fragments.first { it.arguments?.getInt("flag") == flag }
        // Each tab has its own ContestViewModel. Waiting for its scores to reach SUCCESS means the
        // last page it asked for has arrived.
        waitFor { ViewModelProviders.of(tab).get(ContestViewModel::class.java).scores.value?.status == Status.SUCCESS }
        return tab
    }

    private fun Fragment.list() = requireView().findViewById<RecyclerView>(R.id.rvScore)

    private fun ScoreMainFragment.shown(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun leaderboardsPageOnAndShowTheUsersOwnScore() {
        // Twenty-one other players, plus the seeded accounts, make the monthly board longer than
        // one page of 20.
        otherPlayersScore(21)
        signIn()
        val scores = openScores()

        val monthly = scores.tab(1).list()
        assertEquals(20, monthly.adapter!!.itemCount)
        // Scrolling to the last of the first 20 rows makes the tab ask for the next page.
        monthly.scrollToPosition(19)
        waitFor { monthly.adapter!!.itemCount > 20 }
        // Up to 100 entries are fetched directly, as the source of truth for the comparison.
        val board = ApiClient.apiService.getMonthlyScores("EN", 0, 100, "").execute().body()!!.data!!
        // Two pages of 20 are loaded, so the count is the board size capped at 40. For example, a
        // board of 25 gives 25, and a board of 60 gives 40.
        assertEquals(minOf(board.scoreMonthly!!.size, 40), monthly.adapter!!.itemCount)
        assertEquals("1", monthly.row(0).findViewById<TextView>(R.id.tvRank).text)
        assertEquals(board.scoreMonthly!![0].userId!!.userName, monthly.row(0).findViewById<TextView>(R.id.tvMyName).text)

        // the header shows the user's own standing, from whichever board answered last
        val yearly = ApiClient.apiService.getYearlyScores("EN", 0, 100, "").execute().body()!!.data!!
        // The own-standing header is visible for a signed-in user.
        assertTrue(scores.requireView().findViewById<View>(R.id.llTop).isShown)
        assertEquals("Maya Lind", scores.shown(R.id.tvMyName))
        val standing = "${scores.shown(R.id.tvRank)} ${scores.shown(R.id.tvPoints)}"
        // The rank and points must match one of the two boards, since both tabs write the header
        // and either may answer last. The shown standing is the failure message.
        assertTrue(standing, standing in listOf(board, yearly).map { "${it.userDetails!!.rank} ${it.userDetails!!.score}" })

        scores.requireView().findViewById<View>(R.id.txt_year).performClick()
        // The year label moves the pager to item 1.
        assertEquals(1, scores.requireView().findViewById<ViewPager>(R.id.scoreviewpager).currentItem)
        val year = scores.tab(2)
        val shown = year.list().adapter!!.itemCount
        // The yearly tab holds at least its first page of 20.
        assertTrue(shown >= 20)

        // rebuilt, as a pager rebuilds a page it had let go, the tab adds its next page once
        year.rebuildView()
        // The rebuilt tab loads exactly one more page, capped at the board size. For example, if
        // 20 rows were shown and the yearly board has 22 entries, the tab holds 22.
        assertEquals(minOf(yearly.scoreYearly!!.size, shown + 20), scores.tab(2).list().adapter!!.itemCount)
    }

    @Test
    fun guestSeesTheBoardsButNoStandingOfHisOwn() {
        signInAsGuest()
        val scores = openScores()

        // The test waits on both tabs, so the header is checked only after both boards have
        // answered.
        scores.tab(1)
        scores.tab(2)

        // For a guest the header is gone even though both boards loaded.
        assertEquals(View.GONE, scores.requireView().findViewById<View>(R.id.llTop).visibility)
    }
}
