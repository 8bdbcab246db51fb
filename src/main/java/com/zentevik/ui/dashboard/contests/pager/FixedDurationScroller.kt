/*
 * Forces a fixed 600 ms onto every scroll started through either startScroll overload, ignoring
 * any duration a caller passes; PlayFragment swaps it into its ViewPager.
 */
package com.zentevik.ui.dashboard.contests.pager

import android.content.Context
import android.widget.Scroller

class FixedDurationScroller(context: Context) : Scroller(context) {

    private val duration = 600 // Scroll duration in milliseconds

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, this.duration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, this.duration)
    }
}
