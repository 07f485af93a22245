/*
 * Shows the confirmation screen after paying for someone else's order. The create factory packs
 * the amount and order number into the fragment arguments, onCreate reads them back into fields,
 * and onBindView fills the title, order number and amount, then wires four click handlers. The
 * back arrow pops this screen, two buttons replace it with the home screen or the order list, and
 * the call button asks for phone permission before opening the dialer. The status bar is reapplied
 * each time the screen becomes visible.
 */
package com.jm.ec.ui.car.pay

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.utils.permission.askPermission
import com.jm.ec.R
import com.jm.ec.ui.EcBottomDelegate
import com.jm.ec.ui.personal.order.MyOrderParentDelegate

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

//给别人支付成功
class PayToOtherSuccessDelegate : ZenriRioDelegate() {

    override fun setLayout(): Any {
        return R.layout.delegate_pay_to_other_success
    }

    companion object {
        private const val ARGS_PAY_MONEY = "ARGS_PAY_MONEY"
        private const val ARGS_ORDER_NUMBER = "ARGS_ORDER_NUMBER"
        /**
         * Both values go into the arguments bundle under private keys, so onCreate can read them
         * back when the fragment is created.
         */
        fun create(payMoney: String,orderNumber: String): PayToOtherSuccessDelegate {
            val delegate = PayToOtherSuccessDelegate()
            val bundle: Bundle = Bundle()
            bundle.putString(ARGS_PAY_MONEY, payMoney)
            bundle.putString(ARGS_ORDER_NUMBER, orderNumber)
            delegate.arguments = bundle
            return delegate
        }
    }

    private var payMoney = ""
    private var orderNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments or a key are missing, the field stays an empty string, so initView
        // shows a blank order number and a bare "¥".
        payMoney = arguments?.getString(ARGS_PAY_MONEY)?:""
        orderNumber = arguments?.getString(ARGS_ORDER_NUMBER)?:""
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView(){
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "支付成功"
        mRootView.findViewById<TextView>(R.id.tv_order_number).text = orderNumber
        // The amount is shown exactly as passed, with no number formatting; "12.50" becomes
        // "¥12.50".
        mRootView.findViewById<TextView>(R.id.tv_pay_money).text = "¥${payMoney}"
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
        mRootView.findViewById<TextView>(R.id.tv_go_home_delegate).onClick {
            // startWithPop removes this screen while starting the next, so going back from home
            // does not return here.
            supportDelegate.startWithPop(EcBottomDelegate())
        }
        mRootView.findViewById<TextView>(R.id.tv_go_order_delegate).onClick {
            supportDelegate.startWithPop(MyOrderParentDelegate.create(0))
        }
        mRootView.findViewById<TextView>(R.id.tv_call_mobile).onClick {
            //请求电话权限
            val perms = arrayOf(Manifest.permission.CALL_PHONE)
            // The block runs only after the call permission is granted. The message string is
            // passed along with the request.
            askPermission(perms, {
                //用户授予该权限
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:\$055500000000"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The dial intent is started from the host activity, not from this fragment.
                proxyActivity.startActivity(intent)
            }, null, true, "请允许拨打电话权限，联系客服咨询订单状态")
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // onSupportVisible runs again whenever this screen returns to the front, so the status bar
        // styling is reapplied each time.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }


}
