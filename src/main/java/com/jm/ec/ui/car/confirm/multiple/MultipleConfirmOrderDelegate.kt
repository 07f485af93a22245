/*
 * Drives a confirmation screen for an order covering several members at once. Arguments from
 * create are read in onCreate, then the first lazy init requests the order details and the list of
 * invoice types. Each detail response replaces the adapter's rows, the address list and the
 * payable and discount totals. Picking an invoice type on a row saves it to the server at once,
 * while picking an address resends every row's member and address pair so the details are
 * recomputed. Submitting checks each row, posts the order, and on success records the order
 * number, notifies the activity-scoped event bus and swaps this screen for the success screen.
 */
package com.jm.ec.ui.car.confirm.multiple

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.BillInfoPickerDialog
import com.jm.ec.app.helper.parseMultipleConfirmOrder
import com.jm.ec.ui.car.BillInfoEntity
import java.text.DecimalFormat
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick

class MultipleConfirmOrderDelegate : ZenriRioDelegate() {
    private val confirmAdapter by lazy { MultipleConfirmAdapter(R.layout.item_multiple_confirm_order) }
    /**
     * Declared lateinit and assigned only in handleOrderDetailInfo, so the address picker depends
     * on a successful detail response having arrived first.
     */
    private lateinit var addressList: ArrayList<MultipleConfirmOrderEntity.AddressInfoEntity>
    /**
     * Holds the invoice types from fetchBillInfo; handleBillSelectInfo replaces it with a fresh
     * list before parsing, so a failed or non-200 response leaves it empty.
     */
    private var billInfoList: ArrayList<BillInfoEntity> = ArrayList()

    /**
     * Both idents come from the create arguments and are sent unchanged with the detail and submit
     * requests, ident as "ident" and this one as "ident_".
     */
    private var unSelectIndent: String = ""
    private var ident: String = ""
    private var shopPriceTotal: String = ""
    /**
     * Read with Bundle.getInt, which yields 0 when the argument is missing.
     */
    private var couponId: Int = 0

    override fun setLayout(): Any =
        R.layout.delegate_multiple_confirm_order

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "订单确认"

        mRootView.findViewById<RecyclerView>(R.id.recycler_confirm_order)
                .run {
                    layoutManager = LinearLayoutManager(this@MultipleConfirmOrderDelegate.requireContext())
                    adapter = confirmAdapter
                }

    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        // Validation and collection happen in one pass: the first row with invoice 0 or an empty
        // address shows a toast and abandons the whole submit, so no request is sent unless every
        // row passes. With no rows, the array stays empty and "[]" is posted.
        mRootView.findViewById<TextView>(R.id.tv_commit_order).onClick {
            val array = JSONArray()

            for (i in confirmAdapter.data.indices) {

                if (confirmAdapter.data[i].member.invoice == 0) {
                    ToastUtils.showShort("亲，请选择发票类型~")
                    return@onClick
                }

                if (confirmAdapter.data[i].member.address.isEmpty()) {
                    ToastUtils.showShort("亲，请选择赠品配送地址信息~")
                    return@onClick
                }

                array.add(JSONObject().apply {
                    put("member_id", confirmAdapter.data[i].member.member_id)
                    put("member_address", confirmAdapter.data[i].member.member_address)
                    put("message", confirmAdapter.data[i].member.message)
                }
                )
            }
            // The serialized array travels as the "address" parameter of the submit request.
            addOrderInfoWithIdentityList(array.toString())
        }

        confirmAdapter.setOnItemChildClickListener { _, view, position ->
            val member = confirmAdapter.data[position].member
            when (view.id) {
                R.id.tv_bill_type ->
                    BillInfoPickerDialog.picker_1(proxyActivity, false, "选择发票类型", billInfoList) { _, any ->
                        member.invoice = (any as BillInfoEntity).type
                        // Only this row is redrawn locally; updateBillInfo then saves the choice
                        // on the server, and its reply is just logged.
                        confirmAdapter.notifyItemChanged(position)
                        updateBillInfo(member.invoice, member.member_id)
                    }
                R.id.tv_address ->
                    BillInfoPickerDialog.picker_2(proxyActivity, false, "选择收货地址", addressList) { _, any ->
                        val entity = any as MultipleConfirmOrderEntity.AddressInfoEntity
                        member.address = entity.address
                        // The chosen entry's member_id is stored as this row's member_address,
                        // which is the value sent back to the server.
                        member.member_address = entity.member_id

                        // Unlike the submit payload, this array carries only member_id and
                        // member_address for every row, with no message. fetchDetailInfo then
                        // rebuilds the whole list from the response, so the rows shown afterward
                        // reflect the server's copy.
                        val array = JSONArray()
                        for (i in confirmAdapter.data.indices) {
                            array.add(JSONObject().apply {
                                put("member_id", confirmAdapter.data[i].member.member_id)
                                put("member_address", confirmAdapter.data[i].member.member_address)
                            }
                            )
                        }
                        fetchDetailInfo(array.toString())
                    }
            }
        }
    }

    /**
     * 生成订单
     */
    private fun addOrderInfoWithIdentityList(memberInfo: String) {
        // Sends the same ident, ident_, coupon and delivery values as fetchDetailInfo, with
        // delivery falling back to "unified" when the stored value is empty, and shows a loader
        // while waiting.
        RestClient.builder()
                .url(JApi.MULTIPLE_CAR_SHOP_ADD_ORDER_CONFIRM_1)
                .params("ident", ident)
                .params("ident_", unSelectIndent)
                .params("address", memberInfo)
                .params("my_coupon_id", couponId)
                .params("delivery", LoginHelper.sendGoodsDeliverInfo().ifEmpty { "unified" })
                .loader(requireContext())
                .success {
                    handleAddOrderInfo(it)
                }
                .build()
                .post()
    }

    private fun handleAddOrderInfo(response: String?) {
        JLogger.json(response)
        try {
            val result = JSON.parseObject(response)

            // Only code "200" counts as success; any other code shows the server's msg, and a
            // parse exception is caught and ends handling without a message.
            if ("200" == result.getString("code")) {
                val orderNumber = result.getJSONObject("data").getString("order_number")
                val paid = result.getJSONObject("data").getString("paid")

                ZenriRio.getConfigurator().withOrderNumber(orderNumber)

                // The LoginEvent goes to the event bus scoped to the hosting activity, and the
                // saved multiple-select send info is cleared before leaving.
                EventBusActivityScope.getDefault(proxyActivity as Activity).post(LoginEvent())
                LoginHelper.saveMultipleSelectSendInfo("")

                // startWithPop removes this screen, so going back from the success screen does not
                // return here.
                supportDelegate.startWithPop(MultipleConfirmSuccessDelegate.create(orderNumber, paid))
            } else {
                ToastUtils.showShort(result.getString("msg"))
            }

        } catch (_: Exception) {

        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // An empty address string asks for the details before any per-member address has been
        // chosen.
        fetchDetailInfo("")
        fetchBillInfo()
    }

    /**
     * 修改发票信息
     */
    private fun updateBillInfo(type: Int, memberId: Int) {
        // Runs without a loader, and the response is only logged, so the row already shows the new
        // type when this request is sent.
        RestClient.builder()
                .url(JApi.MULTIPLE_CHANGE_BILL_INFO)
                .params("type", type)
                .params("member_id", memberId)
                .success {
                    JLogger.json(it)
                }
                .build()
                .post()
    }

    private fun fetchBillInfo() {
        // Runs without a loader, alongside the detail request from onLazyInitView; the invoice
        // picker shows whatever billInfoList holds when it is opened.
        RestClient.builder()
                .url(JApi.BILL_INFO_LIST)
                .success {
                    handleBillSelectInfo(it)
                }
                .build()
                .post()
    }

    private fun fetchDetailInfo(address: String) {
        RestClient.builder()
                .url(JApi.MULTIPLE_CONFIRM_ORDER)
                .params("ident", ident)
                .params("ident_", unSelectIndent)
                .params("address", address)
                .params("my_coupon_id", couponId)
                .params("delivery", LoginHelper.sendGoodsDeliverInfo().ifEmpty { "unified" })
                .loader(requireContext())
                .success { handleOrderDetailInfo(it) }
                .build()
                .post()
    }

    private fun handleOrderDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val result = JSON.parseObject(response)

            if ("200" == result.getString("code")) {
                // The response is parsed twice: once above to check the code, and once by
                // parseMultipleConfirmOrder for the typed fields.
                val parseDate = response.parseMultipleConfirmOrder()

                confirmAdapter.setNewData(parseDate.list)
                addressList = parseDate.addressList
                mRootView.findViewById<TextView>(R.id.tt_3).text = "应付款：￥${parseDate.total}"

                // The discount shown is coupon_total plus full_coupon added as floats and
                // formatted with two decimals; for example, 3.5 and 10 give 13.50.
                val df = DecimalFormat("0.00")
                mRootView.findViewById<TextView>(R.id.tt_4).text =
                        "优惠总计：¥" + df.format((parseDate.coupon_total.toFloat() + parseDate.full_coupon.toFloat()))

            } else {
                ToastUtils.showShort(result.getString("msg"))
            }

        } catch (_: Exception) {

        }
    }

    private fun handleBillSelectInfo(response: String?) {
        JLogger.json(response)
        billInfoList = ArrayList()
        try {
            val result = JSON.parseObject(response)
            if ("200" == result.getString("code")) {
                val data = result.getJSONArray("data")
                for (i in 0 until data.size) {
                    val dataJsonObj = data.getJSONObject(i)
                    // getIntValue gives 0 when type is missing, the same value the submit check
                    // treats as no invoice chosen.
                    val type = dataJsonObj.getIntValue("type")
                    val name = dataJsonObj.getString("name")
                    billInfoList.add(BillInfoEntity(type, name))
                }
            } else {
                ToastUtils.showShort(result.getString("msg"))
            }
        } catch (_: Exception) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing string arguments become empty strings.
        this.ident = arguments?.getString(ARGS_INDENT) ?: ""
        this.unSelectIndent = arguments?.getString(ARGS_INDENT_UN) ?: ""
        this.shopPriceTotal = arguments?.getString(ARGS_SHOP_PRICE_TOTAL) ?: ""
        this.couponId = arguments?.getInt(ARGS_COUPON_ID) ?: 0
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    companion object {
        private const val ARGS_INDENT = "ARGS_INDENT"
        private const val ARGS_INDENT_UN = "ARGS_INDENT_UN"
        private const val ARGS_SHOP_PRICE_TOTAL = "ARGS_SHOP_PRICE_TOTAL"
        private const val ARGS_COUPON_ID = "ARGS_COUPON_ID"

        /**
         *
         * @param indent 选中的商品
         * @param unSelectIndent 未选中的商品
         */
        fun create(indent: String,
                   unSelectIndent: String,
                   shopPriceTotal: String?,
                   couponId: Int) = MultipleConfirmOrderDelegate().apply {
            // The keys match those read in onCreate; a null shopPriceTotal is stored as null and
            // read back there as an empty string.
            arguments = Bundle().apply {
                putString(ARGS_INDENT, indent)
                putString(ARGS_INDENT_UN, unSelectIndent)
                putString(ARGS_SHOP_PRICE_TOTAL, shopPriceTotal)
                putInt(ARGS_COUPON_ID, couponId)
            }
        }
    }
}
