package com.jm.ec.app.helper.smoothtop

import androidx.recyclerview.widget.RecyclerView

/**
 * Tells the listener the scroll direction once the list has moved more than THRESHOLD px the same
 * way: 上滑 (content moving up, dy > 0) calls onHide, 下滑 calls onShow. Each call is made once per
 * change of direction.
 */
class FabScrollListener(private val listener: HideScrollListener) : RecyclerView.OnScrollListener() {
    private var distance = 0
    private var visible = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (distance > THRESHOLD && visible) {
            listener.onHide()
            visible = false
            distance = 0
        } else if (distance < -THRESHOLD && !visible) {
            listener.onShow()
            visible = true
            distance = 0
        }
        if ((dy > 0 && visible) || (dy < 0 && !visible)) {
            distance += dy
        }
    }

    companion object {
        private const val THRESHOLD = 20
    }
}
