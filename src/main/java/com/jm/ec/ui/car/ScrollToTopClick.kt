/*
 * Click handler that smoothly scrolls the host's recycler back to position zero and ignores the
 * clicked view.
 */
package com.jm.ec.ui.car

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jm.ec.R

class ScrollToTopClick(private val host: PurchaseCarBottomDelegate) : (View?) -> Unit {
    override fun invoke(it: View?) {
        host.mRootView.findViewById<RecyclerView>(R.id.recycler).smoothScrollToPosition(0)
    }
}
