/*
 * Each added tab gets a fixed index and a click listener that routes to setCurrentItem, which
 * moves the selected state and fires the callbacks. Tabs share the row's width equally through
 * weight 1.
 */
package com.tools.tiantianshouru.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.tools.tiantianshouru.tab.TabModel

/**
 * A row of tabs; tapping one selects it and tells the listener.
 */
class BottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int)
        fun onTabUnselected(position: Int)
        fun onTabReselected(position: Int)
    }

    private val tabs = ArrayList<TabModel>()
    private var listener: OnTabSelectedListener? = null

    var currentItemPosition = 0
        private set

    init {
        orientation = HORIZONTAL
    }

    fun addItem(tab: TabModel): BottomBar {
        val position = tabs.size
        tabs.add(tab)
        tab.setOnClickListener { setCurrentItem(position) }
        // Only the tab at currentItemPosition starts selected, so adding tabs never fires a
        // callback.
        tab.isSelected = position == currentItemPosition
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        return this
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        this.listener = listener
    }

    fun setCurrentItem(position: Int) {
        val prePosition = currentItemPosition
        // Tapping the current tab only reports a reselect, and the selection stays as it is.
        if (position == prePosition) {
            listener?.onTabReselected(position)
            return
        }
        currentItemPosition = position
        tabs.forEachIndexed { index, tab -> tab.isSelected = index == position }
        // Selected is reported before unselected, and the old index serves as both prePosition and
        // the unselected position. For example, moving from tab 0 to tab 2 gives onTabSelected(2,
        // 0) and then onTabUnselected(0).
        listener?.onTabSelected(position, prePosition)
        listener?.onTabUnselected(prePosition)
    }
}
