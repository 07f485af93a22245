/*
 * Shows a paged list of sales-performance orders from the server and lets the user filter it
 * through a popup and two tabs. The date range, distributor, order status, customer search text
 * and tab choice are kept in fields. Refresh, load-more, the popup's confirm button and the tabs
 * all re-send those fields through fetchPerformList, and handlePerformListInfo either replaces or
 * appends rows depending on page. Typing in the customer field is debounced through mHandler and
 * produces a server-side name suggestion picker. The scroll listener calls onHide and onShow to
 * toggle the back-to-top button.
 */
package com.jm.ec.ui.personal.company.performance

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.BillInfoPickerDialog
import com.jm.ec.app.helper.parseSalesPerformListData
import com.jm.ec.app.helper.smoothtop.FabScrollListener
import com.jm.ec.app.helper.smoothtop.HideScrollListener
import com.jm.ec.ui.car.BillInfoEntity
import com.jm.ec.ui.personal.order.detail.OrderDetailDelegate
import com.jm.ec.ui.personal.order.detail.express.LookUpExpressDelegate
import com.jm.ui.widget.DatePickerDialog
import com.jm.ui.widget.SinglePickerDialog
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.delegate_my_sale_performance.view.*
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick

class MySalePerformDelegate : ZenriRioDelegate(), HideScrollListener {
    override fun setLayout(): Any = R.layout.delegate_my_sale_performance
    /**
     * Row data lives in performAdapter.data, and the click handlers index it directly by adapter
     * position.
     */
    private val performAdapter by lazy { SalePerformAdapter(R.layout.item_sale_perform_list) }
    /**
     * Built lazily with the manager role; its child views are nullable, so every access below goes
     * through ?.
     */
    private val selectPopUp: SelectPopUp by lazy {
        SelectPopUp(proxyActivity, LoginHelper.managerRole())
    }
    /**
     * 1-based page index. Refresh, confirm and the tabs reset it to 1, and load-more increments
     * it; handlePerformListInfo uses page == 1 to decide between replacing and appending rows.
     */
    private var page = 1
    /**
     * Sent as post_date in the form "start/end", or as "" when the user clears both dates in the
     * popup.
     */
    var postDate = ""
    /**
     * Distributor id from the picker; 0 means "all" and is sent as an empty string.
     */
    private var salesId = 0
    /**
     * Order status chosen in the popup (0, 3, 1 or 2); 0 is sent as an empty string so no status
     * filter applies.
     */
    private var statusId = 0
    var searchContent = ""
    /**
     * Millis of the chosen start day, parsed at midnight with yyyy-MM-dd; the end-date picker
     * rejects any day before it.
     */
    var startTime: Long = 0
    /**
     * Tab selection sent as not_pay: 0 for the "all" tab, 1 for the other tab.
     */
    private var statusType =0

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {}

    /**
     * View setup waits until the enter animation has ended rather than running in onBindView.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        initView()
        initListener()
    }

    @SuppressLint("SimpleDateFormat")
    private fun initView() {
        mRootView.recycler_sale_performance.layoutManager = LinearLayoutManager(requireContext())
        mRootView.recycler_sale_performance.adapter = performAdapter

        mRootView.smart_refresh_sale_performance.setEnableHeaderTranslationContent(false)
        // Resetting page to 1 makes the response replace the list and the summary totals instead
        // of appending.
        mRootView.smart_refresh_sale_performance.setOnRefreshListener {
            page =1
            fetchPerformList(statusType)
            mRootView.smart_refresh_sale_performance.finishRefresh()
        }

        // With page above 1 the response is appended through addData and the summary totals are
        // left untouched.
        mRootView.smart_refresh_sale_performance.setOnLoadMoreListener {
            page ++
            fetchPerformList(statusType)
            mRootView.smart_refresh_sale_performance.finishLoadMore()
        }

        // Default range runs from the first of the current month to today, e.g.
        // "yyyy-MM-01/yyyy-MM-dd" with today's day in the second half.
        val yearMonth = SimpleDateFormat("yyyy-MM").format(Date(System.currentTimeMillis()))
        val currentDate = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
        postDate = "$yearMonth-01/$currentDate"
    }

    private fun initListener() {
        mRootView.ivLeft.onClick { supportDelegate.pop() }
        // FabScrollListener drives the onHide/onShow callbacks at the bottom of the class.
        mRootView.recycler_sale_performance.addOnScrollListener(FabScrollListener(this))
        mRootView.iv_pull_top_performance.onClick {
            mRootView.recycler_sale_performance.smoothScrollToPosition(0)
        }

        // Both the child-item listener and the whole-row click open the same order detail.
        performAdapter.setOnChildItemClickListener(object : SalePerformAdapter.ItemClickListener{
            override fun onClick(position: Int) {
                goOrderDetailDelegate(position)
            }
        })
        performAdapter.setOnItemClickListener { _, _, position ->
            goOrderDetailDelegate(position)
        }

        // Any child-view click on a row opens express tracking for that row's order number.
        performAdapter.setOnItemChildClickListener { _, _, position ->
            val orderNo = performAdapter.data[position].orderNumber
            supportDelegate.start(LookUpExpressDelegate.create(orderNo))
        }
        mRootView.iv_select.onClick {
            selectPopUp.setAlignBackground(true)
                .showPopupWindow(mRootView.rl_title)
        }

        selectPopUp.tvSelectStartTime?.onClick {
            DatePickerDialog.picker(proxyActivity, true, "请选择时间") { year, month, day ->
                val format = SimpleDateFormat("yyyy-MM-dd")
                val systemCurrentDate = format.format(Date(System.currentTimeMillis()))//系统当前时间
                // Month and day come in unpadded (e.g. month 3 gives "-3-"), and the yyyy-MM-dd
                // parse still reads them.
                startTime = format.parse("$year-$month-$day").time//选中开始时间
                // Both values are midnight of their day, so today or any past day is accepted.
                if (format.parse(systemCurrentDate).time >= startTime) {//选中开始时间大于当前时间为非法选择
                    selectPopUp.tvSelectStartTime?.text = "$year-$month-$day"
                    selectPopUp.tvSelectStartTime?.setTextColor(Color.parseColor("#282828"))
                } else {
                    ToastUtils.showShort("时间选择有误，请重新选择")
                }
            }
        }
        selectPopUp.tvSelectEndTime?.onClick {
            // The end picker stays blocked while the start label still shows its default text,
            // because startTime would not be set yet.
            if (selectPopUp.tvSelectStartTime?.text.toString() == "开始时间") {
                ToastUtils.showShort("请先选择开始时间")
                return@onClick
            }
            DatePickerDialog.picker(proxyActivity, true, "请选择时间") { year, month, day ->
                val format = SimpleDateFormat("yyyy-MM-dd")
                val check = format.parse("$year-$month-$day").time//选中结束时间
                // An end day equal to the start day passes, since the check uses >=.
                if (check >= startTime) {
                    selectPopUp.tvSelectEndTime?.text = "$year-$month-$day"
                    selectPopUp.tvSelectEndTime?.setTextColor(Color.parseColor("#282828"))
                } else {
                    ToastUtils.showShort("时间选择有误，请重新选择")
                }
            }
        }
        selectPopUp.tvSelectSales?.onClick {
            // The list always starts with an "all" entry of id 0, which handleDataWithSales
            // prepends.
            BillInfoPickerDialog.picker_1(proxyActivity, true, "选择分销商", handleDataWithSales()) { _, item ->
                selectPopUp.tvSelectSales?.text = (item as BillInfoEntity).name
                selectPopUp.tvSelectSales?.setTextColor(Color.parseColor("#282828"))
                salesId = (item as BillInfoEntity).type
            }
        }
        selectPopUp.etInputCustomer?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Each edit cancels the pending search and, for non-empty text, schedules a new one
            // after 500 ms, so only a pause in typing triggers a request.
            override fun afterTextChanged(s: Editable?) {
                if (mHandler.hasMessages(MSG_SEARCH)) {
                    mHandler.removeMessages(MSG_SEARCH)
                }
                if (!TextUtils.isEmpty("$s")) {
                    mHandler.sendEmptyMessageDelayed(MSG_SEARCH, 500)
                }
            }
        })
        selectPopUp.tvSure?.onClick {
            // Checks the two date labels against their default texts. Exactly one date chosen
            // shows a toast and aborts. Neither chosen clears the date filter. Both chosen builds
            // "start/end".
            if (selectPopUp.tvSelectStartTime?.text.toString() == "开始时间"
                && selectPopUp.tvSelectEndTime?.text.toString() != "结束时间") {
                ToastUtils.showShort("请选择开始时间")
                return@onClick
            } else if (selectPopUp.tvSelectStartTime?.text.toString() != "开始时间"
                && selectPopUp.tvSelectEndTime?.text.toString() == "结束时间") {
                ToastUtils.showShort("请选择结束时间")
                return@onClick
            } else if (selectPopUp.tvSelectStartTime?.text.toString() == "开始时间"
                && selectPopUp.tvSelectEndTime?.text.toString() == "结束时间") {
                postDate = ""
            } else {
                postDate = "${selectPopUp.tvSelectStartTime?.text}/${selectPopUp.tvSelectEndTime?.text}"
            }
            // An empty field becomes "", so the search parameter is still sent.
            searchContent = if (TextUtils.isEmpty("${selectPopUp.etInputCustomer?.text}")) {
                ""
            } else {
                "${selectPopUp.etInputCustomer?.text}"
            }
            // The filters apply from the first page, replacing the current rows.
            page = 1
            selectPopUp.dismiss()
            fetchPerformList(statusType)
        }
        selectPopUp.tvSelectOrderStatus?.onClick {
            BillInfoPickerDialog.picker_1(proxyActivity, true, "选择订单状态",
                listOf(
                    BillInfoEntity(0, "全部"),
                    BillInfoEntity(3, "未发货"),
                    BillInfoEntity(1, "已发货"),
                    BillInfoEntity(2, "已完成")
                )) { _, item ->

                selectPopUp.tvSelectOrderStatus?.text = (item as BillInfoEntity).name
                selectPopUp.tvSelectOrderStatus?.setTextColor(Color.parseColor("#282828"))
                statusId = (item as BillInfoEntity).type
            }
        }
        // The "all" tab sets not_pay to 0 and shows the summary block.
        mRootView.tv_type_all.onClick {
            mRootView.tv_type_un_pay.setTextColor(Color.parseColor("#555555"))
            mRootView.tv_type_un_pay_view.visibility = View.GONE
            mRootView.tv_type_all_view.visibility = View.VISIBLE
            mRootView.tv_type_all.setTextColor(Color.parseColor("#3CADFB"))

            statusType = 0
            page = 1
            fetchPerformList(statusType)
            mRootView.layout_data_detail.visibility = View.VISIBLE
        }

        // This tab sets not_pay to 1 and hides the summary block.
        mRootView.tv_type_un_pay.onClick {
            mRootView.tv_type_un_pay.setTextColor(Color.parseColor("#3CADFB"))
            mRootView.tv_type_un_pay_view.visibility = View.VISIBLE
            mRootView.tv_type_all_view.visibility = View.GONE
            mRootView.tv_type_all.setTextColor(Color.parseColor("#555555"))

            statusType = 1
            page = 1
            fetchPerformList(statusType)
            mRootView.layout_data_detail.visibility = View.GONE
        }
    }

    /**
     * Only message code used; it is both scheduled and cancelled by the TextWatcher and by the
     * suggestion picker.
     */
    private val MSG_SEARCH = 1
    /**
     * The no-argument Handler binds to the creating thread's looper, so the search runs on the UI
     * thread. Every message, whatever its what, triggers a search with the current trimmed text.
     */
    private val mHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            fetchSearchListWithInput(selectPopUp.etInputCustomer?.text.toString().trim())
        }
    }

    /**
     * 根据自己输入搜索客户信息
     * **/
    private fun fetchSearchListWithInput(searchInput: String) {
        // No loader is attached here, unlike the list request, so suggestions load without a
        // blocking dialog.
        RestClient.builder()
            .url(JApi.SALES_SELECT_WITH_SEARCH)
            .params("search", searchInput)
            .success { result -> handleSearchInfo(result)}
            .build()
            .post()
    }

    /**
     * Expects code "200" with data.array as a list of strings. The picker opens only when at least
     * one name returns; any parse error is swallowed and nothing is shown.
     */
    private fun handleSearchInfo(result: String) {
        val listSearch = mutableListOf<String>()
        JLogger.json(result)
        try {
            val jsonResponse = JSON.parseObject(result)
            val code = jsonResponse.getString("code")
            if ("200" == code) {
                val infoObject = JSON.parseObject(result).getJSONObject("data")
                val searchArray = infoObject.getJSONArray("array")
                for (i in 0 until searchArray.size) {
                    listSearch.add(searchArray.getString(i))
                }
                if (listSearch.size > 0) {
                    SinglePickerDialog.picker_1(proxyActivity as Activity, true, "请选择客户名称", listSearch) { _, item ->
                        selectPopUp.etInputCustomer?.setText("$item")
                        selectPopUp.etInputCustomer?.setTextColor(Color.parseColor("#282828"))
                        // setText fires the TextWatcher and schedules another search; removing
                        // that message stops the picker from reopening for the name just chosen.
                        if (mHandler.hasMessages(MSG_SEARCH)) {
                            mHandler.removeMessages(MSG_SEARCH)
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * 处理分销商信息
     * **/
    private fun handleDataWithSales(): List<BillInfoEntity> {
        // Reads the cached manager JSON from LoginHelper and maps data.distributor entries (id,
        // name) to entities. On a non-200 code or a parse error the list holds only the prepended
        // "all" entry.
        val salesData = mutableListOf<BillInfoEntity>()
        try {
            val jSONObject =  JSON.parseObject(LoginHelper.managerData())
            val code =  jSONObject.getString("code")
            if ("200" == code) {
                val dataObject =  jSONObject.getJSONObject("data")
                val distributorArray =  dataObject.getJSONArray("distributor")
                for (i in 0 until distributorArray.size){
                    val orderObject = distributorArray.getJSONObject(i)
                    val salesId = orderObject.getIntValue("id")
                    val salesName = orderObject.getString("name")
                    salesData.add(BillInfoEntity(salesId, salesName))
                }
            }
        }catch (e: Exception){

        }
        salesData.add(0, BillInfoEntity(0, "全部"))
        return salesData
    }

    private fun goOrderDetailDelegate(position: Int) {
        // The position must be valid in the adapter's current data; the row's id, number and
        // status go to the detail screen with a true flag.
        val orderId = performAdapter.data[position].id
        val totalPrice =  performAdapter.data[position].profit
        val orderStatus =  performAdapter.data[position].orderStatus
        val orderNumber =  performAdapter.data[position].orderNumber
        supportDelegate.start(OrderDetailDelegate.create(orderId,orderNumber, orderStatus, true))
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // First load, using whatever filter fields hold at that moment.
        fetchPerformList(statusType)
    }

    private fun fetchPerformList(statusType:Int) {
        // Every filter field is sent on each request; zero ids become empty strings so the server
        // treats them as unset.
        RestClient.builder()
            .url(JApi.SALES_PERFORM_LIST)
            .params("page", page)
            .params("post_date", postDate)
            .params("distributor", if (salesId == 0) "" else salesId)
            .params("status", if (statusId == 0) "" else statusId)
            .params("search", searchContent)
            .params("not_pay",statusType)
            .loader(requireContext())
            .success { response -> handlePerformListInfo(response) }
            .build()
            .post()
    }

    /**
     * 处理销售业绩列表数据
     * **/
    private fun handlePerformListInfo(result: String) {
        // On code "200", total 0 clears the list, shows the empty view, zeroes the three summary
        // values and returns, even during load-more. Otherwise page 1 replaces rows and totals,
        // and later pages append. A non-200 code shows the server's msg; exceptions are ignored.
        JLogger.json(result)
        try {
            val jsonResponse = JSON.parseObject(result)
            val code = jsonResponse.getString("code")
            if ("200" == code) {
                val dataObject = JSON.parseObject(result).getJSONObject("data")
                val total = dataObject.getIntValue("total")
                val priceTotal = dataObject.getString("priceTotal")
                val profitTotal = dataObject.getString("profitTotal")
                if (total == 0) {
                    performAdapter.data.clear()
                    performAdapter.notifyDataSetChanged()
                    performAdapter.setEmptyView(R.layout.layout_empty_view,
                        mRootView.recycler_sale_performance)
                    mRootView.tv_money_1.text = "0"
                    mRootView.tv_money_2.text = "0.00"
                    mRootView.tv_money_3.text = "0.00"
                    return
                }
                val data = parseSalesPerformListData(result)
                if (page == 1) {
                    performAdapter.data.clear()
                    performAdapter.notifyDataSetChanged()
                    performAdapter.setNewData(data)
                    mRootView.tv_money_1.text = "$total"
                    mRootView.tv_money_2.text = priceTotal
                    mRootView.tv_money_3.text = profitTotal
                } else {
                    performAdapter.addData(data)
                }
            } else {
                ToastUtils.showShort(jsonResponse.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator = DefaultHorizontalAnimator()

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Re-applied on every return to visibility so the status bar view stays styled after other
        // screens change it.
        changeStatusBar(mRootView.status_bar_view)
    }

    /**
     * Called by FabScrollListener; hides the back-to-top button.
     */
    override fun onHide() {
        mRootView.iv_pull_top_performance.visibility = View.GONE
    }

    override fun onShow() {
        mRootView.iv_pull_top_performance.visibility = View.VISIBLE
    }
}
