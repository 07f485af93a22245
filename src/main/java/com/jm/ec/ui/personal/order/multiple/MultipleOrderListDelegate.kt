/*
 * Shows one paged tab of the multi-shop order list and lets the user act on each order. The tab is
 * picked by an int type that create stores in the arguments. onLazyInitView loads page 1 and
 * listens for "ORDER_RESULT" search text; pull-to-refresh resets page to 1, load-more increments
 * it, and handleOrderListInfo replaces or appends adapter rows based on that page. Row clicks open
 * detail screens, and the operation buttons cancel, track, reorder or pay by WeChat, Alipay,
 * arrears or transfer. Payment paths that leave the app set toWebPay so that onSupportVisible can
 * query the result on return.
 */
package com.jm.ec.ui.personal.order.multiple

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
import com.jm.core.wechat.JumeiWechat
import com.jm.core.wechat.WXPayConstant
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.PayHelper
import com.jm.ec.app.helper.parseMultipleOrderListData
import com.jm.ec.app.pay.IAlPayResultListener
import com.jm.ec.app.pay.PayAsyncTask
import com.jm.ec.ui.car.pay.FastPayDialog
import com.jm.ec.ui.car.pay.PayToOtherProcessDelegate
import com.jm.ec.ui.personal.order.OrderEntity
import com.jm.ec.ui.personal.order.aftersale.AfterSaleDetailDelegate
import com.jm.ec.ui.personal.order.detail.OrderDetailDelegate
import com.jm.ec.ui.personal.order.detail.express.LookUpExpressDelegate
import com.jm.ui.util.ToastHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelpay.PayReq

/**
 * Implements IAlPayResultListener because aliFastPay passes this instance to PayAsyncTask, which
 * reports the Alipay outcome through onPaySuccess, onPaying, onPayFail, onPayCancel and
 * onPayConnectError.
 */
class MultipleOrderListDelegate : ZenriRioDelegate() , IAlPayResultListener {

    /**
     * List type read from the arguments in onCreate and sent as the "type" request parameter; 0
     * when there are no arguments, and 4 makes row clicks open the after-sale detail instead of
     * the order detail.
     */
    private var mType = 0
    /**
     * Set to 1 only before startWeAction or startAliAction, which take the user away from this
     * screen; onSupportVisible consumes it once. Arrears and transfer set it to 0, so coming back
     * from them triggers no result query.
     */
    var toWebPay = 0

    override fun setLayout(): Any {
        return R.layout.delegate_multiple_order_all
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    /**
     * Arguments are read here, before onBindView and the first fetch, so mType is already set when
     * the first request is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        mType = if (args != null) {
            args.getInt(ARGS_TYPE)
        } else {
            0
        }
    }


    /**
     * Created on first use in initView; initListener and the response handlers then all work on
     * this same instance.
     */
    private val detailAdapter: MultipleOrderAdapter by lazy {
        MultipleOrderAdapter(R.layout.item_multiple_order_all_list)
    }

    private fun initView() {
        mRootView.findViewById<RecyclerView>(R.id.recycler_order_all).layoutManager = LinearLayoutManager(requireContext())
        mRootView.findViewById<RecyclerView>(R.id.recycler_order_all).adapter = detailAdapter
        // Clears any pending pay-result check whenever the view is bound again.
        toWebPay = 0

    }

    private fun initListener() {
        // Keeps the list in place while the refresh header is pulled.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_all).setEnableHeaderTranslationContent(false)
        // finishRefresh is called right after the request is issued, not in its success callback,
        // so the header closes without waiting for the reply.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_all).setOnRefreshListener {
            page = 1
            fetchOrderListData(searchText)
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_all).finishRefresh()
        }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_all).setOnLoadMoreListener {
            // The page is advanced before the request; if it fails or returns a non-200 code, the
            // page is stepped back. For example, a failed load of page 3 returns page to 2, and
            // the next load-more asks for 3 again.
            page++
            fetchOrderListData(searchText)
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_all).finishLoadMore()
        }
        // Whole-row tap: type 4 opens the after-sale detail by id with an empty second argument,
        // and every other type opens the order detail with the row's status.
        detailAdapter.setOnItemClickListener { adapter, view, i ->
            val id = detailAdapter.data[i].id
            val orderNumber = detailAdapter.data[i].orderNumber
            val orderStatus = detailAdapter.data[i].orderStatus
            if(mType==4){
                //售后详情
                getParentDelegate().getSupportDelegate().start(AfterSaleDetailDelegate.create(id, ""))
            }else{
                //订单详情
                getParentDelegate().getSupportDelegate().start(OrderDetailDelegate.create(id, "", orderStatus,false))

            }
        }

        // Tap inside a row's nested item, reported by position. The routing matches the row click,
        // except that the after-sale detail also gets the order number.
        detailAdapter.setOnChildItemClickListener(object : MultipleOrderAdapter.ItemClickListener {
            override fun onClick(position: Int) {
                val id = detailAdapter.data[position].id
                val orderNumber = detailAdapter.data[position].orderNumber
                val orderStatus = detailAdapter.data[position].orderStatus
                if(mType==4){
                    //售后详情
                    getParentDelegate().getSupportDelegate().start(AfterSaleDetailDelegate.create(id, orderNumber))
                }else{
                    //订单详情
                    getParentDelegate().getSupportDelegate().start(OrderDetailDelegate.create(id, "", orderStatus,false))

                }

            }
        })

        // The main order number is saved before the button is handled, so a later
        // fetchPayResultInfo queries the order that was paid from here. Cancel and pay use the
        // main order number, while express tracking and reordering use the row's own order number.
        detailAdapter.setOnItemChildClickListener { adapter, view, i ->

            selectOrderNumber = detailAdapter.data[i].mainOrderNumber
            val orderNumber = detailAdapter.data[i].orderNumber
            val mainOrderNumber = detailAdapter.data[i].mainOrderNumber
            val id = detailAdapter.data[i].id
            val mainPaid = detailAdapter.data[i].mainPaid
            when (view.id) {

                R.id.tv_operation_0 -> {
                    //取消订单
                    cancelOrderWithOrderNumber(mainOrderNumber)
                }
                R.id.tv_operation_1 -> {
                    //查看物流
                    getParentDelegate().getSupportDelegate().start(LookUpExpressDelegate.create(orderNumber))
                }
                R.id.tv_operation_2 -> {
                    //再次购买
                    orderAgainWithOrderNumber(orderNumber)

                }
                R.id.tv_operation_3 -> {
                    // The dialog returns a pay-type string; only "wx", "ali", "arrearsHelp" and
                    // "transfer" are handled, and any other value does nothing.
                    FastPayDialog.show(requireContext(), false) { payType ->

                        if(payType == "wx"){
                            // With this pay type enabled, payment goes through startWeAction and
                            // is confirmed by a server query on return; otherwise the WeChat SDK
                            // flow in weChatFastPay is used.
                            if (LoginHelper.useMsPayTypeWx()) {
                                toWebPay = 1
                                startWeAction(mainOrderNumber)
                            }else{
                                weChatFastPay(mainOrderNumber)
                            }
                        }else if(payType == "ali"){
                            // Same split for Alipay: startAliAction with a later server query, or
                            // the SDK flow in aliFastPay.
                            if (LoginHelper.useMsPayTypeAli()) {
                                toWebPay = 1
                                startAliAction(mainOrderNumber)
                            } else {
                                aliFastPay(mainOrderNumber)
                            }
                        }else if(payType == "arrearsHelp"){
                            toWebPay = 0
                            // If proxyActivity is null the dialog is null, every call below is
                            // skipped through ?. and nothing is shown.
                            val materialDialog= proxyActivity?.let {
                                MaterialDialog(it)
                                        .cancelable(false)
                                        .lifecycleOwner(this@MultipleOrderListDelegate)
                            }
                            materialDialog?.cornerRadius(literalDp = 8f)
                            materialDialog?.title(text = "温馨提示")
                            materialDialog?.message(text = "您已选择【欠款支付】方式，是否继续提交?")
                            materialDialog?.negativeButton(text = "取消")
                            materialDialog?.positiveButton(text="确定"){
                                addOrderInfoWithArrears(mainOrderNumber)
                            }
                            materialDialog?.getActionButton(WhichButton.POSITIVE)?.updateTextColor(Color.parseColor("#3aaefc"))
                            materialDialog?.getActionButton(WhichButton.NEGATIVE)?.updateTextColor(Color.parseColor("#3aaefc"))
                            materialDialog?.show()

                        }else if(payType == "transfer"){
                            toWebPay = 0
                            // Transfer opens a separate process screen with the main order's paid
                            // amount field and number, so no pay request is sent from here.
                            getParentDelegate().getSupportDelegate().start(PayToOtherProcessDelegate.create("transfer", mainPaid, mainOrderNumber))
                        }
                    }

                }
            }
        }

    }


   /**
    * Submits the order with pay name "arrears" through PayHelper. The block it passes shows a
    * toast, reloads page 1 and refreshes the stored arrears flag.
    */
   fun addOrderInfoWithArrears(orderNumber: String) {
        PayHelper.pay(orderNumber, "arrears", ""){
            ToastHelper.showOther(proxyActivity.applicationContext,"欠款支付成功")
            updatePaySuccessUI()
            fetchQfCanQkzfInfo()
        }
    }

    private fun fetchQfCanQkzfInfo() {
        // Runs only when LoginHelper.isQFKX() is true. A 200 reply stores 2 when "power" is true
        // and 0 when it is false; any other code leaves the stored value as it is.
        if(LoginHelper.isQFKX()){
            RestClient.builder()
                    .url(JApi.MANAGER_QF_CAN_QKZF)
                    .success{
                        JLogger.json(it)
                        try {
                            val res = JSON.parseObject(it)
                            val code = res.getString("code")
                            if ("200" == code) {
                                val data = res.getJSONObject("data")
                                val power = data.getBoolean("power")
                                if(power){
                                    LoginHelper.saveIsArrears(2)
                                }else{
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
     * Asks for confirmation first; the cancel request is sent only from the positive button, and
     * the negative button just closes the dialog.
     */
    private fun cancelOrderWithOrderNumber(orderNumber: String) {
        val materialDialog= proxyActivity?.let {
            MaterialDialog(it)
                    .cancelable(false)
                    .lifecycleOwner(this@MultipleOrderListDelegate)
        }
        materialDialog?.cornerRadius(literalDp = 8f)
        materialDialog?.title(text = "温馨提示")
        materialDialog?.message(text = "您确定取消该订单吗,确定则同步取消关联的法人多店订单?")
        materialDialog?.negativeButton(text = "取消"){
        }
        materialDialog?.positiveButton(text="确定"){
            requestCancelOrder(orderNumber)
        }
        materialDialog?.getActionButton(WhichButton.POSITIVE)?.updateTextColor(Color.parseColor("#3aaefc"))
        materialDialog?.getActionButton(WhichButton.NEGATIVE)?.updateTextColor(Color.parseColor("#3aaefc"))
        materialDialog?.show()
    }

    private fun requestCancelOrder(orderNumber: String) {
        RestClient.builder()
                .url(JApi.MULTIPLE_MY_CANCEL_ORDER)
                .params("order_number", orderNumber)
                .success {
                    handleCancelOrderInfo(it)
                }
                .build()
                .post()
    }

    /**
     * On code "200" the list is reloaded from page 1 so the cancelled order's new state shows; any
     * other code shows the server's "msg".
     */
    private fun handleCancelOrderInfo(response: String) {
        JLogger.json(response)
        try {
            val res = JSON.parseObject(response)
            val code = res.getString("code")
            if ("200" == code) {
                ToastUtils.showShort("订单取消成功")
                page = 1
                fetchOrderListData(searchText)
            } else {
                ToastUtils.showShort(res.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Main order number of the last operation button tapped; fetchPayResultInfo sends it as
     * "order_number".
     */
    var selectOrderNumber: String = ""

    /**
     * Stores the pay source and order number in the shared configurator before the request. The
     * "data" string from a 200 reply is handed to PayAsyncTask on the thread pool executor, and
     * the task reports back to this delegate.
     */
    internal fun aliFastPay(orderNumber: String) {
        //发起支付宝支付
        ZenriRio.getConfigurator().withPaySource("ali")
        ZenriRio.getConfigurator().withOrderNumber(orderNumber)
        RestClient.builder()
                .url(JApi.MULTIPLE_SHOP_PAY)
                .params("order_number", orderNumber)
                .params("pay_name", "ali")
                .success {
                  JLogger.e("PAY_SIGN",it)
                  try {
                      val res = JSON.parseObject(it)
                      val code = res.getString("code")
                      if ("200" == code) {
                          val payInfo = res.getString("data")
                          val payAsyncTask = PayAsyncTask(proxyActivity, this@MultipleOrderListDelegate)
                          payAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payInfo)
                      } else {
                          ToastUtils.showShort(res.getString("msg"))
                      }
                  } catch (e: Exception) {
                  }
                }
                .build()
                .post()
    }


    /**
     * Registers an ON_WECHAT_PAY callback that calls onPaySuccess only when the returned code
     * equals WX_PAY_SUCCESS; other codes are ignored here.
     */
    internal fun weChatFastPay(orderNumber: String) {
        ZenriRio.getConfigurator().withPaySource("wx")
        ZenriRio.getConfigurator().withOrderNumber(orderNumber)
        //注册微信支付结果回调
        CallbackManager.getInstance()
                .addCallback(CallbackType.ON_WECHAT_PAY) { wechatCode ->
                    if (wechatCode as Int? == WXPayConstant.WX_PAY_SUCCESS){
                        onPaySuccess()
                    }
                }
        // The app id read from the configuration is used both to register with the WeChat API and
        // as the PayReq appId.
        val wxapi = JumeiWechat.getInstance().wxapi
        val appId = ZenriRio.getConfiguration<Any>(ConfigKeys.WE_CHAT_APP_ID) as String
        wxapi.registerApp(appId)

        RestClient.builder()
                .url(JApi.MULTIPLE_SHOP_PAY)
                .params("order_number", orderNumber)
                .params("pay_name", "wx")
                .success {
                    try {
                        val res = JSON.parseObject(it)
                        val code = res.getString("code")
                        if ("200" == code) {
                            JLogger.e(it)
                            val data = res.getJSONObject("data")
                            val prepayid = data.getString("prepayid")
                            val partnerid = data.getString("partnerid")
                            val packageValue = data.getString("package")
                            val timestamp = data.getString("timestamp")
                            val noncestr = data.getString("noncestr")
                            val sign = data.getString("sign")
                            // The request is built from the configured app id plus six fields of
                            // the reply's "data"; the "package" key goes to packageValue.
                            val req = PayReq()
                            req.appId = appId
                            req.prepayId = prepayid
                            req.partnerId = partnerid
                            req.packageValue = packageValue
                            req.timeStamp = timestamp
                            req.nonceStr = noncestr
                            req.sign = sign
                            wxapi.sendReq(req)

                        } else {
                            ToastUtils.showShort(res.getString("msg"))
                        }
                    } catch (e: Exception) {
                    }
                }
                .build()
                .post()


    }

    /**
     * Reorders by the row's own order number; a 200 reply only shows a toast that the items were
     * added to the purchase cart.
     */
    private fun orderAgainWithOrderNumber(orderNumber: String) {
        RestClient.builder()
                .url(JApi.MULTIPLE_MY_ORDER_AGAIN)
                .params("order_number", orderNumber)
                .success{
                    handleOrderAgainInfo(it)
                }
                .build()
                .post()
    }

    private fun handleOrderAgainInfo(response: String) {
        JLogger.json(response)
        try {
            val res = JSON.parseObject(response)
            val code = res.getString("code")
            if ("200" == code) {
                ToastHelper.showOther(proxyActivity.applicationContext,"加入采购车成功")
            } else {
                ToastUtils.showShort(res.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The first load happens on first visibility, not at creation. The observer is bound to this
     * delegate's lifecycle. Each event replaces the shared searchText and reloads page 1.
     */
    override fun  onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchOrderListData(searchText)

        LiveEventBus.get("ORDER_RESULT", String::class.java).observe(this) {
            searchText = it
            page = 1
            fetchOrderListData(searchText)
        }
    }

    /**
     * Queries only when one of the redirect pay types is enabled and a redirect was started here.
     * The flag is cleared before the request so that later visibility changes do not repeat the
     * query.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (LoginHelper.useMsPayTypeWx() || LoginHelper.useMsPayTypeAli()) {
            if (toWebPay == 1) {
                toWebPay = 0
                fetchPayResultInfo()
            }
        }
    }

    /**
     * 获取订单支付结果
     */
    private fun fetchPayResultInfo() {
        // A 200 reply with data.status true reloads the list; a false status changes nothing.
        RestClient.builder()
                .url(JApi.ORDER_QUERY_MS_BANK)
                .params("order_number", selectOrderNumber)
                .success {
                    try {
                        val res = JSON.parseObject(it)
                        val code = res.getString("code")
                        if ("200" == code) {
                            val data = res.getJSONObject("data")
                            val status =  data.getBoolean("status")
                            if (status) {
                                updatePaySuccessUI()
                            }
                        } else {
                            ToastUtils.showShort(res.getString("msg"))
                        }
                    } catch (e: Exception) {
                    }
                }
                .build()
                .post()
    }

    /**
     * 1-based number of the last page requested; refresh, search, cancel and payment reset it to
     * 1.
     */
    private var page = 1

    /**
     * Sends type, search text and page. On transport failure only pages above 1 are stepped back,
     * so page never drops below 1.
     */
    private fun fetchOrderListData(s: String) {
        RestClient.builder()
                .url(JApi.MULTIPLE_MY_ORDER_LIST)
                .params("type", mType)
                .params("search", s)
                .params("page", page)
                .success {
                    handleOrderListInfo(it)
                }
                .failure { if (page > 1) page-- }
                .build()
                .post()
    }

    private fun handleOrderListInfo(response: String) {
        JLogger.json(response)
        try {
            val res = JSON.parseObject(response)
            val code = res.getString("code")
            if ("200" == code) {
                val data = JSON.parseObject(response).getJSONObject("data")
                val total = data.getIntValue("total")
                // A total of 0 empties the adapter, shows the empty layout and returns before the
                // list is parsed.
                if (total == 0) {
                    detailAdapter.data.clear()
                    detailAdapter.notifyDataSetChanged()
                    detailAdapter.setEmptyView(R.layout.layout_empty_view, mRootView.findViewById<RecyclerView>(R.id.recycler_order_all))
                    return
                }
                val list: List<OrderEntity> = parseMultipleOrderListData(response)
                // Page 1 replaces the adapter data and later pages append to it, so rows stay in
                // server order across loads.
                if (page == 1) {
                    detailAdapter.setNewData(list as MutableList<OrderEntity>?)
                } else {
                    detailAdapter.addData(list as MutableList<OrderEntity>)
                }
            } else {
                if (page > 1) page--
                ToastUtils.showShort(res.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Reached from the Alipay task and from the WeChat callback registered in weChatFastPay.
     */
    override fun onPaySuccess() {
        ToastHelper.showOther(proxyActivity.applicationContext,"支付成功")
        updatePaySuccessUI()
    }

    /**
     * Reloads from page 1 with the current search text, so only the first page stays loaded after
     * a payment.
     */
    private fun updatePaySuccessUI() {
        page = 1
        fetchOrderListData(searchText)
    }

    /**
     * These listener callbacks only show a toast and do not reload the list.
     */
    override fun onPaying() {
        ToastUtils.showShort("正在支付")
    }

    override fun onPayFail() {
        ToastUtils.showShort("支付失败")
    }

    override fun onPayCancel() {
        ToastUtils.showShort("取消支付")
    }

    override fun onPayConnectError() {}

    companion object {
        private const val ARGS_TYPE = "ARGS_TYPE"
        /**
         * Held in the companion object, so every instance of this delegate shares one search
         * string, and it persists after a delegate is destroyed.
         */
        var searchText: String = ""
        /**
         * The type is stored in the arguments Bundle and read back in onCreate, so it is kept when
         * the system recreates the delegate.
         */
        fun create(type: Int): MultipleOrderListDelegate {
            val args = Bundle()
            args.putInt(ARGS_TYPE, type)
            val delegate = MultipleOrderListDelegate()
            delegate.arguments = args
            return delegate
        }
    }


}
