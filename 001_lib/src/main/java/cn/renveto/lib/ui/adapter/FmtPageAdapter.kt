package cn.renveto.lib.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Only the visible page's fragment reaches the resumed state; the others stay started.
 */
class FmtPageAdapter(fm: FragmentManager, fragments: List<Fragment>) :
    FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private lateinit var     fmtList: List<out Fragment>

    /**
     * Assigns fmtList before getCount or getItem can read it.
     */
    init {
        setFragments(fragments)
    }

    fun setFragments(fragments: List<Fragment>) {
        this.fmtList = fragments
        notifyDataSetChanged()
    }


    override fun getItem(position: Int): Fragment {
        return fmtList[position]
    }

    override fun getCount(): Int {
        return fmtList.size
    }


}
