/*
 * Hosts the cart tab and loads one of two cart screens as a child fragment:
 * MultiplePurchaseCarBottomDelegate for multi-store accounts, PurchaseCarBottomDelegate otherwise.
 * onBindView makes the choice from LoginHelper's account state. After lazy init, each Boolean
 * posted on the MULTIPLE_STORE LiveEventBus channel repeats the same choice. The two containers
 * are toggled so that only the one holding the newly loaded child is visible.
 */
package com.jm.ec.ui.car

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.delegates.bottom.BottomItemDelegate
import com.jm.core.helper.LoginHelper
import com.jm.ec.R
import com.jm.ec.ui.car.multiple.MultiplePurchaseCarBottomDelegate

class PurchaseCarDelegate : BottomItemDelegate() {


    override fun setLayout(): Any = R.layout.delegate_new_purchase_car

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initUI()
    }

    /**
     * Each branch loads a new delegate as the root of its container. The other container is only
     * hidden; nothing here removes what it holds.
     */
    private fun initUI() {
        if (LoginHelper.isMultipleStoreAccount()) {
            mRootView.findViewById<LinearLayout>(R.id.container_multi_home).visibility = View.VISIBLE
            mRootView.findViewById<LinearLayout>(R.id.container_single_home).visibility = View.GONE
            val delegate = MultiplePurchaseCarBottomDelegate()
            supportDelegate.loadRootFragment(R.id.container_multi_home, delegate)
        } else {
            mRootView.findViewById<LinearLayout>(R.id.container_multi_home).visibility = View.GONE
            mRootView.findViewById<LinearLayout>(R.id.container_single_home).visibility = View.VISIBLE
            val delegate = PurchaseCarBottomDelegate()
            supportDelegate.loadRootFragment(R.id.container_single_home, delegate)
        }
    }

    /**
     * The observer is tied to this delegate's lifecycle, so it is removed when the delegate is
     * destroyed. Posts are handled only after onLazyInitView has run.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        LiveEventBus.get("MULTIPLE_STORE", Boolean::class.java)
            .observe(this, Observer { result ->
                updateUI(result)
            })
    }

    /**
     * This is the same switch as initUI, but it is driven by the posted flag instead of
     * LoginHelper. Each post loads a fresh delegate even when the value is unchanged; e.g. two
     * true posts load two MultiplePurchaseCarBottomDelegate instances into container_multi_home.
     */
    private fun updateUI(result: Boolean) {
        if (result) {
            mRootView.findViewById<LinearLayout>(R.id.container_multi_home).visibility = View.VISIBLE
            mRootView.findViewById<LinearLayout>(R.id.container_single_home).visibility = View.GONE
            val delegate = MultiplePurchaseCarBottomDelegate()
            supportDelegate.loadRootFragment(R.id.container_multi_home, delegate)
        } else {
            mRootView.findViewById<LinearLayout>(R.id.container_multi_home).visibility = View.GONE
            mRootView.findViewById<LinearLayout>(R.id.container_single_home).visibility = View.VISIBLE
            val delegate = PurchaseCarBottomDelegate()
            supportDelegate.loadRootFragment(R.id.container_single_home, delegate)
        }
    }

}
