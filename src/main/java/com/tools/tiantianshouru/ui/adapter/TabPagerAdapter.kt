/*
 * FragmentPagerAdapter over the category list. There is one TaskListFragment per category, built
 * from its id and titled with its name. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page
 * on screen is resumed.
 */
package com.tools.tiantianshouru.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.tools.tiantianshouru.model.TabModel
import com.tools.tiantianshouru.ui.fragment.TaskListFragment

/**
 * One page of tasks for each category, titled by the category's name.
 */
class TabPagerAdapter(fm: FragmentManager, private val data: List<TabModel>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Each page gets only the category id through newInstance's arguments.
     */
    override fun getItem(position: Int): Fragment = TaskListFragment.newInstance(data[position].id)

    override fun getCount(): Int = data.size

    override fun getPageTitle(position: Int): CharSequence? = data[position].name
}
