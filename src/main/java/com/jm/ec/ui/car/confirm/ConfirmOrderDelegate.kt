/*
 * Shows an order-confirmation screen for a cart identified by an ident string: it loads the
 * address and invoice-type options once, reloads order details every time the screen becomes
 * visible, and fills the price rows and two goods lists from them. Submitting runs a chain of
 * checks (details loaded, invoice type chosen, pending red-package reminder, extra shipping fee)
 * before posting the order. A successful post stores the order number in the app configurator,
 * posts a LoginEvent on the activity-scoped bus, and replaces this screen with the success screen.
 * Server responses are JSON with a string "code", where "200" means success; a parse error inside
 * a handler is caught and ignored.
 */
package com.jm.ec.ui.car.confirm

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.BillInfoPickerDialog
import com.jm.ec.app.helper.parseConfirmOrderDetailData
import com.jm.ec.ui.car.BillInfoEntity
import com.jm.ec.ui.car.PicCoverAdapter
import com.jm.ec.ui.personal.redpackage.gain.GainPackageDelegate

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.delegate_confirm_order.view.*

import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class ConfirmOrderDelegate : ZenriRioDelegate() {

    /**
     * Invoice options shown by the picker. handleBillSelectInfo replaces the whole list, and the
     * picker reads whatever list is current when it is clicked.
     */
    private var billInfoList : ArrayList<BillInfoEntity> = ArrayList()
    /**
     * Set only by handleOrderDetailInfo. The commit handler checks isInitialized because taps can
     * arrive before the details request returns.
     */
    private lateinit var entity: ConfirmOrderDetailEntity
    private var shopPriceTotal = ""
    private var ident = ""
    private var isTips = 0
    private var couponId = 0

    private val picCoverAdapter : PicCoverAdapter by lazy { PicCoverAdapter(R.layout.item_shop_pic_cover_list) }
    private val picDetailAdapter : ConfirmPicDetailAdapter by lazy { ConfirmPicDetailAdapter(R.layout.item_confirm_shop_pic_detail_list) }
    /**
     * These keys are instance fields, so create() reads them through a fresh instance; onCreate
     * reads the same strings, so both sides agree.
     */
    private val ARGS_INDENT = "ARGS_INDENT"
    private val ARGS_IS_TIPS = "ARGS_IS_TIPS"
    private val ARGS_COUPON_ID = "ARGS_COUPON_ID"
    private val ARGS_SHOP_PRICE_TOTAL = "ARGS_SHOP_PRICE_TOTAL"

    companion object {

        /**
         * Builds the delegate with its arguments bundle. A null shopPriceTotal is stored as null
         * and becomes "" in onCreate.
         */
        fun create(indent: String, shopPriceTotal: String?, isTips: Int, couponId: Int): ConfirmOrderDelegate {

            val args = Bundle()
            val delegate = ConfirmOrderDelegate()
            args.putString(delegate.ARGS_INDENT, indent)
            args.putString(delegate.ARGS_SHOP_PRICE_TOTAL, shopPriceTotal)
            args.putInt(delegate.ARGS_IS_TIPS, isTips)
            args.putInt(delegate.ARGS_COUPON_ID, couponId)
            delegate.arguments = args
            return delegate
        }
    }

    override fun setLayout(): Any {
        return R.layout.delegate_confirm_order
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "订单确认"
        mRootView.recycler_medicine_cover.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        mRootView.recycler_medicine_cover.adapter = picCoverAdapter

        mRootView.recycler_medicine_detail.layoutManager = LinearLayoutManager(requireContext())
        mRootView.recycler_medicine_detail.adapter = picDetailAdapter
    }

    private fun initListener() {
        mRootView.ivLeft.onClick { supportDelegate.pop() }
        // The checks run in order and each one returns early: details must be loaded with at least
        // one goods entry, an invoice type must be chosen, and the red-package reminder takes
        // priority over the shipping-fee prompt.
        mRootView.tv_commit_order.onClick {

            if (!::entity.isInitialized || entity.goodsList.size == 0) return@onClick

            // The label still holding the placeholder text means no invoice type was chosen or
            // pre-checked, since handleBillSelectInfo and the picker are the only places that
            // replace it.
            if (mRootView.tv_bill_type.text.toString() == "选择发票类型") {
                ToastUtils.showLong("亲，请选择发票类型~~")
                return@onClick
            }

            // The reminder only shows while the configurator flag is on and the caller passed
            // isTips > 0. Either dialog button turns the flag off, so the next tap moves on to the
            // shipping check.
            if (ZenriRio.getAppRemindPackage() && isTips > 0) {
                showRemindPackageDialog()
                return@onClick
            }

            // This compares strings exactly, so only the text "0.00" skips the dialog. For
            // example, "0" or "5.00" both ask the user to confirm paying the extra fee.
            if (entity.expressPrice != "0.00") {

                proxyActivity?.let {
                    MaterialDialog(it)
                            .cancelable(false)
                            .lifecycleOwner(this)
                            .cornerRadius(8f)
                            .title(text = "温馨提示").message(text = "您订单不满起送金额${entity.sendAmount}元，需要额外支付运费${entity.expressPrice}元，是否继续提交?")
                            .negativeButton(text = "取消")
                            .positiveButton(text = "确定") { addOrderInfoWithIdentityList() }
                            .apply {
                                getActionButton(WhichButton.POSITIVE)
                                        .updateTextColor(Color.parseColor("#3aaefc"))
                                getActionButton(WhichButton.NEGATIVE)
                                        .updateTextColor(Color.parseColor("#3aaefc"))
                            }
                    .show()
                }
            } else addOrderInfoWithIdentityList()

        }

        // The arrow and the label open the same picker. Choosing an item shows its name in the
        // darker colour and reports its type to the server.
        mRootView.iv_pull_down.onClick { BillInfoPickerDialog
                .picker_1(proxyActivity, false,
                "选择发票类型", billInfoList) { index,item ->
                    mRootView.tv_bill_type.text = (item as BillInfoEntity).name
                    mRootView.tv_bill_type.setTextColor(Color.parseColor("#282828"))
                    updateBillInfo(item.type)
                } }

        mRootView.tv_bill_type.onClick { BillInfoPickerDialog
                .picker_1(proxyActivity, false,
                "选择发票类型", billInfoList) { index,item ->
                    mRootView.tv_bill_type.text = (item as BillInfoEntity).name
                    mRootView.tv_bill_type.setTextColor(Color.parseColor("#282828"))
                    updateBillInfo(item.type) } }

        // The label's current text decides the direction, so the text itself holds the expanded or
        // collapsed state.
        mRootView.tv_medicine_detail.onClick { changeStatusWithText(mRootView.tv_medicine_detail.text.toString()) }
        mRootView.iv_arrow.onClick { changeStatusWithText(mRootView.tv_medicine_detail.text.toString()) }
    }

    private fun showRemindPackageDialog() {
        proxyActivity?.let {
            MaterialDialog(it)
                    .cancelable(false)
                    .lifecycleOwner(this)
                    .cornerRadius(8f)
                    .title(text = "温馨提示")
                    .message(text = "您有优惠券未领取，点击立即前往")
                    .negativeButton(text = "取消") { ZenriRio.getConfigurator().withAppRemindPackage(false) }
                    .positiveButton(text = "立即前往") {
                        // Opens the red-package screen on top of this one. Coming back triggers
                        // onSupportVisible, which reloads the order details.
                        supportDelegate.start(GainPackageDelegate())
                        ZenriRio.getConfigurator().withAppRemindPackage(false) }
                    .apply {
                        getActionButton(WhichButton.POSITIVE)
                                .updateTextColor(Color.parseColor("#3aaefc"))
                        getActionButton(WhichButton.NEGATIVE)
                                .updateTextColor(Color.parseColor("#3aaefc"))
                    }
                    .show()
        }
    }

    /**
     * Posts the cart ident, the trimmed buyer message and the coupon id. The loader shows progress
     * while the request runs.
     */
    private fun addOrderInfoWithIdentityList() {
        RestClient.builder()
                .url(JApi.CAR_SHOP_ADD_ORDER)
                .params("ident", ident)
                .params("message", mRootView.et_confirm_content.text.toString().trim())
                .params("my_coupon_id", couponId)
                .loader(requireContext())
                .success { handleAddOrderInfo(it) }
                .build()
                .post()
    }

    private fun handleAddOrderInfo(response: String) {
        JLogger.json(response)
        try {
            val resObj = JSON.parseObject(response)
            if ("200" == resObj.getString("code")) {

                val dataObj = resObj.getJSONObject("data")
                val orderNo = dataObj.getString("order_number")

                // Clears the saved delivery selection before leaving. The order number and query
                // URL go into the configurator, presumably for later payment confirmation.
                LoginHelper.saveSelectSendInfo("")
                ZenriRio.getConfigurator().withOrderNumber(orderNo)
                ZenriRio.getConfigurator().withPayConfirmUrl(JApi.ORDER_QUERY)

                EventBusActivityScope.getDefault(proxyActivity as Activity).post(LoginEvent())

                // startWithPop replaces this screen, so going back from the success screen does
                // not return to an already submitted order.
                supportDelegate.startWithPop(ConfirmSuccessDelegate.create(orderNo, entity.paid))

            } else {
                // For code "401" the screen is popped first, and the server's message is still
                // shown as a toast.
                if ("401"== resObj.getString("code")) supportDelegate.pop()
                ToastUtils.showLong(resObj.getString("msg"))
            }
        } catch (e: Exception) { }
    }

    private fun changeStatusWithText(text: String) {

        // Text other than the two labels leaves the views unchanged.
        if (text == "展开") {
            mRootView.tv_medicine_detail.text = "收回"
            mRootView.iv_arrow.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_baseline_arrow_drop_down_24))
            mRootView.recycler_medicine_detail.visibility = View.VISIBLE
            mRootView.recycler_medicine_cover.visibility = View.GONE
        } else if (text == "收回") {
            mRootView.tv_medicine_detail.text = "展开"
            mRootView.iv_arrow.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_baseline_arrow_drop_up_24))
            mRootView.recycler_medicine_detail.visibility = View.GONE
            mRootView.recycler_medicine_cover.visibility = View.VISIBLE
        }
    }

    /**
     * Sends the chosen invoice type with an empty order_number; the response is only logged.
     */
    private fun updateBillInfo(type: Int) {
        RestClient.builder()
                .url(JApi.CHANGE_BILL_INFO)
                .params("type", type)
                .params("order_number", "")
                .success { JLogger.json(it) }
                .build()
                .post()
    }

    /**
     * Address and invoice options load once, on the first lazy init. The order details load in
     * onSupportVisible instead, so they refresh on every return.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchAddressInfo()
        fetchBillInfo()
    }

    private fun fetchDetailInfo() {
        RestClient.builder()
                .url(JApi.CAR_SHOP_ADD_ORDER_CONFIRM_1)
                .params("ident", ident)
                .params("my_coupon_id", couponId)
                .loader(requireContext())
                .success { handleOrderDetailInfo(it) }
                .build()
                .post()
    }

    /**
     * On success the parsed entity replaces any earlier one before the views are redrawn.
     */
    private fun handleOrderDetailInfo(response: String) {
        JLogger.json(response)

        try {
            val resObj = JSON.parseObject(response)

            when {
                "200"== resObj.getString("code") -> {
                    entity = parseConfirmOrderDetailData(response)
                    updateUI()
                }
                else -> ToastUtils.showShort(resObj.getString("msg"))
            }

        } catch (e: Exception) { }
    }

    /**
     * The amounts are strings from the server. The sums below parse them with toFloat, and any
     * unparseable value throws into the catch in handleOrderDetailInfo, which skips the rest of
     * the update, including the adapters.
     */
    private fun updateUI() {

        val decimal = DecimalFormat("0.00")

        mRootView.tv_shop_name.text = entity.customerName

        mRootView.rl_dis_1.visibility = View.VISIBLE
        mRootView.tv_dis_1.text = "¥${entity.control}"

        mRootView.rl_dis_2.visibility = View.VISIBLE
        // This row shows control + item + couponPrice. For example, "10.50", "2.00" and "3.00"
        // give 15.5, formatted as "¥15.50".
        mRootView.tv_dis_2.text = "¥${decimal.format((entity.control.toFloat() + entity.item.toFloat() + entity.couponPrice.toFloat()))}"

        mRootView.rl_dis_3.visibility = View.VISIBLE
        mRootView.tv_dis_3.text = "¥${entity.item}"

        mRootView.layout_3.visibility = View.VISIBLE
        mRootView.tv_discount_2.text = "¥${entity.couponPrice}"

        mRootView.layout_5.visibility = View.VISIBLE
        mRootView.tv_discount_5.text = "¥${entity.expressPrice}"

        mRootView.tv_discount_3.text = "¥${entity.paid}"
        mRootView.tv_medicine_pay_price.text = "¥${entity.paid}"

        // This row adds three discount amounts. For example, discountCouponPrice "1", couponPrice
        // "3" and item "2" show "¥6.00".
        mRootView.tv_medicine_discount_price1.text = "¥${decimal.format((entity.discountCouponPrice.toFloat() + entity.couponPrice.toFloat() + entity.item.toFloat()))}"

        mRootView.tv_express_type.text = entity.transport
        mRootView.tv_express_detail.text = "*安徽地区满${entity.sendAmount}包邮，省外地区满${entity.outProvince}包邮，${entity.transport}发货。"

        // This row adds the caller's shopPriceTotal to item. For example, "100" and "5" show
        // "¥105.00". If shopPriceTotal is "", because no argument was passed, toFloat throws here
        // and both lists stay unfilled.
        mRootView.tv_discount_0.text = "¥${decimal.format((shopPriceTotal.toFloat() + entity.item.toFloat()))}"

        // The horizontal cover strip and the detail list share this entity's data;
        // changeStatusWithText only switches which one is visible.
        picCoverAdapter.setNewData(entity.imagesList)
        picDetailAdapter.setNewData(entity.goodsList)
    }

    private fun fetchBillInfo() {
        RestClient.builder()
                .url(JApi.BILL_INFO_LIST)
                .success { handleBillSelectInfo(it) }
                .build()
                .post()
    }

    private fun handleBillSelectInfo(response: String) {
        JLogger.json(response)

        // The list is reset before parsing, so a failed or non-200 response leaves the picker
        // empty rather than stale.
        billInfoList = ArrayList<BillInfoEntity>()

        try {
            val resObj = JSON.parseObject(response)
            when {
                "200" == resObj.getString("code") -> {

                    val dataArr = resObj.getJSONArray("data")
                    // Each element must carry checked, type and name. getBoolean returns a
                    // nullable Boolean, so a missing "checked" field fails the BillInfoEntity call
                    // and ends the loop through the catch.
                    for (i in 0 until dataArr.size) {

                        val dataObj = dataArr.getJSONObject(i)
                        val checked = dataObj.getBoolean("checked")
                        val type = dataObj.getIntValue("type")
                        val name = dataObj.getString("name")

                        billInfoList.add(BillInfoEntity(type, name, checked))
                    }

                    // Show the first pre-selected bill type; stop at the first match
                    billInfoList.forEach {
                        // The return exits handleBillSelectInfo itself, not just the lambda. If no
                        // entry is checked, every pass writes the placeholder, and an empty list
                        // leaves the label untouched.
                        if (it.checked) {
                            mRootView.tv_bill_type.text = it.name
                            mRootView.tv_bill_type.textColor = Color.parseColor("#282828")
                            return
                        } else mRootView.tv_bill_type.text = "选择发票类型"
                    }
                }
                else -> ToastUtils.showShort(resObj.getString("msg"))
            }
        } catch (e: Exception) { }
    }

    private fun fetchAddressInfo() {
        RestClient.builder()
                .url(JApi.MY_ADDRESS_INFO)
                .success { handleAddressInfo(it) }
                .build()
                .post()
    }

    private fun handleAddressInfo(response: String) {
        JLogger.json(response)

        try {
            val resObj = JSON.parseObject(response)
            when {
                "200" == resObj.getString("code") -> {

                    val dataArr = resObj.getJSONArray("data")
                    // Only the first address in the array is shown; an empty array leaves the
                    // fields as laid out.
                    if (dataArr.size > 0) {
                        val dataObj = dataArr.getJSONObject(0)
                        val address = dataObj.getString("address")
                        val contacter = dataObj.getString("contacter")
                        val mobile = dataObj.getString("mobile")

                        mRootView.tv_name.text = contacter
                        mRootView.tv_mobile.text = mobile
                        mRootView.tv_address.text = address
                    }
                }
                else -> ToastUtils.showShort(resObj.getString("msg"))
            }
        } catch (e: Exception) { }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bundle.getInt falls back to 0 for a missing key, and a null arguments bundle also gives
        // 0 or "" here.
        ident = arguments?.getString(ARGS_INDENT) ?: ""
        isTips = arguments?.getInt(ARGS_IS_TIPS) ?: 0
        couponId = arguments?.getInt(ARGS_COUPON_ID) ?: 0
        shopPriceTotal = arguments?.getString(ARGS_SHOP_PRICE_TOTAL) ?: ""
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every visibility, so the detail request repeats each time the user returns to
        // this screen.
        changeStatusBar(mRootView.status_bar_view)

        fetchDetailInfo()

        // keyboardEnable makes the bar adjust the layout for the soft keyboard; the listener adds
        // the scroll once the keyboard has opened.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .setOnKeyboardListener { isPopup, keyboardHeight ->

                    // Keep the input visible by scrolling to the bottom when the keyboard opens
                    if (isPopup) {
                        // Posting the scroll defers it until after the pending layout pass, so
                        // fullScroll measures the resized view.
                        mRootView.nest_scroll_view.post { mRootView.nest_scroll_view.fullScroll(View.FOCUS_DOWN) }
                    }
                }
                .init()
    }

    /**
     * Gives this screen a horizontal slide when it enters and leaves.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }
}
