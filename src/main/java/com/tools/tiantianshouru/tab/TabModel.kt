/*
 * Builds a bottom-bar tab in code as a vertical, centred LinearLayout with an ImageView above a
 * TextView. The setSelected override tints both children with one colour whenever the selection
 * changes.
 */
package com.tools.tiantianshouru.tab

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tools.tiantianshouru.R

/**
 * One tab of the bottom bar: its icon over its title, both in the selected colour when selected.
 */
class TabModel(context: Context, iconRes: Int, title: String) : LinearLayout(context) {

    /**
     * Declared before the init block, so both views already exist when init calls setSelected.
     */
    private val icon = ImageView(context)
    val titleView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        icon.setImageResource(iconRes)
        titleView.text = title
        addView(icon)
        addView(titleView)
        // This runs the override below, so a new tab starts in the unselected colour instead of
        // untinted.
        isSelected = false
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        val color = ContextCompat.getColor(context, if (selected) R.color.tab_selected else R.color.tab_unselected)
        icon.setColorFilter(color)
        titleView.setTextColor(color)
    }
}
