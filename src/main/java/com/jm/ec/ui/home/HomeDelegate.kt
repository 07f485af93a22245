/*
 * Hosts the home tab and embeds one of two child home screens into one of two containers in its
 * layout, showing that container and hiding the other. onBindView picks the child from
 * LoginHelper.isQFKX(). Once lazy initialization runs, a "LOGIN_ROLE" string event from
 * LiveEventBus switches it again: the value "6" selects HomeControllerBottomDelegate and any other
 * value selects HomeBottomDelegate. Lazy init also refreshes the cart count through
 * RequestShopNumHelper.
 */
package com.jm.ec.ui.home

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.delegates.bottom.BottomItemDelegate
import com.jm.core.helper.LoginHelper
import com.jm.ec.R
import com.jm.ec.app.helper.RequestShopNumHelper
import com.jm.ec.ui.home.salecontroller.HomeControllerBottomDelegate

class HomeDelegate : BottomItemDelegate() {

    override fun setLayout(): Any {
        return R.layout.delegate_new_home
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initUI()
    }

    /**
     * Both containers are set on every call so exactly one is visible, and the child delegate is
     * loaded into the one that is shown.
     */
    private fun initUI() {
        if (LoginHelper.isQFKX()) {
            mRootView.findViewById<LinearLayout>(R.id.container_qfkx_sale_home).visibility =
                View.VISIBLE
            mRootView.findViewById<LinearLayout>(R.id.container_jinzhuan_sale_home).visibility =
                View.GONE
            supportDelegate.loadRootFragment(
                R.id.container_qfkx_sale_home,
                HomeControllerBottomDelegate()
            )
        } else {
            mRootView.findViewById<LinearLayout>(R.id.container_qfkx_sale_home).visibility =
                View.GONE
            mRootView.findViewById<LinearLayout>(R.id.container_jinzhuan_sale_home).visibility =
                View.VISIBLE
            supportDelegate.loadRootFragment(R.id.container_jinzhuan_sale_home, HomeBottomDelegate())
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The observer is tied to this delegate's lifecycle, so events are delivered only while it
        // is active and stop once it is destroyed.
        LiveEventBus.get<String>(
            "LOGIN_ROLE",
            String::class.java
        ).observe(this) { result -> updateUI(result) }

        //更新购物车数据
        RequestShopNumHelper.showNumber()
    }

    private fun updateUI(result: String) {
        // The payload is compared as a string, so "6" matches while "06" or " 6" fall to the else
        // branch.
        if (result == "6") {
            mRootView.findViewById<LinearLayout>(R.id.container_qfkx_sale_home).visibility =
                View.VISIBLE
            mRootView.findViewById<LinearLayout>(R.id.container_jinzhuan_sale_home).visibility =
                View.GONE
            supportDelegate.loadRootFragment(
                R.id.container_qfkx_sale_home,
                HomeControllerBottomDelegate()
            )
        } else {
            mRootView.findViewById<LinearLayout>(R.id.container_qfkx_sale_home).visibility =
                View.GONE
            mRootView.findViewById<LinearLayout>(R.id.container_jinzhuan_sale_home).visibility =
                View.VISIBLE
            supportDelegate.loadRootFragment(R.id.container_jinzhuan_sale_home, HomeBottomDelegate())
        }
    }
}
