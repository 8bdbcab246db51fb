/*
 * Hosts five bottom tabs over two frame containers: containerFeeds holds the feed and container
 * holds whichever other tab is open, with only one visible at a time. A notification payload
 * arrives as a "json" extra, in onCreate on a fresh start or in onNewIntent later. handleIntent
 * routes it by "type" to a tab with an argument bundle or to a detail activity. currentTab records
 * the selected tab, survives recreation through the saved state, and decides what Back and a feed
 * tap do. Every tab switch goes through selectTab, which greys all tabs before highlighting one.
 */
package com.zentevik.ui.dashboard

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zentevik.R
import com.zentevik.ui.dashboard.comments.CommentsDetailActivity
import com.zentevik.ui.dashboard.contests.ContestFragment
import com.zentevik.ui.dashboard.feed.FeedFragment
import com.zentevik.ui.dashboard.feed.news.detail.DetailActivity
import com.zentevik.ui.dashboard.following.FollowingFragment
import com.zentevik.ui.dashboard.livescore.MatchesFragment
import com.zentevik.ui.dashboard.rankingtabs.RankingFragment
import com.zentevik.utils.AppUtils
import com.zentevik.utils.LocaleManager
import com.google.android.gms.ads.MobileAds
import org.json.JSONObject

/**
 * Implementing DrawsTabListener lets callers holding this activity switch it to the draws view.
 */
class DashboardActivity : AppCompatActivity(), View.OnClickListener, DrawsTabListener {

    /**
     * Tab index: 0 feed, 1 matches, 2 contest, 3 ranking, 4 following. The tabs list in onCreate
     * relies on this order.
     */
    private var currentTab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        MobileAds.initialize(this)

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        setTabClickListeners()
        // The feed is set up first so that a notification routed by handleIntent can then replace
        // it with another tab.
        if (savedInstanceState == null) {
            showInitialFeed()
            handleIntent(intent)
        } else {
            // Recreated (e.g. rotated): the fragments come back on their own, so only the tab the
            // user was on is shown again, and the notification is not routed a second time.
            currentTab = savedInstanceState.getInt("currentTab")
            // Indexed by currentTab, so saved value 3 picks the ranking tab and its coloured icon.
            val tabs = listOf(R.id.feed to R.drawable.ic_feed_color, R.id.matches to R.drawable.ic_cal_filled,
                R.id.contest to R.drawable.ic_contest_color, R.id.ranking to R.drawable.ic_ranking_color,
                R.id.following to R.drawable.ic_following_color)
            selectTab(findViewById(tabs[currentTab].first), tabs[currentTab].second)
            // No fragment is replaced here, so the containers are switched by hand to match what
            // replaceFragment would have shown for a non-feed tab.
            if (currentTab != 0) {
                findViewById<FrameLayout>(R.id.containerFeeds)?.let { AppUtils.hideView(it) }
                findViewById<FrameLayout>(R.id.container)?.let { AppUtils.showView(it) }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentTab", currentTab)
    }

    /**
     * Routes a later intent delivered to this running instance the same way as the first one.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Does nothing when the intent has no "json" extra or the payload has no "type". A type not
     * listed below is ignored too.
     */
    private fun handleIntent(intent: Intent?) {
        intent?.let {
            if (it.hasExtra("json")) {
                val jsonStr = it.getStringExtra("json")
                val json = JSONObject(jsonStr)
                json.let { jsonObject ->
                    val bundle = Bundle()
                    if (jsonObject.has("type")) {
                        // Payload values come from a Firebase data map as strings, so they match
                        // these string literals.
                        when (jsonObject.get("type")) {
                            "SOCIAL" -> openNotificationTarget(jsonObject)
                            "NEWS" -> openNotificationTarget(jsonObject)
                            "CONTEST" -> showContestTab(null)
                            "CONTEST_PRIZE" -> {
                                // Each contest type opens the same tab and only changes which view
                                // the fragment is told to show.
                                bundle.putString("showFragment", "prize")
                                showContestTab(bundle)
                            }
                            "CONTEST_POINTS" -> {
                                bundle.putString("showFragment", "points")
                                showContestTab(bundle)
                            }
                            "CONTEST_SCORE" -> {
                                bundle.putString("showFragment", "scores")
                                showContestTab(bundle)
                            }
                            "RANKING_NOTIFICATION" -> {
                                // Both ranking types open the ranking tab and differ only in the
                                // showTab index, 0 or 1.
                                bundle.putInt("showTab", 0)
                                showRankingTab(bundle)
                            }
                            "DRAW_NOTIFICATION" -> {
                                bundle.putInt("showTab", 1)
                                showRankingTab(bundle)
                            }
                            "LIVE_SCORE" -> {
                                // Live scores open the matches tab at showTab index 1.
                                bundle.putInt("showTab", 1)
                                showMatchesTab(bundle)
                            }
                            "COMMENT" -> openCommentDetail(jsonObject)
                        }
                    }
                }
            }
        }
    }

    /**
     * Always shows the feed first. For a "NEWS" payload the fragment also gets showNews, and
     * handleIntent then opens the news target as well.
     */
    private fun showInitialFeed() {
        selectTab(findViewById<TextView>(R.id.feed), R.drawable.ic_feed_color)

        val feedFragment = FeedFragment()
        if (intent?.hasExtra("json") == true) {
            val jsonStr = intent?.getStringExtra("json")
            val json = JSONObject(jsonStr)
            json.let {
                if (it.has("type") && it.get("type") == "NEWS") {
                    val bundle = Bundle()
                    bundle.putBoolean("showNews", true)
                    feedFragment.arguments = bundle
                }
            }
        }

        // isMain true places the feed in containerFeeds, which is kept apart from the other tabs.
        replaceFragment(feedFragment, "FeedFragment", true)

        intent?.let {
            // An "isContest" extra moves straight on to the contest tab after the feed is set up.
            if (it.hasExtra("isContest")) {
                showContestTab(null)
            }
        }
    }

    /**
     * Greys every tab's text and icon so that selectTab only has to colour the chosen one.
     */
    private fun resetTabStyles() {
        findViewById<TextView>(R.id.feed).setTextColor(ContextCompat.getColor(this, R.color.textGrey4A))
        findViewById<TextView>(R.id.matches).setTextColor(ContextCompat.getColor(this, R.color.textGrey4A))
        findViewById<TextView>(R.id.contest).setTextColor(ContextCompat.getColor(this, R.color.textGrey4A))
        findViewById<TextView>(R.id.ranking).setTextColor(ContextCompat.getColor(this, R.color.textGrey4A))
        findViewById<TextView>(R.id.following).setTextColor(ContextCompat.getColor(this, R.color.textGrey4A))

        findViewById<TextView>(R.id.feed).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_feed_grey, 0, 0)
        findViewById<TextView>(R.id.matches).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_cal_unfilled, 0, 0)
        findViewById<TextView>(R.id.contest).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_color_grey, 0, 0)
        findViewById<TextView>(R.id.ranking).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_ranking_grey, 0, 0)
        findViewById<TextView>(R.id.following).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_following_grey, 0, 0)
    }

    private fun setTabClickListeners() {
        findViewById<TextView>(R.id.feed).setOnClickListener(this)
        findViewById<TextView>(R.id.matches).setOnClickListener(this)
        findViewById<TextView>(R.id.contest).setOnClickListener(this)
        findViewById<TextView>(R.id.ranking).setOnClickListener(this)
        findViewById<TextView>(R.id.following).setOnClickListener(this)
    }

    /**
     * postId may hold "post,comment". For example, "12,34" with no commentId key gives postId "12"
     * and commentId "34". An explicit commentId wins over the second part, and any parts after the
     * second are ignored.
     */
    private fun openCommentDetail(json: JSONObject) {
        val commentIntent = Intent(this, CommentsDetailActivity::class.java)
        if (json.has("commentId")) {
            commentIntent.putExtra("commentId", json.getString("commentId"))
        }
        if (json.has("postId")) {
            val postId = json.getString("postId")
            if (postId.contains(",")) {
                if (!json.has("commentId")) {
                    commentIntent.putExtra("commentId", postId.split(",")[1])
                }
                commentIntent.putExtra("postId", postId.split(",")[0])
            } else {
                commentIntent.putExtra("postId", json.getString("postId"))
            }
        }
        if (json.has("media-url")) {
            commentIntent.putExtra("media-url", json.getString("media-url"))
        }
        startActivity(commentIntent)
    }

    /**
     * Each call builds a new ContestFragment, so the tab always restarts with the given arguments,
     * or none.
     */
    private fun showContestTab(data: Bundle?) {
        selectTab(findViewById<TextView>(R.id.contest), R.drawable.ic_contest_color)
        val contestFragment = ContestFragment().apply {
            if (data != null) arguments = data
        }
        replaceFragment(contestFragment, "ContestsFragment", false)
        currentTab = 2
    }

    /**
     * Only the target container is shown. The transactions are not added to the back stack, so tab
     * switches never raise backStackEntryCount for onBackPressed.
     */
    private fun replaceFragment(fragment: Fragment, tag: String, isMain: Boolean) {
        if (isMain) {
            findViewById<FrameLayout>(R.id.container)?.let { AppUtils.hideView(it) }
            findViewById<FrameLayout>(R.id.containerFeeds)?.let { AppUtils.showView(it) }
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.containerFeeds, fragment, tag)
            ft.commit()
        } else {
            findViewById<FrameLayout>(R.id.containerFeeds)?.let { AppUtils.hideView(it) }
            findViewById<FrameLayout>(R.id.container)?.let { AppUtils.showView(it) }
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.container, fragment, tag)
            ft.commit()
        }
    }

    private fun showMatchesTab(data: Bundle?) {
        selectTab(findViewById<TextView>(R.id.matches), R.drawable.ic_cal_filled)
        val matchesFragment = MatchesFragment().apply {
            if (data != null) arguments = data
        }
        replaceFragment(matchesFragment, "MatchesFragment", false)
        currentTab = 1
    }

    private fun showRankingTab(data: Bundle?) {
        selectTab(findViewById<TextView>(R.id.ranking), R.drawable.ic_ranking_color)
        val rankingFragment = RankingFragment().apply {
            if (data != null) arguments = data
        }
        replaceFragment(rankingFragment, "RankingFragment", false)
        currentTab = 3
    }

    /**
     * Highlights one tab after resetting all five. The drawable is the coloured icon for that tab.
     */
    private fun selectTab(view: TextView, drawable: Int) {
        resetTabStyles()
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawable, 0, 0)
        view.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
    }

    /**
     * Opens the ranking tab with an isDraws flag instead of showTab. Unlike showRankingTab, this
     * method does not switch the two containers' visibility itself.
     */
    override fun showDraws() {
        selectTab(findViewById<TextView>(R.id.ranking), R.drawable.ic_ranking_color)
        val rankingFragment = RankingFragment().apply {
            val bundle = Bundle().apply { putBoolean("isDraws", true) }
            arguments = bundle
        }
        currentTab = 3
        AppUtils.openFragment(supportFragmentManager, rankingFragment, R.id.container, "RankingFragment", false)
    }

    /**
     * Wraps the base context before the activity uses it, so resources follow the app's chosen
     * locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.wrapContext(newBase))
    }

    /**
     * The order of the branches matters. A payload with both "link" and "postId" but no
     * "instaLink" opens the link, and a payload with none of these keys does nothing.
     */
    fun openNotificationTarget(json: JSONObject) {
        when {
            json.has("instaLink") && json.has("postId") -> openCommentDetail(json)
            json.has("link") -> {
                // Links open in a Custom Tab when Chrome is installed, otherwise in the in-app browser
                try {
                    packageManager.getPackageInfo("com.android.chrome", 0)
                    AppUtils.openUrlInCustomTab(this, json.getString("link"))
                } catch (e: PackageManager.NameNotFoundException) {
                    startActivity(Intent(this, DetailActivity::class.java).apply {
                        putExtra("url", json.getString("link"))
                    })
                }
            }
            json.has("postId") -> openCommentDetail(json)
        }
    }

    /**
     * Back pops any back stack first. On the matches tab (1) it finishes at once. On any other tab
     * it returns to the feed if the feed is hidden, and finishes if the feed is showing. For
     * example, from ranking (3), one Back shows the feed and a second Back closes the activity.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else if (currentTab != 1) {
            val feedsContainer = findViewById<FrameLayout>(R.id.containerFeeds)
            if (feedsContainer.visibility == View.VISIBLE) {
                finish()
            } else {
                selectTab(findViewById<TextView>(R.id.feed), R.drawable.ic_feed_color)
                findViewById<FrameLayout>(R.id.container)?.let { AppUtils.hideView(it) }
                findViewById<FrameLayout>(R.id.containerFeeds)?.let { AppUtils.showView(it) }
                currentTab = 0
            }
        } else {
            finish()
        }
    }

    /**
     * Tapping the feed only swaps containers, so the existing FeedFragment is kept. Tapping it
     * while already on the feed refreshes it instead. The other tabs build a new fragment on every
     * tap.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.feed -> {
                if (currentTab == 0) {
                    (supportFragmentManager.findFragmentByTag("FeedFragment") as? FeedFragment)?.refresh()
                }
                selectTab(findViewById<TextView>(R.id.feed), R.drawable.ic_feed_color)
                findViewById<FrameLayout>(R.id.container)?.let { AppUtils.hideView(it) }
                findViewById<FrameLayout>(R.id.containerFeeds)?.let { AppUtils.showView(it) }
                currentTab = 0
            }
            R.id.matches -> showMatchesTab(null)
            R.id.contest -> showContestTab(null)
            R.id.ranking -> showRankingTab(null)
            R.id.following -> {
                selectTab(findViewById<TextView>(R.id.following), R.drawable.ic_following_color)
                // Following has no show method of its own, so its index 4 is set here.
                replaceFragment(FollowingFragment(), "FollowingFragment", false)
                currentTab = 4
            }
        }
    }
}
