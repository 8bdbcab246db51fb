/*
 * Supplies a fixed list of fragments and matching titles to a ViewPager: position i returns
 * fragmentList[i] and titles[i], so titles needs an entry for every fragment.
 */
package com.zentevik.ui.dashboard.feed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FeedPagerAdapter(fm: FragmentManager, private var fragmentList: List<Fragment>, private var titles: List<String>) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

}
