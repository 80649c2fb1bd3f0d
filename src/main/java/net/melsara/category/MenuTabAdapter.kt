/*
 * Supplies exactly two ViewPager2 pages: position 0 builds an ExplainFragment with true, and
 * position 1 builds one with false.
 */
package net.melsara.category

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class MenuTabAdapter(activity: ExplainActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return if (position == 0) ExplainFragment.newInstance(true)
        else ExplainFragment.newInstance(false)
    }
}
