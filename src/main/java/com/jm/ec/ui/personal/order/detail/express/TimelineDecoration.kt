package com.jm.ec.ui.personal.order.detail.express

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the express route as a timeline in a left gutter of timelineWidth px: a grey line through
 * every row and a dot per row, dotTop px below the row's top. The first (latest) row's dot is
 * dotSize across in the highlight color; the others are half that size and grey.
 */
class TimelineDecoration(
    private val timelineWidth: Int,
    private val dotSize: Int,
    private val dotTop: Int,
    @ColorInt private val highlightColor: Int
) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val grey = Color.parseColor("#E5E5E5")

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = timelineWidth
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val x = parent.paddingLeft + timelineWidth / 2f
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            val dotY = child.top + dotTop + dotSize / 2f
            paint.color = grey
            paint.strokeWidth = 2f
            c.drawLine(
                x, if (position == 0) dotY else child.top.toFloat(),
                x, if (position == last) dotY else child.bottom.toFloat(), paint
            )
            paint.color = if (position == 0) highlightColor else grey
            c.drawCircle(x, dotY, if (position == 0) dotSize / 2f else dotSize / 4f, paint)
        }
    }
}
