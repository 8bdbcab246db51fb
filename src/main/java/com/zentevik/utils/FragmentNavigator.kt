/*
 * Swaps fragments in one container. Each showFragment removes the fragment last shown under
 * currentTag and adds the new one in the same transaction, which is put on the back stack under
 * the new tag. Popping that entry reverses both steps.
 */
package com.zentevik.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentNavigator(private val fragmentManager: FragmentManager, private val containerId: Int) {

    private var currentTag: String? = null

    private fun setCurrentTag(tag: String) {
        currentTag = tag
    }

    fun showFragment(fragment: Fragment, tag: String) {
        val fragmentTransaction = fragmentManager.beginTransaction()

        // On the first call currentTag is null, no fragment is found, and nothing is removed.
        val current = fragmentManager.findFragmentByTag(currentTag)
        if(current != null)
            fragmentTransaction.remove(current)

        fragmentTransaction
                .add(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit()
        setCurrentTag(tag)
    }
}
