/*
 * Shows the details of a single order on one fragment screen, and lets the user cancel it, order
 * it again, apply for after-sales service, copy the order number and open its electronic invoices.
 * create() packs the order id and a manager flag into the arguments, and onCreate reads them back.
 * onBindView then sets up the two goods lists and the click handlers. onLazyInitView posts the
 * detail request, whose response is parsed into entity before updateUI fills the views. Click
 * handlers that need order data return early until entity has been set. The cancel and reorder
 * requests pick their endpoint from the account type held in LoginHelper.
 */
package com.jm.ec.ui.personal.order.detail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.parseOrderDetailData
import com.jm.ec.ui.car.PicCoverAdapter
import com.jm.ec.ui.car.PicDetailAdapter
import com.jm.ec.ui.personal.order.aftersale.ApplyAfterSaleDelegate
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ui.util.ToastHelper

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 * des:订单详情
 */
class OrderDetailDelegate : ZenriRioDelegate() {

    /**
     * Argument keys shared by create() when writing the bundle and by onCreate when reading it
     * back.
     */
    companion object {
        private const val ARGS_ID = "ARGS_ID"
        private const val ARGS_ORDER_NUMBER = "ARGS_ORDER_NUMBER"
        private const val ARGS_IS_MANAGER = "ARGS_IS_MANAGER"
        private const val ARGS_ORDER_STATUS = "ARGS_ORDER_STATUS"

        /**
         * Builds the fragment with all four values in its arguments bundle. The id becomes the
         * "id" parameter of the detail request, and isManager controls which action buttons are
         * shown.
         */
        fun create(orderId: Int, orderNumber: String, orderStatus: String, isManager: Boolean): OrderDetailDelegate {
            val delegate = OrderDetailDelegate()
            val args = Bundle().apply {
                putInt(ARGS_ID, orderId)
                putString(ARGS_ORDER_NUMBER, orderNumber)
                putString(ARGS_ORDER_STATUS, orderStatus)
                putBoolean(ARGS_IS_MANAGER, isManager)
            }
            delegate.arguments = args

            return delegate
        }
    }

    /**
     * Stays 0 when no id argument is present, and 0 is still sent as the "id" parameter in that
     * case.
     */
    private var orderId = 0
    /**
     * When true, the cancel, after-sale and reorder buttons are hidden. updateUI checks it again
     * when deciding on the cancel and after-sale buttons.
     */
    private var isManager = false
    /**
     * Assigned only inside handleOrderDetailInfo after a "200" response. Reading it earlier throws
     * UninitializedPropertyAccessException, so every handler that uses it first checks
     * isInitialized, because a tap can arrive before the request returns.
     */
    lateinit var entity: OrderDetailEntity

    override fun setLayout(): Any = R.layout.delegate_order_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The elvis operator covers a null arguments bundle, and getInt itself returns 0 for a
        // missing key.
        orderId = arguments?.getInt(ARGS_ID) ?: 0
        isManager = arguments?.getBoolean(ARGS_IS_MANAGER) ?: false
    }

    /**
     * Only wires up views and listeners here; the order data arrives later through onLazyInitView,
     * so views that depend on data get their final state in updateUI.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    /**
     * Referencing picCoverAdapter and picDetailAdapter here is the first access that creates their
     * lazy instances.
     */
    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "订单详情"
        //药品封面列表
        mRootView.findViewById<RecyclerView>(R.id.recycler_medicine_cover).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = picCoverAdapter
        }
        //药品详情列表
        mRootView.findViewById<RecyclerView>(R.id.recycler_medicine_detail_1).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = picDetailAdapter
        }

        // These visibilities are only a starting state. updateUI recomputes the invoice, cancel
        // and after-sale buttons from the loaded order, but it leaves the reorder button as set
        // here.
        if (isManager) {
            mRootView.findViewById<TextView>(R.id.tv_dianzi_fapiao).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_cancel_order).visibility = View.GONE
            mRootView.findViewById<TextView>(R.id.tv_apply_shop_service).visibility = View.GONE
            mRootView.findViewById<TextView>(R.id.tv_commit_order_detail).visibility = View.GONE
        } else {
            mRootView.findViewById<TextView>(R.id.tv_dianzi_fapiao).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_cancel_order).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_apply_shop_service).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_commit_order_detail).visibility = View.VISIBLE
        }
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        //取消订单
        mRootView.findViewById<TextView>(R.id.tv_cancel_order).onClick {
            if (!::entity.isInitialized) return@onClick
            // An order that carries a mainOrderNumber is linked to a main order. Only a
            // multiple-store account may cancel it, so any other account gets a toast and the
            // dialog never opens.
            if (entity.mainOrderNumber.isNotEmpty() && !LoginHelper.isMultipleStoreAccount()) {
                ToastUtils.showShort("当前账号属性不允许取消订单，请切换到法人多店账号操作。")
                return@onClick
            }
            // When proxyActivity is null, no dialog is shown. Because the dialog cannot be
            // cancelled, the user must pick one of the two buttons, and lifecycleOwner binds the
            // dialog to this fragment's lifecycle.
            proxyActivity?.let { activity ->
                val dialog = MaterialDialog(activity).cancelable(false)
                    .lifecycleOwner(this)
                dialog.cornerRadius(literalDp = 8f)
                dialog.title(text = "温馨提示")
                if (LoginHelper.isMultipleStoreAccount()) {
                    dialog.message(text = "您确定取消该订单吗,确定则同步取消关联的法人多店订单?")
                } else {
                    dialog.message(text = "您确定取消该订单吗？")
                }

                dialog.negativeButton(text = "取消") {

                }
                dialog.positiveButton(text = "确定") {
                    // A multiple-store account cancels by the main order number, which the dialog
                    // message says also cancels the linked orders; every other account cancels by
                    // this order's own number. requestCancelOrder repeats the same account check
                    // to choose its URL.
                    if (LoginHelper.isMultipleStoreAccount()) {
                        requestCancelOrder(entity.mainOrderNumber)
                    } else {
                        requestCancelOrder(entity.orderNumber)
                    }
                }

                dialog.getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                dialog.getActionButton(WhichButton.NEGATIVE).updateTextColor(Color.parseColor("#3aaefc"))
                dialog.show()
            }
        }

        //更换展开收回状态
        mRootView.findViewById<TextView>(R.id.tv_medicine_detail).onClick {
            // The label text itself holds the expand/collapse state, so the toggle reads it to
            // decide which way to switch. The arrow below does the same thing so that both views
            // act as one control.
            changeStatusWithText(mRootView.findViewById<TextView>(R.id.tv_medicine_detail).text.toString())
        }

        //更换展开收回状态
        mRootView.findViewById<ImageView>(R.id.iv_arrow_detail).onClick {
            changeStatusWithText(mRootView.findViewById<TextView>(R.id.tv_medicine_detail).text.toString())
        }

        //订单再次购物
        mRootView.findViewById<TextView>(R.id.tv_commit_order_detail).onClick {
            if (!::entity.isInitialized) return@onClick
            orderAgainWithOrderNumber(entity.orderNumber)
        }

        //售后信息
        mRootView.findViewById<TextView>(R.id.tv_apply_shop_service).onClick {
            if (!::entity.isInitialized) return@onClick
            supportDelegate.startWithPop(ApplyAfterSaleDelegate.create(entity.orderNumber))
        }

        //复制订单编号
        mRootView.findViewById<TextView>(R.id.tv_copy).onClick {
            if (!::entity.isInitialized) return@onClick
            copyMailNo(entity.orderNumber)
        }

        // Opens the product page for the tapped goods row. QFKX accounts go to the QFKX product
        // screen, which also receives an empty second argument.
        picDetailAdapter.setOnItemClickListener { adapter, view, position ->
            val entity = picDetailAdapter.data[position]
            if (LoginHelper.isQFKX()) {
                supportDelegate.start(QFKXShopDetailInfoDelegate.create(entity.goodsId, ""))
            } else {
                supportDelegate.start(ShopDetailInfoDelegate.create(entity.goodsId))
            }

        }


        //电子发票
        mRootView.findViewById<TextView>(R.id.tv_dianzi_fapiao).onClick {
            if (!::entity.isInitialized) return@onClick
            // With exactly one invoice path, that URI opens directly through ACTION_VIEW. Because
            // updateUI hides this button when the list is empty, the else branch is reached with
            // two or more invoices.
            if (entity.invoicePathList.size == 1) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val uri: Uri = Uri.parse(entity.invoicePathList[0])
                intent.data = uri
                startActivity(intent)
            } else {
                val dialog = MaterialDialog(proxyActivity).cancelable(false)
                    .lifecycleOwner(this)
                dialog.cornerRadius(literalDp = 8f)
                dialog.title(text = "请选择发票")
                // The chosen index is used to read invoicePathList, so invoiceNameList and
                // invoicePathList must list the same invoices in the same order. For example,
                // picking the second name opens invoicePathList[1].
                dialog.listItemsSingleChoice(
                    items = entity.invoiceNameList,
                    initialSelection = 0,
                    checkedColor = Color.parseColor("#3aaefc"),
                    selection = { _, index, text ->
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        val uri: Uri = Uri.parse(entity.invoicePathList[index])
                        intent.data = uri
                        startActivity(intent)
                    },
                )
                dialog.getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                dialog.getActionButton(WhichButton.NEGATIVE).updateTextColor(Color.parseColor("#3aaefc"))
                dialog.positiveButton(text = "确认")
                dialog.negativeButton(text = "取消")
                dialog.show()
            }
        }
    }

    /**
     * The endpoint is MY_CANCEL_ORDER by default and MULTIPLE_MY_CANCEL_ORDER for multiple-store
     * accounts, and the order number is sent as "order_number". Only a success handler is attached
     * to this request.
     */
    fun requestCancelOrder(orderNumber: String) {
        // 多店账号 取消采购单
        var cancelOidUrl = JApi.MY_CANCEL_ORDER
        if (LoginHelper.isMultipleStoreAccount()) {
            cancelOidUrl = JApi.MULTIPLE_MY_CANCEL_ORDER
        }

        val mRestClient = RestClient.builder()
            .url(cancelOidUrl)
            .params("order_number", orderNumber)
            .success {
                handleCancelOrderInfo(it)
            }
            .build()
        mRestClient.post()
    }

    /**
     * The response code is compared as the string "200". On success a toast is shown and an empty
     * string is posted on the "ORDER_RESULT" LiveEventBus channel so that observers elsewhere can
     * react. This screen does not reload its own views after a cancel. Any other code shows the
     * server's "msg", and parse exceptions are swallowed without feedback.
     */
    private fun handleCancelOrderInfo(response: String) {
        JLogger.json(response)
        try {
            val result = JSON.parseObject(response)
            val code = result.getString("code")
            if ("200" == code) {
                ToastUtils.showShort("订单取消成功")

                LiveEventBus
                    .get<String>("ORDER_RESULT")
                    .post("")
            } else {
                ToastUtils.showShort(result.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }

    //再来一单，加入采购单
    private fun orderAgainWithOrderNumber(orderNumber: String) {

        // The multiple-store check comes first, so an account that is both multiple-store and QFKX
        // uses MULTIPLE_MY_ORDER_AGAIN, and BATCH_MY_ORDER_AGAIN applies only to QFKX accounts
        // that are not multiple-store.
        var url = JApi.MY_ORDER_AGAIN

        if (LoginHelper.isMultipleStoreAccount()) {
            /** 法人多店账号-->再来一单 */
            url = JApi.MULTIPLE_MY_ORDER_AGAIN
        } else if (LoginHelper.isQFKX()) {
            /** 批发多店账号,复购再来一单 */
            url = JApi.BATCH_MY_ORDER_AGAIN
        }

        val mRestClient = RestClient.builder()
            .url(url)
            .params("order_number", orderNumber)
            .success {
                handleOrderAgainInfo(it)
            }
            .build()
        mRestClient.post()
    }

    /**
     * Same response handling as the cancel result, except that success only shows a toast through
     * the activity's application context and posts no event.
     */
    private fun handleOrderAgainInfo(response: String) {
        JLogger.json(response)
        try {
            val result = JSON.parseObject(response)
            val code = result.getString("code")
            if ("200" == code) {
                ToastHelper.showOther(proxyActivity.applicationContext, "加入采购车成功")
            } else {
                ToastUtils.showShort(result.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Acts only when the text is exactly "展开" or "收回"; any other label leaves the views unchanged.
     * Expanding shows the detail list, hides the cover strip, switches the label to "收回" and uses
     * the drop-down arrow. Collapsing does the reverse with the drop-up arrow.
     */
    private fun changeStatusWithText(text: String) {
        if (text == "展开") {
            mRootView.findViewById<TextView>(R.id.tv_medicine_detail).text = "收回"
            mRootView.findViewById<ImageView>(R.id.iv_arrow_detail)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_baseline_arrow_drop_down_24
                    )
                )
            mRootView.findViewById<RecyclerView>(R.id.recycler_medicine_detail_1).visibility =
                View.VISIBLE
            mRootView.findViewById<RecyclerView>(R.id.recycler_medicine_cover).visibility = View.GONE
        } else if (text == "收回") {
            mRootView.findViewById<TextView>(R.id.tv_medicine_detail).text = "展开"
            mRootView.findViewById<ImageView>(R.id.iv_arrow_detail)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_baseline_arrow_drop_up_24
                    )
                )
            mRootView.findViewById<RecyclerView>(R.id.recycler_medicine_detail_1).visibility = View.GONE
            mRootView.findViewById<RecyclerView>(R.id.recycler_medicine_cover).visibility = View.VISIBLE
        }
    }

    //药品封面
    private val picCoverAdapter: PicCoverAdapter by lazy { PicCoverAdapter(R.layout.item_shop_pic_cover_list) }

    //药品详情
    private val picDetailAdapter: PicDetailAdapter by lazy { PicDetailAdapter(R.layout.item_shop_pic_detail_list) }


    /**
     * The single detail request starts here, once lazy initialization runs, rather than in
     * onBindView.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchOrderDetailInfo()
    }


    //加载订单信息
    private fun fetchOrderDetailInfo() {

        // Posts the order id as "id"; the response goes to handleOrderDetailInfo.
        val mRestClient = RestClient.builder()
            .url(JApi.MY_ORDER_DETAIL)
            .params("id", orderId)
            .success {
                handleOrderDetailInfo(it)
            }
            .build()
        mRestClient.post()
    }

    /**
     * entity is replaced only on a "200" response, and only then does updateUI run. Any exception
     * thrown by parsing or by updateUI is swallowed, so the screen can be left partly filled.
     */
    private fun handleOrderDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val result = JSON.parseObject(response)
            val code = result.getString("code")
            if ("200" == code) {
                entity = parseOrderDetailData(response)
                updateUI()
            } else {
                ToastUtils.showShort(result.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }

    private fun updateUI() {
        // The funds and rebate rows appear only for QFKX accounts that are not multiple-store. The
        // remaining-funds row below also needs a non-empty payment name.
        if (LoginHelper.isQFKX() && LoginHelper.isMultipleStoreAccount().not()) {
            mRootView.findViewById<RelativeLayout>(R.id.layout_funds).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_price_funds).text = "¥" + entity.funds
        } else {
            mRootView.findViewById<RelativeLayout>(R.id.layout_funds).visibility = View.GONE
        }

        if (LoginHelper.isQFKX() && LoginHelper.isMultipleStoreAccount().not()) {
            mRootView.findViewById<RelativeLayout>(R.id.layout_rebate).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_price_rebate).text = "¥" + entity.rebate
        } else {
            mRootView.findViewById<RelativeLayout>(R.id.layout_rebate).visibility = View.GONE
        }

        if (LoginHelper.isQFKX() && LoginHelper.isMultipleStoreAccount().not()) {
            if (!TextUtils.isEmpty(entity.payMentName)) {
                mRootView.findViewById<RelativeLayout>(R.id.layout_sheng_funds).visibility =
                    View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_shengyu_funds).text = entity.payMentName
                mRootView.findViewById<TextView>(R.id.tv_shengyu_price).text = "¥" + entity.paidFunds
            } else {
                mRootView.findViewById<RelativeLayout>(R.id.layout_sheng_funds).visibility =
                    View.GONE
            }
        } else {
            mRootView.findViewById<RelativeLayout>(R.id.layout_sheng_funds).visibility = View.GONE
        }

        //客户机构名称  customerName
        mRootView.findViewById<TextView>(R.id.t1).text = entity.customerName

        //联系人
        mRootView.findViewById<TextView>(R.id.tv_name).text = entity.contacter

        //联系电话
        mRootView.findViewById<TextView>(R.id.tv_mobile).text = entity.mobile

        //收货地址
        mRootView.findViewById<TextView>(R.id.tv_address).text = entity.address

        //订单状态
        mRootView.findViewById<TextView>(R.id.tv_order_status).text = entity.order_status

        //应付款
        mRootView.findViewById<TextView>(R.id.tv_discount_4).text = "¥" + entity.paid

        //订单编号
        mRootView.findViewById<TextView>(R.id.tv_order_1).text = entity.orderNumber

        //发票类型
        mRootView.findViewById<TextView>(R.id.tv_fapiao_type).text = getTextWithType(entity.invoiceType)

        //下单时间
        mRootView.findViewById<TextView>(R.id.tv_add_order_time).text = entity.postDate

        //订单留言
        mRootView.findViewById<TextView>(R.id.tv_order_message).text =
            if (entity.message.isEmpty()) "-" else entity.message

        //药品总价
        mRootView.findViewById<RelativeLayout>(R.id.layout_k3).visibility = View.VISIBLE
        // Amounts are shown as "¥" joined to the field as it stands, with no number formatting;
        // for example, "12.5" appears as "¥12.5".
        mRootView.findViewById<TextView>(R.id.tv_medicine_total_price).text = "¥" + entity.coupon_price

        //优惠卷券后金额
        mRootView.findViewById<RelativeLayout>(R.id.layout_k21).visibility = View.VISIBLE
        mRootView.findViewById<TextView>(R.id.tv_price_21).text = "¥" + entity.discount_coupon_price

        //整单优惠金额
        mRootView.findViewById<RelativeLayout>(R.id.layout_k22).visibility = View.VISIBLE
        mRootView.findViewById<TextView>(R.id.tv_price_22).text = "¥" + entity.discount_total

        //订单项目金额
        mRootView.findViewById<RelativeLayout>(R.id.layout_k23).visibility = View.VISIBLE
        mRootView.findViewById<TextView>(R.id.tv_price_23).text = "¥" + entity.item

        //原始成本
        mRootView.findViewById<TextView>(R.id.tv_price_20).text = "¥" + entity.original_price

        //配送费
        mRootView.findViewById<TextView>(R.id.tv_price_freight).text = "¥" + entity.expressPrice

        // The payment name, payment time and trade number rows are each hidden when their field is
        // empty; TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(entity.payMentName)) {
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_11).visibility = View.GONE
        } else {
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_11).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_payed_type).text = entity.payMentName
        }

        if (TextUtils.isEmpty(entity.orderPayMentDate)) {
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_12).visibility = View.GONE
        } else {
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_12).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_payed_time).text = entity.orderPayMentDate
        }

        if (TextUtils.isEmpty(entity.tradeNo)) {
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_13).visibility = View.GONE
        } else {
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_13).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_trade_number).text = entity.tradeNo
        }

        //是否展示售后服务
        if (entity.showFlag && !isManager) {
            mRootView.findViewById<TextView>(R.id.tv_apply_shop_service).visibility = View.VISIBLE
        } else {
            mRootView.findViewById<TextView>(R.id.tv_apply_shop_service).visibility = View.GONE

        }

        //是否有电子发票
        if (entity.invoicePathList.size == 0) {
            mRootView.findViewById<TextView>(R.id.tv_dianzi_fapiao).visibility = View.GONE
        } else {
            mRootView.findViewById<TextView>(R.id.tv_dianzi_fapiao).visibility = View.VISIBLE
        }

        // setNewData replaces each adapter's list with the loaded images and goods.
        picCoverAdapter.setNewData(entity.imagesList)
        picDetailAdapter.setNewData(entity.goodsList)

        //展示取消订单按钮
        if (entity.order_status == "待支付" && !isManager) {
            mRootView.findViewById<TextView>(R.id.tv_cancel_order).visibility = View.VISIBLE
        } else {
            mRootView.findViewById<TextView>(R.id.tv_cancel_order).visibility = View.GONE
        }
    }

    //复制订单编号
    private fun copyMailNo(code: String) {
        // Puts the order number on the system clipboard as plain text, replacing the current clip.
        val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 将文本内容放到系统粘贴板中
        cm.setPrimaryClip(ClipData.newPlainText("Label", code))
        ToastUtils.showShort("订单编号复制成功")
    }

    /**
     * Gives this screen a horizontal slide animation when it is pushed or popped.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * The translucent status bar is set again every time the screen becomes visible, including
     * when returning from a pushed screen.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        translucentStatusBar()
    }

    /**
     * Maps invoiceType 2, 3 and 4 to their own labels. Any other value falls through to "增值税专用发票";
     * for example, both 1 and 5 return that label.
     */
    private fun getTextWithType(invoiceType: Int): String {
        if (invoiceType == 2) {
            return "增值税电子普通发票"
        } else if (invoiceType == 3) {
            return "增值税纸质普通发票"
        } else if (invoiceType == 4) {
            return "增值税电子专用发票"
        }
        return "增值税专用发票"
    }
}
