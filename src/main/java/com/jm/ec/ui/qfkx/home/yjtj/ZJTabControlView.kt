/*
 * setItems builds the children, one TextView per title. It keeps titles, values and selectedIndex
 * as the state that select and updateTabs read. updateTabs recolours each child from
 * selectedIndex: white text on the theme colour for the selected cell, theme-coloured text on
 * transparent for the others.
 */
package com.jm.ec.ui.qfkx.home.yjtj

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ConvertUtils
import com.jm.ec.R

/**
 * Segmented tabs: one equal-width cell per title. setItems shows the titles with the first one
 * selected and does not notify; tapping another tab selects it and passes its title and value
 * to the listener.
 */
class ZJTabControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var titles: Array<String> = arrayOf()
    private var values: Array<String> = arrayOf()
    private var selectedIndex = 0
    private var listener: ((tabTitle: String, tabValue: String) -> Unit)? = null
    private val themeColor = ContextCompat.getColor(context, R.color.app_theme_color)

    init {
        orientation = HORIZONTAL
        background = GradientDrawable().apply {
            setStroke(ConvertUtils.dp2px(1f), themeColor)
            cornerRadius = ConvertUtils.dp2px(4f).toFloat()
        }
    }

    fun setItems(titles: Array<String>, values: Array<String>) {
        this.titles = titles
        this.values = values
        // Resetting to 0 means a later tap on the first cell is ignored by select, even if another
        // tab was chosen before this call.
        selectedIndex = 0
        removeAllViews()
        titles.forEachIndexed { index, title ->
            addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                textSize = 13f
                setPadding(0, ConvertUtils.dp2px(6f), 0, ConvertUtils.dp2px(6f))
                // Each click handler captures its own index, which stays valid for its cell until
                // setItems rebuilds the row.
                setOnClickListener { select(index) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        updateTabs()
    }

    fun setOnTabSelectionChangedListener(listener: (tabTitle: String, tabValue: String) -> Unit) {
        this.listener = listener
    }

    private fun select(index: Int) {
        // values is read at the same index as titles. So values needs at least as many entries as
        // titles, or a tap on a later tab throws.
        if (index == selectedIndex) return
        selectedIndex = index
        updateTabs()
        listener?.invoke(titles[index], values[index])
    }

    private fun updateTabs() {
        for (i in 0 until childCount) {
            val tab = getChildAt(i) as TextView
            val selected = i == selectedIndex
            tab.setTextColor(if (selected) Color.WHITE else themeColor)
            tab.setBackgroundColor(if (selected) themeColor else Color.TRANSPARENT)
        }
    }
}
