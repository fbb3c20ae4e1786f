package cn.renveto.lib.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Only the visible page's fragment reaches the resumed state; the others stay started.
 */
class FmtPageAdapter(fm: FragmentManager, fragments: List<Fragment>) :
    FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private lateinit var fmtList: List<out Fragment>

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

    /**
     * The id follows the fragment, not the position, so a page finds its own fragment after
     * setFragments; a fragment that left the list is removed from the pager.
     */
    override fun getItemId(position: Int): Long {
        return System.identityHashCode(fmtList[position]).toLong()
    }

    override fun getItemPosition(obj: Any): Int {
        val index = fmtList.indexOf(obj)
        return if (index < 0) POSITION_NONE else index
    }


}
