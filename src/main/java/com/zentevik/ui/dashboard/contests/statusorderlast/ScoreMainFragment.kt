/*
 * Hosts the score screen: a toolbar, a two-segment month/year switch and a view pager that holds
 * two ScoresFragment pages. onViewCreated wires the switch and back button first, then builds the
 * pager. Pressing a segment restyles both segments and moves the pager to the matching page. The
 * child pages call bindUserDetails after each successful load to fill the current user's summary
 * at the top, which is hidden for guest sessions.
 */
package com.zentevik.ui.dashboard.contests.statusorderlast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zentevik.R
import com.zentevik.network.model.contests.scores.UserDetails
import com.zentevik.utils.AppUtils
import com.zentevik.utils.PrefsManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.fragment_score.*

class ScoreMainFragment : Fragment() {
    // Pages handed to the pager adapter; the list is built in setupPager.
    private var fragments: ArrayList<Fragment>? = null
    private lateinit var adapter: ScorePagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_score, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabs()
        setupPager()
    }

    /**
     * sets up back navigation and the month / year tab switches
     */
    private fun setupTabs() {
        toolbar.setNavigationOnClickListener {
            // Back pops this fragment's manager stack; nothing happens while fragmentManager is
            // null.
            fragmentManager?.popBackStack()
        }
        // Month selected: the left segment is drawn as on with white text, the right one as off
        // with grey text.
        tvThisMonth.setOnClickListener {
            tvThisMonth.setBackgroundResource(R.drawable.drawable_selector_on_left)
            txt_year.setBackgroundResource(R.drawable.drawable_selector_off_right)
            tvThisMonth.setTextColor(ContextCompat.getColor(tvThisMonth.context, R.color.white))
            txt_year.setTextColor(ContextCompat.getColor(tvThisMonth.context, R.color.textGrey4A))
            // Page 0 is the monthly list created with flag 1.
            scoreviewpager?.currentItem = 0
        }
        txt_year.setOnClickListener {
            tvThisMonth.setBackgroundResource(R.drawable.drawable_selector_off_left)
            txt_year.setBackgroundResource(R.drawable.drawable_selector_on_right)
            tvThisMonth.setTextColor(ContextCompat.getColor(tvThisMonth.context, R.color.textGrey4A))
            txt_year.setTextColor(ContextCompat.getColor(tvThisMonth.context, R.color.white))
            // Page 1 is the yearly list; ScoresFragment treats any flag other than 1 as yearly.
            scoreviewpager?.currentItem = 1
        }
    }

    /**
     * sets up view pager
     */
    private fun setupPager() {
        fragments = ArrayList()
        fragments?.add(ScoresFragment.FACTORY.newInstance(1))
        fragments?.add(ScoresFragment.FACTORY.newInstance(2))

        // childFragmentManager makes the pages children of this fragment, which is how they reach
        // it through parentFragment.
        adapter = ScorePagerAdapter(childFragmentManager, fragments ?: ArrayList())
        scoreviewpager?.adapter = adapter
        // A limit of 2 keeps both pages alive, so both load when the screen opens and keep their
        // lists when the user switches tabs.
        scoreviewpager?.offscreenPageLimit = 2
    }

    /**
     * binds view with user score details
     *
     * @param details UserDetails
     */
    fun bindUserDetails(details: UserDetails?) {
        // Only signed-in users see their own rank row; guests have the top row and the bottom
        // image hidden.
        if (!PrefsManager.getInstance().getBoolean("is_guest_login", false)) {
            llTop?.let { AppUtils.showView(it) }
            imgBottom?.let { AppUtils.showView(it) }
            // A missing rank or score is shown as "0".
            tvRank.text = "${details?.rank ?: 0}"
            tvPoints.text = "${details?.score ?: 0}"
            tvMyName.text = details?.userId?.userName
            // Glide.with(this) ties these image loads to this fragment's lifecycle.
            Glide.with(this).load(details?.userId?.country?.image?.thumbnail).apply(RequestOptions().centerCrop()).into(imgflag)
            Glide.with(this).load(details?.userId?.image?.thumbnail).apply(RequestOptions().circleCrop().placeholder(R.drawable.ic_player_profile_icon)).into(ivPlayer)
        } else {
            imgBottom?.let { AppUtils.hideView(it) }
            AppUtils.hideView(llTop)
        }
    }

}
