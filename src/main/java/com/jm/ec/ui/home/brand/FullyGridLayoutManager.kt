package com.jm.ec.ui.home.brand

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A grid that measures all of its rows, so a wrap_content list inside a scrolling parent shows
 * every brand instead of one screen's worth.
 */
class FullyGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    override fun isAutoMeasureEnabled(): Boolean = true
}
