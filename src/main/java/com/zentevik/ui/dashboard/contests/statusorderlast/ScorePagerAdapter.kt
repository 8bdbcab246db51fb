/*
 * Supplies the score pager's pages by position from the given list; the count is fixed, so the
 * list must hold at least two fragments.
 */
package com.zentevik.ui.dashboard.contests.statusorderlast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

internal class ScorePagerAdapter(fm: FragmentManager, fragList: ArrayList<Fragment>) : FragmentPagerAdapter(fm) {

    private val fragments: ArrayList<Fragment> = fragList

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        // Fixed at two pages, whatever the size of the list.
        return 2
    }

}
