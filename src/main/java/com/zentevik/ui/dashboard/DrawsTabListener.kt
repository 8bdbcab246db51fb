/*
 * Lets callers ask DashboardActivity to open the ranking tab's draws view.
 */
package com.zentevik.ui.dashboard

interface DrawsTabListener {
    fun showDraws()
}
