/*
 * Shows the detail page of one after-sale request (a refund or a return) and lets the user act on
 * it. onLazyInitView starts two requests together. One loads the original order by its id and
 * fills the contact and address views. The other loads the after-sale record by its order number
 * and runs a when over its state to choose which sections, texts and step styles appear. The
 * fragment receives both keys only through create, which puts them in the arguments that onCreate
 * reads back. The action button's label, set by that state, is also what its click listener
 * switches on to either submit a courier number or withdraw the request.
 */
package com.jm.ec.ui.personal.order.aftersale

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.ext.setDINTypeface
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.parseAfterSaleDetailData
import com.jm.ec.app.helper.parseOrderDetailData
import com.jm.ec.ui.car.PicDetailAdapter
import com.jm.ec.ui.personal.order.detail.OrderDetailEntity
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ui.util.ToastHelper
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 * Description:售后详情
 *
 */
class AfterSaleDetailDelegate : ZenriRioDelegate() {

    /**
     * Read from the arguments in onCreate and defaults to 0 when the key is missing. It is sent
     * only as the id of the order-detail request.
     */
    private var orderId: Int = 0
    /**
     * Key for the after-sale detail, courier-number, withdraw and re-order requests. Defaults to
     * "" when the arguments lack it.
     */
    private var orderNumber = ""
    /**
     * Assigned only in handleAfterSaleDetailInfo on code "200", right before updateAfterSaleUI
     * reads it, so a failed or pending request leaves it unset.
     */
    private lateinit var saleDetailEntity: AfterSaleDetailEntity
    /**
     * Order-level data (customer, contact, phone, address), assigned only in handleOrderDetailInfo
     * on code "200" and read only by updateUserInfoUI.
     */
    private lateinit var userInfoEntity: OrderDetailEntity
    /**
     * Created on first access in initView, so the RecyclerView and the item click listener in
     * initListener share this one instance. Every branch of updateAfterSaleUI replaces its list
     * through setNewData.
     */
    private val picDetailAdapter: PicDetailAdapter by lazy {
        PicDetailAdapter(R.layout.item_shop_pic_detail_list)
    }

    override fun setLayout(): Any = R.layout.delegate_after_sale_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key yields 0 and "" instead of failing. create always writes both
        // keys.
        orderId = arguments?.getInt(ARGS_ID) ?: 0
        orderNumber = arguments?.getString(ARGS_ORDER_NUMBER) ?: ""
    }

    /**
     * Only wires views here. Network loading waits until onLazyInitView, so these listeners exist
     * before any response can change the button label.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "售后详情"
        // Sets the DIN typeface once. Every state branch later puts the price text into this view.
        mRootView.findViewById<TextView>(R.id.tv_return_money).setDINTypeface()
        //商品列表
        mRootView.findViewById<RecyclerView>(R.id.recycler_medicine_detail).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = picDetailAdapter
            // Draws a 1 dp divider between goods rows, inset 10 dp at each end. Sizes pass through
            // dp2px, so they scale with screen density.
            addItemDecoration(
                HorizontalDividerItemDecoration.Builder(requireContext())
                    .color(Color.parseColor("#F1F1F1"))
                    .size(ConvertUtils.dp2px(1f))
                    .margin(ConvertUtils.dp2px(10f), ConvertUtils.dp2px(10f))
                    .build()
            )
        }
    }

    /**
     * The two requests are fired back to back and may finish in either order. Their handlers write
     * disjoint sets of views, so neither depends on the other.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchDetailInfo()
        fetchAfterSaleInfo()
    }

    private fun fetchAfterSaleInfo() {
        // Posts the order number and passes the raw body to handleAfterSaleDetailInfo on success.
        RestClient.builder()
            .url(JApi.APPLY_SALE_SHOP_DETAIL)
            .params("order_number", orderNumber)
            .success {
                handleAfterSaleDetailInfo(it)
            }
            .build()
            .post()
    }

    /**
     * Only the string code "200" counts as success. Any other code closes this page with pop,
     * whereas the order-detail handler only shows the message.
     */
    private fun handleAfterSaleDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            val code = json.getString("code")
            if ("200" == code) {
                // Must be assigned before updateAfterSaleUI, which reads the lateinit field
                // directly.
                saleDetailEntity = parseAfterSaleDetailData(response)

                updateAfterSaleUI()
            } else {
                supportDelegate.pop()
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Maps state to a layout: 0 under review, 1 waiting for the refund, 2 refund succeeded, 3
     * withdrawn, 4 return in progress awaiting a courier number, 5 return succeeded. A value
     * outside 0..5 matches no branch, so the views keep their layout defaults and the goods list
     * stays empty. Each branch sets visibility only for the views it lists.
     */
    private fun updateAfterSaleUI() {
        when (saleDetailEntity.state) {
            // State 0 is the only case that labels the action button "撤销申请" (withdraw request), so
            // a tap here routes to deletePostSaleWithOrderNumber.
            0 -> {
                // 审核中
                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_1).visibility = View.GONE
                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_2).visibility = View.GONE
                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_4).visibility = View.GONE
                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_3).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_apply_express_number).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_sale_order_status).text = "审核中"

                // States 0 and 3 hide layout_7_child, and they are also the two states that leave
                // tv_other_order_number unset.
                mRootView.findViewById<LinearLayoutCompat>(R.id.layout_7_child).visibility = View.GONE

                mRootView.findViewById<TextView>(R.id.tv_order_number_detail).text = saleDetailEntity.orderNumber
                mRootView.findViewById<TextView>(R.id.tv_apply_time).text = saleDetailEntity.createTime
                mRootView.findViewById<TextView>(R.id.tv_return_money).text = saleDetailEntity.price
                mRootView.findViewById<TextView>(R.id.tv_apply_express_number).text = "撤销申请"

                picDetailAdapter.setNewData(saleDetailEntity.goodsList)
            }

            // Here flow_line_2 and the tv_status_3 badge get the e5e5e5 color and drawable, and
            // iv_return_pay is hidden. States 2 and 5 switch both to the app-color styles instead.
            // The action button is hidden, so no action is offered in this state.
            1 -> {
                // 等待商家退款
                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_1).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_flow_title).text = "等待商家退款"
                mRootView.findViewById<TextView>(R.id.tv_flow_money).text = saleDetailEntity.price
                mRootView.findViewById<ImageView>(R.id.iv_return_pay).visibility = View.GONE

                mRootView.findViewById<TextView>(R.id.flow_line_2)
                    .setBackgroundColor(Color.parseColor("#e5e5e5"))
                mRootView.findViewById<TextView>(R.id.tv_status_3)
                    .background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.background_e5e5e5_badge_number_style
                )

                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_2).visibility = View.GONE
                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_4).visibility = View.GONE
                mRootView.findViewById<TextView>(R.id.tv_apply_express_number).visibility = View.GONE
                mRootView.findViewById<TextView>(R.id.tv_sale_order_status).text = "退款中"

                mRootView.findViewById<LinearLayoutCompat>(R.id.layout_7_child).visibility = View.VISIBLE

                mRootView.findViewById<TextView>(R.id.tv_order_number_detail).text = saleDetailEntity.orderNumber
                mRootView.findViewById<TextView>(R.id.tv_other_order_number).text = saleDetailEntity.postSaleNumber

                mRootView.findViewById<TextView>(R.id.tv_apply_time).text = saleDetailEntity.createTime
                mRootView.findViewById<TextView>(R.id.tv_return_money).text = saleDetailEntity.price

                picDetailAdapter.setNewData(saleDetailEntity.goodsList)
            }

            // Shows the same sections as state 1. The differences are that flow_line_2 and
            // tv_status_3 use the app-color styles and iv_return_pay becomes visible.
            2 -> {
                // 恭喜您，退款成功！
                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_1).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_flow_title).text = "恭喜您，退款成功！"
                mRootView.findViewById<TextView>(R.id.tv_flow_money).text = saleDetailEntity.price
                mRootView.findViewById<ImageView>(R.id.iv_return_pay).visibility = View.VISIBLE

                mRootView.findViewById<TextView>(R.id.flow_line_2)
                    .setBackgroundColor(Color.parseColor("#3aaefc"))

                mRootView.findViewById<TextView>(R.id.tv_status_3)
                    .background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.background_app_color_badge_number_style
                )

                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_2).visibility = View.GONE
                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_4).visibility = View.GONE
                mRootView.findViewById<TextView>(R.id.tv_apply_express_number).visibility = View.GONE
                mRootView.findViewById<TextView>(R.id.tv_sale_order_status).text = "退款成功"

                mRootView.findViewById<TextView>(R.id.tv_apply_time).text = saleDetailEntity.createTime
                mRootView.findViewById<TextView>(R.id.tv_return_money).text = saleDetailEntity.price
                mRootView.findViewById<TextView>(R.id.tv_order_number_detail).text = saleDetailEntity.orderNumber
                mRootView.findViewById<TextView>(R.id.tv_other_order_number).text = saleDetailEntity.postSaleNumber

                picDetailAdapter.setNewData(saleDetailEntity.goodsList)
            }

            // Matches state 0 except for the status text and the hidden action button, so a
            // withdrawn request offers no further action.
            3 -> {
                // 已撤销
                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_1).visibility = View.GONE
                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_2).visibility = View.GONE
                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_4).visibility = View.GONE
                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_3).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_sale_order_status).text = "已撤销"

                mRootView.findViewById<LinearLayoutCompat>(R.id.layout_7_child).visibility = View.GONE

                mRootView.findViewById<TextView>(R.id.tv_order_number_detail).text = saleDetailEntity.orderNumber
                mRootView.findViewById<TextView>(R.id.tv_apply_time).text = saleDetailEntity.createTime
                mRootView.findViewById<TextView>(R.id.tv_return_money).text = saleDetailEntity.price
                mRootView.findViewById<TextView>(R.id.tv_apply_express_number).visibility = View.GONE

                picDetailAdapter.setNewData(saleDetailEntity.goodsList)
            }

            // The only state whose button reads "提交单号" (submit number), which makes a tap call
            // postExpressInfoWithOrderNumber. layout_after_sale_2 and layout_after_sale_4 are both
            // shown, and tv_status_name_2 and tv_express_order_status both read "退货中" (returning).
            4 -> {
                // 等待商家退款
                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_1).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_flow_title).text = "等待商家退款"
                mRootView.findViewById<TextView>(R.id.tv_status_name_2).text = "退货中"
                mRootView.findViewById<TextView>(R.id.tv_express_order_status).text = "退货中"
                mRootView.findViewById<TextView>(R.id.tv_flow_money).text = saleDetailEntity.price

                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_2).visibility = View.VISIBLE
                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_3).visibility = View.GONE

                mRootView.findViewById<TextView>(R.id.tv_apply_express_number).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_apply_express_number).text = "提交单号"

                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_4).visibility = View.VISIBLE

                mRootView.findViewById<TextView>(R.id.tv_order_number_detail).text = saleDetailEntity.orderNumber
                mRootView.findViewById<TextView>(R.id.tv_other_order_number).text = saleDetailEntity.postSaleNumber
                mRootView.findViewById<TextView>(R.id.tv_apply_time).text = saleDetailEntity.createTime
                mRootView.findViewById<TextView>(R.id.tv_return_money).text = saleDetailEntity.price

                picDetailAdapter.setNewData(saleDetailEntity.goodsList)
            }

            // Shows layout_after_sale_4 with "退货成功" (return succeeded) but hides
            // layout_after_sale_2 and the button. It paints flow_line_2 and tv_status_3 with the
            // same styles as state 2.
            5 -> {
                // 恭喜您，退货成功！
                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_1).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_flow_title).text = "恭喜您，退货成功！"
                mRootView.findViewById<TextView>(R.id.tv_status_name_2).text = "退货中"
                mRootView.findViewById<TextView>(R.id.flow_line_2)
                    .setBackgroundColor(Color.parseColor("#3aaefc"))

                mRootView.findViewById<TextView>(R.id.tv_status_3)
                    .background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.background_app_color_badge_number_style
                )
                mRootView.findViewById<TextView>(R.id.tv_express_order_status).text = "退货成功"
                mRootView.findViewById<TextView>(R.id.tv_flow_money).text = saleDetailEntity.price

                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_2).visibility = View.GONE
                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_3).visibility = View.GONE

                mRootView.findViewById<TextView>(R.id.tv_apply_express_number).visibility = View.GONE

                mRootView.findViewById<ConstraintLayout>(R.id.layout_after_sale_4).visibility = View.VISIBLE

                mRootView.findViewById<TextView>(R.id.tv_order_number_detail).text = saleDetailEntity.orderNumber
                mRootView.findViewById<TextView>(R.id.tv_other_order_number).text = saleDetailEntity.postSaleNumber
                mRootView.findViewById<TextView>(R.id.tv_apply_time).text = saleDetailEntity.createTime
                mRootView.findViewById<TextView>(R.id.tv_return_money).text = saleDetailEntity.price

                picDetailAdapter.setNewData(saleDetailEntity.goodsList)
            }
        }
    }


    /**
     * Keyed by the numeric orderId, whereas every other request here sends orderNumber.
     */
    private fun fetchDetailInfo() {
        RestClient.builder()
            .url(JApi.MY_ORDER_DETAIL)
            .params("id", orderId)
            .success {
                handleOrderDetailInfo(it)
            }
            .build()
            .post()
    }

    /**
     * On a non-200 code the server's msg is shown as a toast and the page stays open, with the
     * contact views left as laid out.
     */
    private fun handleOrderDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            val code = json.getString("code")
            if ("200" == code) {
                userInfoEntity = parseOrderDetailData(response)

                updateUserInfoUI()
            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Writes the same four values into two groups of views, t1 through tv_address and t11 through
     * tv_express_address. Both sections therefore show the same customer, contact, phone and
     * address.
     */
    private fun updateUserInfoUI() {
        mRootView.findViewById<TextView>(R.id.t1).text = userInfoEntity.customerName
        mRootView.findViewById<TextView>(R.id.tv_name).text = userInfoEntity.contacter
        mRootView.findViewById<TextView>(R.id.tv_mobile).text = userInfoEntity.mobile
        mRootView.findViewById<TextView>(R.id.tv_address).text = userInfoEntity.address

        mRootView.findViewById<TextView>(R.id.t11).text = userInfoEntity.customerName
        mRootView.findViewById<TextView>(R.id.tv_express_name).text = userInfoEntity.contacter
        mRootView.findViewById<TextView>(R.id.tv_express_mobile).text = userInfoEntity.mobile
        mRootView.findViewById<TextView>(R.id.tv_express_address).text = userInfoEntity.address
    }

    private fun initListener() {
        // The back arrow pops this fragment from the support delegate's stack.
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        // 提交快递单号/撤销申请
        mRootView.findViewById<TextView>(R.id.tv_apply_express_number).onClick {
            // The button's current label is the only record of which action applies. Any label
            // other than these two, such as text present before a state arrives, makes the tap do
            // nothing.
            when (mRootView.findViewById<TextView>(R.id.tv_apply_express_number).text.toString()) {
                "提交单号" -> {
                    postExpressInfoWithOrderNumber()
                }
                "撤销申请" -> {
                    deletePostSaleWithOrderNumber()
                }
            }
        }

        // 重新提交采购单
        mRootView.findViewById<TextView>(R.id.tv_commit_order_again).onClick {
            // 把这笔订单的商品重新加入采购车
            orderAgainWithOrderNumber(orderNumber)
        }

        // 复制订单编号
        mRootView.findViewById<TextView>(R.id.tv_copy_order_number_1).onClick {
            // saleDetailEntity is lateinit and is assigned only after a successful after-sale
            // response. A tap before that does nothing, and the same applies to the copy button
            // below.
            if (!::saleDetailEntity.isInitialized) return@onClick
            copyMailNo(saleDetailEntity.orderNumber)
        }
        mRootView.findViewById<TextView>(R.id.tv_copy_order_number_2).onClick {
            if (!::saleDetailEntity.isInitialized) return@onClick
            // Copies the after-sale number, whereas the first copy button copies the order number.
            copyMailNo(saleDetailEntity.postSaleNumber)
        }

        //商品点击
        picDetailAdapter.setOnItemClickListener { _, _, position ->
            val goodsId = picDetailAdapter.data[position].goodsId
            // QFKX accounts open a different goods detail page, whose create also takes a second,
            // empty string argument.
            if (LoginHelper.isQFKX()) {
                supportDelegate.start(QFKXShopDetailInfoDelegate.create(goodsId, ""))
            } else {
                supportDelegate.start(ShopDetailInfoDelegate.create(goodsId))
            }
        }
    }

    /**
     * Rejects a blank or whitespace-only entry with a toast before any request is made. The field
     * is read and trimmed again when the params are built, so surrounding spaces are not sent.
     */
    private fun postExpressInfoWithOrderNumber() {
        if (TextUtils.isEmpty(mRootView.findViewById<EditText>(R.id.et_express_number).text.toString().trim())) {
            ToastUtils.showLong("亲，请输入您的寄件快递单号~~")
            return
        }
        RestClient.builder()
            .url(JApi.UPLOAD_EXPRESS_NUMBER)
            .params("order_number", orderNumber)
            .params("number", mRootView.findViewById<EditText>(R.id.et_express_number).text.toString().trim())
            .success {
                handleExpressNumberInfo(it)
            }
            .build()
            .post()
    }

    /**
     * Success only shows a toast. This handler does not reload the after-sale detail, so the
     * displayed state stays as it was until the page is loaded again.
     */
    private fun handleExpressNumberInfo(response: String){
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            val code = json.getString("code")
            if ("200" == code) {
                ToastHelper.showOther(proxyActivity.applicationContext, "快递单号填入成功")
            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    // 复制单号
    private fun copyMailNo(code: String) {
        // The "Label" string is only the clip's description, and the copied text is code. An empty
        // code still replaces the clipboard and still shows the success toast.
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", code)
        clipboard.setPrimaryClip(clip)
        ToastUtils.showShort("单号复制成功")
    }

    /**
     * Takes the number as a parameter, and its one caller passes the orderNumber field. QFKX
     * accounts post to the batch endpoint, and all others post to the regular one.
     */
    private fun orderAgainWithOrderNumber(orderNumber: String) {
        RestClient.builder()
            .url(if (LoginHelper.isQFKX()) JApi.BATCH_MY_ORDER_AGAIN else JApi.MY_ORDER_AGAIN)
            .params("order_number", orderNumber)
            .success {
                handleOrderAgainInfo(it)
            }
            .build()
            .post()
    }

    /**
     * A 200 code only confirms with a toast and the page stays open. Any other code shows the
     * server's msg.
     */
    private fun handleOrderAgainInfo(response: String) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            val code = json.getString("code")
            if ("200" == code) {
                ToastHelper.showOther(proxyActivity.applicationContext, "加入采购车成功")
            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    // 撤销售后申请
    private fun deletePostSaleWithOrderNumber() {
        // Reachable only from the action button while its label is "撤销申请", which only state 0
        // sets.
        RestClient.builder()
            .url(JApi.DELETE_SALE_SHOP)
            .params("order_number", orderNumber)
            .success {
                handleDeletePostSaleInfo(it)
            }
            .build()
            .post()
    }

    /**
     * Unlike the other action handlers, success here also closes the page, after a delay. Non-200
     * codes toast the msg and keep the page open.
     */
    private fun handleDeletePostSaleInfo(response: String) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            val code = json.getString("code")
            if ("200" == code) {
                ToastHelper.showOther(proxyActivity.applicationContext, "撤销成功")
                // The pop runs 2000 ms later, so the "撤销成功" toast appears while the page is still
                // open. If the fragment has already been popped by the back button, nothing is
                // popped.
                ZenriRio.getHandler().postDelayed({
                    if (isAdded && !isRemoving) supportDelegate.pop()
                }, 2000)
            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Uses the horizontal animator for this fragment's enter and exit transitions.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * Reapplies the translucent status bar each time the fragment becomes visible, including on
     * return from a goods detail page started above it.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        translucentStatusBar()
    }

    companion object {
        /**
         * Bundle keys shared by create and onCreate. If the two sides diverge, the lookup misses
         * and the fields fall back to 0 and "".
         */
        private const val ARGS_ID                = "ARGS_ID"
        private const val ARGS_ORDER_NUMBER      = "ARGS_ORDER_NUMBER"

        /**
         * The only shown place where both argument keys are written. Building the fragment here
         * ensures onCreate finds the id and the order number.
         */
        fun create(orderId: Int, orderNumber: String): AfterSaleDetailDelegate {
            val delegate = AfterSaleDetailDelegate()
            val args = Bundle()
            args.putInt(ARGS_ID, orderId)
            args.putString(ARGS_ORDER_NUMBER, orderNumber)
            delegate.arguments = args
            return delegate
        }
    }

}
