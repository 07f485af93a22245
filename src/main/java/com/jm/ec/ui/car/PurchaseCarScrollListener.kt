/*
 * Shows the scroll-to-top button once the list has scrolled past a small offset and hides it again
 * near the top.
 */
package com.jm.ec.ui.car

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jm.ec.R
import com.jm.ui.widget.AttachButton

class PurchaseCarScrollListener(val delegate: PurchaseCarBottomDelegate) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // The offset is scaled so 600 px maps to 255, which crosses 20 at about 47 px: an offset
        // of 60 gives 25.5, so the button shows.
        val alpha = recyclerView.computeVerticalScrollOffset() / 600.0f * 255
        if (alpha > 20) {
            if (delegate.mRootView!!.findViewById<AttachButton>(R.id.iv_pull_top).visibility != View.VISIBLE) {
                delegate.mRootView!!.findViewById<AttachButton>(R.id.iv_pull_top).visibility = View.VISIBLE
            }
        } else {
            if (delegate.mRootView!!.findViewById<AttachButton>(R.id.iv_pull_top).visibility != View.GONE) {
                delegate.mRootView!!.findViewById<AttachButton>(R.id.iv_pull_top).visibility = View.GONE
            }
        }
    }
}
