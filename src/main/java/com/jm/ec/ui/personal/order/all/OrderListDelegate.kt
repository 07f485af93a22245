/*
 * Shows one page-by-page list of orders, filtered by a type argument and a search text shared by
 * all instances, and handles what a user can do with each order: open its detail, cancel it, order
 * it again, track shipping, copy its number and pay for it. Orders come from posting type, page
 * and search to the list endpoint. handleOrderListInfo replaces the adapter data on page 1 and
 * appends it on later pages, so after a cancel or a confirmed payment the code sets page back to 1
 * before fetching again. Payment depends on the method picked in FastPayDialog. The in-app WeChat
 * and "ali" flows end in onPaySuccess, which reads back the pay source and order number stored in
 * the shared ZenriRio configuration. Flows that leave the app set toWebPay to 1, and
 * onSupportVisible then asks the server for the result of selectOrderNumber when the screen is
 * shown again.
 */
package com.jm.ec.ui.personal.order.all

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.app.ConfigKeys
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.callback.CallbackManager
import com.jm.core.utils.callback.CallbackType
import com.jm.core.utils.log.JLogger
import com.jm.core.utils.URLEncoderHelper
import com.jm.core.wechat.JumeiWechat
import com.jm.core.wechat.WXPayConstant
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.ArrearsPayHelper
import com.jm.ec.app.helper.parseOrderListData
import com.jm.ec.app.pay.IAlPayResultListener
import com.jm.ec.app.pay.PayAsyncTask
import com.jm.ec.app.share.WeChatShareHelper
import com.jm.ec.ui.car.pay.FastPayDialog
import com.jm.ec.ui.car.pay.PayToOtherProcessDelegate
import com.jm.ec.ui.car.pay.select.OrderPaySelectDelegate
import com.jm.ec.ui.personal.order.aftersale.AfterSaleDetailDelegate
import com.jm.ec.ui.personal.order.detail.OrderDetailDelegate
import com.jm.ec.ui.personal.order.detail.express.LookUpExpressDelegate
import com.jm.ui.util.ToastHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelpay.PayReq

/**
 * The fragment is its own IAlPayResultListener. aliFastPay passes it to PayAsyncTask, so that
 * flow's pay callbacks at the bottom of the class run here.
 */
class OrderListDelegate : ZenriRioDelegate(), IAlPayResultListener {

    /**
     * Flag with two values: 1 means a payment was handed off outside this screen and its result
     * must be queried in onSupportVisible; 0 means no query is pending. initView resets it on
     * every view bind.
     */
    var toWebPay = 0

    override fun setLayout(): Any {
        return R.layout.delegate_order_all
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    var shareHelper: WeChatShareHelper? = null

    /**
     * Set from the fragment arguments in onCreate and 0 when absent. It is sent as "type" with
     * every list request, and the value 4 makes item taps open the after-sale detail instead of
     * the order detail.
     */
    private var mType = 0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mType = arguments?.getInt(ARGS_TYPE) ?: 0
    }

    private fun initView() {
        toWebPay = 0
        mRootView.findViewById<RecyclerView>(R.id.recycler_order_all).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = detailAdapter
        }
        shareHelper = WeChatShareHelper(requireContext())
        // Stores ORDER_QUERY in the shared configurator as the pay-confirm URL, for any code that
        // reads that setting.
        ZenriRio.getConfigurator().withPayConfirmUrl(JApi.ORDER_QUERY)
    }

    private fun initListener() {

        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_all)
            .setEnableHeaderTranslationContent(false)

        // Pull-to-refresh restarts at page 1 so the response replaces the list, and it also
        // reloads the arrears permission. The refresh indicator is closed right after the requests
        // are posted, not when they answer.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_all)
            .setOnRefreshListener {
                page = 1
                fetchOrderListData(searchText)
                fetchQfCanQkzfInfo()
                mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_all).finishRefresh()
            }

        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_all)
            .setOnLoadMoreListener {
                // Load-more increments page before fetching. If the request fails, or the server
                // answers with a code other than "200", page is stepped back, so the next
                // load-more asks for the same page again. For example, page 2 becomes 3 and a
                // failure makes it 2 again.
                page++
                fetchOrderListData(searchText)
                mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_all).finishLoadMore()
            }

        // Tapping a row routes on mType. The after-sale list (4) opens AfterSaleDetailDelegate
        // with the order id and number. Any other type opens OrderDetailDelegate, which also gets
        // the status and false. The screen is started from parentDelegate.
        detailAdapter.setOnItemClickListener { adapter, _, position ->
            val orderId = detailAdapter.data[position].id
            val orderNumber = detailAdapter.data[position].orderNumber
            val orderStatus = detailAdapter.data[position].orderStatus
            if (mType == 4) {
                parentDelegate.supportDelegate.start(
                    AfterSaleDetailDelegate.create(
                        orderId,
                        orderNumber
                    )
                )
            } else {
                parentDelegate.supportDelegate.start(
                    OrderDetailDelegate.create(
                        orderId,
                        orderNumber,
                        orderStatus,
                        false
                    )
                )
            }

        }

        // Same routing as the row tap, fired through OrderAdapter's own ItemClickListener. Both
        // handlers must be changed together to stay consistent.
        detailAdapter.setOnChildItemClickListener(object : OrderAdapter.ItemClickListener {
            override fun onClick(position: Int) {
                val orderId = detailAdapter.data[position].id
                val orderNumber = detailAdapter.data[position].orderNumber
                val orderStatus = detailAdapter.data[position].orderStatus
                if (mType == 4) {
                    parentDelegate.supportDelegate.start(
                        AfterSaleDetailDelegate.create(
                            orderId,
                            orderNumber
                        )
                    )
                } else {
                    parentDelegate.supportDelegate.start(
                        OrderDetailDelegate.create(
                            orderId,
                            orderNumber,
                            orderStatus,
                            false
                        )
                    )
                }
            }
        })

        // selectOrderNumber is set for every child tap, before branching, because
        // fetchPayResultInfo later uses it to query the payment of the order that was tapped.
        detailAdapter.setOnItemChildClickListener { adapter, view, position ->
            selectOrderNumber = detailAdapter.data[position].orderNumber
            var orderNumber = detailAdapter.data[position].orderNumber
            val mainOrderNumber = detailAdapter.data[position].mainOrderNumber
            val orderId = detailAdapter.data[position].id
            val paid = detailAdapter.data[position].paid
            when (view.id) {
                R.id.tv_operation_0 -> {
                    // An order with a non-empty mainOrderNumber can be cancelled only from a
                    // multi-store account. Other accounts get a toast and no request is sent.
                    if (mainOrderNumber.isNotEmpty() && !LoginHelper.isMultipleStoreAccount()) {
                        ToastUtils.showShort("当前账号属性不允许取消订单，请切换到法人多店账号操作。")
                    } else {
                        cancelOrderWithOrderNumber(orderNumber)
                    }
                }
                R.id.tv_operation_1 -> {
                    parentDelegate.supportDelegate.start(LookUpExpressDelegate.create(orderNumber))
                }
                R.id.tv_operation_2 -> {
                    orderAgainWithOrderNumber(orderNumber)
                }
                R.id.tv_order_number -> {
                    copyMailNo(orderNumber)
                }
                // Pay button. The same multi-store rule as cancel applies first. Then isQFKX
                // accounts go to OrderPaySelectDelegate with mode 1, and return skips the
                // quick-pay dialog.
                R.id.tv_operation_3 -> {
                    if (mainOrderNumber.isNotEmpty() && !LoginHelper.isMultipleStoreAccount()) {
                        ToastUtils.showShort("当前账号属性不允许立即付款，请切换到法人多店账号操作。")
                        return@setOnItemChildClickListener
                    }
                    if (LoginHelper.isQFKX()) {
                        parentDelegate.supportDelegate.start(
                            OrderPaySelectDelegate.create(
                                orderNumber,
                                1
                            )
                        )
                        return@setOnItemChildClickListener
                    }
                    // FastPayDialog passes the key of the chosen method into this lambda. Each
                    // branch sets toWebPay according to whether the result must be queried when
                    // the screen is shown again.
                    FastPayDialog.show(
                        requireContext(),
                        true
                    ) {
                        when (it) {
                            "wxHelp" -> {
                                toWebPay = 1
                                // The state JSON carries the order id and number. With id 12 and
                                // number "A1" it reads {"id":"12","order_number":"A1"}. It goes
                                // URL-encoded into the state parameter, while shareUrl embeds it
                                // raw and the whole shareUrl is then encoded once as redirect_uri.
                                val state =
                                    "{\"id\":\"${orderId}\",\"order_number\":\"${orderNumber}\"}"
                                val shareUrl =
                                    JApi.ROOT_URL + "/pay/order-detail?state=" + "{\"id\":\"${orderId}\",\"order_number\":\"${orderNumber}\"}"
                                // Builds a WeChat OAuth authorize link with scope snsapi_base
                                // whose redirect leads to the web order-detail pay page. It is
                                // shared as a web page whose text includes the shop name and the
                                // paid amount.
                                val customUrl =
                                    "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=" +
                                            URLEncoderHelper.toURLEncoded("$shareUrl") +
                                            "&response_type=code&scope=snsapi_base&state=${
                                                URLEncoderHelper.toURLEncoded(
                                                    state
                                                )
                                            }&connect_redirect=1#wechat_redirect"
                                shareHelper?.shareWebPage(
                                    requireContext(),
                                    "${LoginHelper.shopName()}报货需支付${paid}元，点击进入在线支付",
                                    customUrl,
                                    R.drawable.app_logo
                                )
                            }
                            "wx" -> {
                                // Accounts flagged by useMsPayTypeWx go through startWeAction,
                                // marked with toWebPay = 1 so the result is queried on return.
                                // Otherwise the in-app SDK flow in weChatFastPay reports back
                                // itself.
                                if (LoginHelper.useMsPayTypeWx()) {
                                    toWebPay = 1
                                    startWeAction(orderNumber)
                                } else {
                                    weChatFastPay(orderNumber)
                                }
                            }
                            "ali" -> {
                                // Same split for "ali": useMsPayTypeAli picks startAliAction with
                                // a pending result query, and otherwise aliFastPay hands the
                                // signed order to PayAsyncTask.
                                if (LoginHelper.useMsPayTypeAli()) {
                                    toWebPay = 1
                                    startAliAction(orderNumber)
                                } else {
                                    aliFastPay(orderNumber)
                                }
                            }
                            // 欠款支付
                            "arrearsHelp" -> {
                                // The arrears result comes from the ArrearsPayHelper callback, so
                                // no query on return is needed. The dialog cannot be dismissed
                                // from outside, and only the positive button submits. If
                                // getProxyActivity returns null, nothing is shown.
                                toWebPay = 0
                                val proxyActivity = getProxyActivity()
                                if (proxyActivity != null) {
                                    MaterialDialog(proxyActivity).cancelable(false).apply {
                                        lifecycleOwner(this@OrderListDelegate)
                                        cornerRadius(8f)
                                        title(text = "温馨提示")
                                        message(text = "您已选择【欠款支付】方式，是否继续提交?")
                                        negativeButton(text = "取消")
                                        positiveButton(text = "确定") {
                                            addOrderInfoWithArrears(orderNumber)
                                        }
                                        getActionButton(WhichButton.POSITIVE).updateTextColor(
                                            Color.parseColor("#3aaefc"))
                                        getActionButton(WhichButton.NEGATIVE).updateTextColor(
                                            Color.parseColor("#3aaefc"))
                                    }
                                        .show()
                                }
                            }
                            "transfer" -> {
                                // Bank transfer passes the "transfer" key, the paid amount and the
                                // order number to PayToOtherProcessDelegate.
                                toWebPay = 0
                                parentDelegate.supportDelegate.start(PayToOtherProcessDelegate.create("transfer",paid,orderNumber))
                            }

                        }
                    }

                }
                else -> {}
            }
        }
    }

    /**
     * Number of the order whose child button was tapped last. It starts empty and is the order
     * that fetchPayResultInfo checks.
     */
    var selectOrderNumber = ""

    /**
     * Puts the order number on the clipboard as plain text with the label "Label", then confirms
     * with a toast.
     */
    private fun copyMailNo(code: String) {
        val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val mClipData = ClipData.newPlainText("Label", code)
        cm!!.setPrimaryClip(mClipData)
        ToastUtils.showShort("订单编号复制成功")
    }

    /**
     * 欠款支付
     */
    private fun addOrderInfoWithArrears(orderNumber: String) {
        // The lambda runs as ArrearsPayHelper's completion callback. It shows a toast, reloads the
        // list from page 1 and reads the arrears permission again.
        ArrearsPayHelper.pay(orderNumber) {
            ToastHelper.showOther(proxyActivity.applicationContext,"欠款支付成功")
            updatePaySuccessUI()
            fetchQfCanQkzfInfo()
        }
    }


    /**
     * 判断欠款支付权限并保存
     */
    private fun fetchQfCanQkzfInfo() {
        // Only isQFKX accounts ask for the arrears permission. If "power" is true, 2 is saved, and
        // if it is false, 0 is saved. A code other than "200", or a parse error (caught and
        // ignored), leaves the stored value as it was.
        if (LoginHelper.isQFKX()) {
            RestClient.builder()
                .url(JApi.MANAGER_QF_CAN_QKZF)
                .success {
                    JLogger.json(it)
                    try {
                        val jsonObject = JSON.parseObject(it)
                        val code = jsonObject.getString("code")
                        if ("200" == code) {
                            val data = jsonObject.getJSONObject("data")
                            val power = data.getBoolean("power")
                            if (power) {
                                LoginHelper.saveIsArrears(2)
                            } else {
                                LoginHelper.saveIsArrears(0)
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
                .build()
                .post()
        }
    }


    /**
     * Confirmation before cancelling. cancelable(false) means only the buttons close it, and the
     * negative button does nothing more. lifecycleOwner ties the dialog to this fragment's
     * lifecycle.
     */
    private fun cancelOrderWithOrderNumber(orderNumber: String) {
        val proxyActivity = getProxyActivity()
        if (proxyActivity != null) {
            MaterialDialog(proxyActivity).cancelable(false).apply {
                lifecycleOwner(this@OrderListDelegate)
                cornerRadius(8f)
                title(text = "温馨提示")
                message(text = "您确定取消该订单吗？")
                negativeButton(text = "取消") {

                }
                positiveButton(text = "确定") {
                    requestCancelOrder(orderNumber)
                }
                getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                getActionButton(WhichButton.NEGATIVE).updateTextColor(Color.parseColor("#3aaefc"))
            }.show()
        }

    }

    private fun requestCancelOrder(orderNumber: String) {
        RestClient.builder()
            .url(JApi.MY_CANCEL_ORDER)
            .params("order_number", orderNumber)
            .success {
                handleCancelOrderInfo(it)
            }
            .build()
            .post()
    }

    /**
     * The response code is compared as the string "200". On success the list is reloaded, and on
     * any other code the server's "msg" is shown. Parse errors are ignored.
     */
    private fun handleCancelOrderInfo(it: String) {
        JLogger.json(it)
        try {
            val jsonObject = JSON.parseObject(it)
            val code = jsonObject.getString("code")
            if ("200" == code) {
                ToastUtils.showShort("订单取消成功")
                // Reloads from page 1, so the list is replaced instead of appended to.
                page = 1
                fetchOrderListData(searchText)
            } else {
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Stores the pay source "ali" and the order number in the shared configuration before the
     * request, because onPaySuccess reads both back to confirm the order.
     */
    internal fun aliFastPay(orderNumber: String) {
        ZenriRio.getConfigurator().withPaySource("ali")
        ZenriRio.getConfigurator().withOrderNumber(orderNumber)
        RestClient.builder()
            .url(JApi.SHOP_PAY)
            .params("order_number", orderNumber)
            .params("pay_name", "ali")
            .success {
                JLogger.e("PAY_SIGN", it)
                try {
                    val jsonObject = JSON.parseObject(it)
                    val code = jsonObject.getString("code")
                    if ("200" == code) {
                        val signOrder = jsonObject.getString("data")
                        // The "data" string from the server is the signed order. It runs on
                        // THREAD_POOL_EXECUTOR, so it does not wait behind other AsyncTasks on the
                        // default serial executor.
                        PayAsyncTask(proxyActivity,this@OrderListDelegate)
                            .executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,signOrder)
                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"))
                    }
                } catch (e: Exception) {

                }

            }
            .build()
            .post()

    }

    /**
     * Adds an ON_WECHAT_PAY callback. Only a tag equal to WX_PAY_SUCCESS calls onPaySuccess, and
     * any other result is ignored here. The pay source and order number are stored first for the
     * same reason as in aliFastPay.
     */
    internal fun weChatFastPay(orderNumber: String) {
        ZenriRio.getConfigurator().withPaySource("wx")
        ZenriRio.getConfigurator().withOrderNumber(orderNumber)
        CallbackManager
            .getInstance()
            .addCallback(CallbackType.ON_WECHAT_PAY) {
                val tag = it as Int?
                if (tag == WXPayConstant.WX_PAY_SUCCESS) {
                    onPaySuccess()
                }
            }
        // The app id from the configuration is registered with the WeChat API and also set as
        // PayReq.appId. The other PayReq fields map one to one from the response keys prepayid,
        // partnerid, package, timestamp, noncestr and sign.
        val weChatAPI = JumeiWechat.getInstance().wxapi
        val configuration = ZenriRio.getConfiguration<String>(ConfigKeys.WE_CHAT_APP_ID) as String
        weChatAPI.registerApp(configuration)
        RestClient.builder()
            .url(JApi.SHOP_PAY)
            .params("order_number", orderNumber)
            .params("pay_name", "wx")
            .success { response ->
                try {
                    val jsonObject = JSON.parseObject(response)
                    val code = jsonObject.getString("code")
                    if ("200" == code) {
                        JLogger.e(response)
                        val data = jsonObject.getJSONObject("data")
                        val prepayId = data.getString("prepayid")
                        val partnerId = data.getString("partnerid")
                        val packageValue = data.getString("package")
                        val timeStamp = data.getString("timestamp")
                        val nonceStr = data.getString("noncestr")
                        val sign = data.getString("sign")
                        val request = PayReq().apply {
                            appId = configuration
                            this.prepayId = prepayId
                            this.partnerId = partnerId
                            this.packageValue = packageValue
                            this.timeStamp = timeStamp
                            this.nonceStr = nonceStr
                            this.sign = sign
                        }
                        weChatAPI.sendReq(request)
                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"))
                    }
                } catch (e: Exception) {

                }

            }
            .build()
            .post()
    }

    /**
     * Orders the same items again, through the batch endpoint for isQFKX accounts. On success it
     * only shows a toast, and the list is not reloaded.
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

    private fun handleOrderAgainInfo(it: String) {
        JLogger.json(it)
        try {
            val jsonObject = JSON.parseObject(it)
            val code = jsonObject.getString("code")
            if ("200" == code) {
                ToastHelper.showOther(proxyActivity.applicationContext,"加入采购车成功")
            } else {
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Created on first access in initView. The listeners in initListener attach to this same
     * instance, whose data list is indexed by position in every handler.
     */
    private val detailAdapter: OrderAdapter by lazy {
        OrderAdapter(R.layout.item_order_all_list)
    }

    /**
     * The page numbers start at 1. Setting page to 1 means the next response replaces the list
     * instead of adding to it.
     */
    private var page = 1

    /**
     * The first list load happens here. Each search string posted to "ORDER_RESULT" is stored in
     * the shared searchText and starts again from page 1. observe(this) ties the observer to this
     * fragment's lifecycle.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchOrderListData(searchText)
        LiveEventBus.get(
            "ORDER_RESULT",
            String::class.java
        ).observe(this) {
            searchText = it
            page = 1
            fetchOrderListData(searchText)
        }
        fetchQfCanQkzfInfo()
    }

    companion object {
        /**
         * Stores type under ARGS_TYPE, which onCreate reads back into mType.
         */
        fun create(type: Int): OrderListDelegate {
            val args = Bundle()
            args.putInt(ARGS_TYPE, type)
            val fragment = OrderListDelegate()
            fragment.arguments = args
            return fragment
        }

        private const val ARGS_TYPE = "ARGS_TYPE"
        /**
         * Lives in the companion object, so one value is shared by every OrderListDelegate. A
         * search observed by one list is also used by the others the next time they fetch.
         */
        var searchText = ""

    }

    /**
     * Posts type, page and search. On failure page is stepped back only when it is above 1, so
     * page 1 is never stepped down to 0.
     */
    private fun fetchOrderListData(search: String) {
        RestClient.builder()
            .url(JApi.MY_ORDER_LIST)
            .params("type", mType)
            .params("page", page)
            .params("search", search)
            .loader(requireContext())
            .success {
                handleOrderListInfo(it)
            }
            .failure { if (page > 1) page-- }
            .build()
            .post()
    }

    /**
     * A total of 0 clears the adapter and shows the empty view on any page, then returns.
     * Otherwise the whole response is parsed by parseOrderListData and either replaces the data
     * (page 1) or is appended (later pages). Codes other than "200" step page back and show "msg".
     */
    private fun handleOrderListInfo(it: String) {
        JLogger.json(it)
        try {
            val jsonObject = JSON.parseObject(it)
            val code = jsonObject.getString("code")
            if ("200" == code) {
                val jsonObject1 = JSON.parseObject(it)
                val data = jsonObject1.getJSONObject("data")
                val total = data.getIntValue("total")
                if (total == 0) {
                    detailAdapter.data.clear()
                    detailAdapter.notifyDataSetChanged()
                    detailAdapter.setEmptyView(
                        R.layout.layout_empty_view,
                        mRootView.findViewById<RecyclerView>(R.id.recycler_order_all)
                    )
                    return
                }
                val orderList = parseOrderListData(it)
                if (page == 1) {
                    detailAdapter.setNewData(orderList)
                } else {
                    detailAdapter.addData(orderList)
                }
            } else {
                if (page > 1) page--
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Queries the result only when an MS pay type is enabled and a hand-off payment is pending.
     * The flag is cleared first, so later visibility changes do not query again.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if ((LoginHelper.useMsPayTypeWx() || LoginHelper.useMsPayTypeAli()) && toWebPay == 1) {
            toWebPay = 0
            fetchPayResultInfo()
        }
    }

    /**
     * Asks the MS bank query for selectOrderNumber. A "status" of true reloads the list, and false
     * leaves it unchanged.
     */
    private fun fetchPayResultInfo() {
        RestClient.builder()
            .url(JApi.ORDER_QUERY_MS_BANK)
            .params("order_number", selectOrderNumber)
            .success {
                try {
                    val jsonObject = JSON.parseObject(it)
                    val code = jsonObject.getString("code")
                    if ("200" == code) {
                        val data = jsonObject.getJSONObject("data")
                        val pay = data.getBoolean("status")
                        if (pay) {
                            updatePaySuccessUI()
                        }
                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"))
                    }
                } catch (e: Exception) {

                }

            }
            .build()
            .post()
    }

    /**
     * Confirms with ORDER_QUERY, using the order number and pay source that aliFastPay or
     * weChatFastPay stored in the configuration.
     */
    override fun onPaySuccess() {
        ToastHelper.showOther(proxyActivity.applicationContext,"支付成功")
        RestClient.builder()
            .url(JApi.ORDER_QUERY)
            .params("order_number", ZenriRio.getConfiguration<String>(ConfigKeys.ORDER_NUMBER))
            .params("pay_name", ZenriRio.getConfiguration<String>(ConfigKeys.PAY_SOURCE))
            .success {
                handlePaySuccessResult(it)
            }
            .build()
            .post()
    }

    /**
     * Only a "state" of 1 reloads the list. Other states only log the response, and parse errors
     * print a stack trace.
     */
    private fun handlePaySuccessResult(it: String) {
        JLogger.e(it)
        try {
            val jsonObject = JSON.parseObject(it)
            val code = jsonObject.getString("code")
            if ("200" == code) {
                val data = jsonObject.getJSONObject("data")
                val state = data.getIntValue("state")
                if (state == 1) {
                    updatePaySuccessUI()
                }
            } else {
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every confirmed payment ends here: reset to page 1, then refetch with the current shared
     * search text.
     */
    private fun updatePaySuccessUI() {
        page = 1
        fetchOrderListData(searchText)
    }

    /**
     * The remaining IAlPayResultListener callbacks only show a toast, except onPayConnectError,
     * whose body is empty.
     */
    override fun onPaying() {
        ToastUtils.showShort("正在支付")
    }

    override fun onPayFail() {
        ToastUtils.showShort("支付失败")
    }

    override fun onPayConnectError() {

    }

    override fun onPayCancel() {
        ToastUtils.showShort("取消支付")
    }
}
