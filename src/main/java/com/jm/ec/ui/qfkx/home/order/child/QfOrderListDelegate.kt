/*
 * Shows a paged, pull-to-refresh list of orders for one status tab, and opens order detail or
 * express tracking from a row. The status label comes from the fragment arguments. The query text
 * and date range are companion fields, so every instance reads and writes the same values.
 * fetchOrderListData sends the page, range, search text and status. handlePerformListInfo then
 * either replaces the list and totals (page 1) or appends rows (later pages).
 */
package com.jm.ec.ui.qfkx.home.order.child

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.parseQfSalesPerformListData
import com.jm.ec.ui.personal.company.performance.SalePerformAdapter
import com.jm.ec.ui.personal.order.detail.OrderDetailDelegate
import com.jm.ec.ui.personal.order.detail.express.LookUpExpressDelegate
import com.jm.ec.ui.qfkx.home.order.QfManagerOrderParentDelegate
import kotlinx.android.synthetic.main.delegate_qf_order_all.view.*
import java.text.SimpleDateFormat
import java.util.Date

class QfOrderListDelegate : ZenriRioDelegate() {

    /**
     * searchText and rangeTime live in the companion, so a filter event received by one tab, or
     * initView running in any tab, changes the query for all tabs.
     */
    companion object {
        private const val ARGS_STATUS_NAME = "ARGS_STATUS_NAME"
        var searchText = ""
        var rangeTime = ""

        /**
         * Stores the status label in the arguments bundle, where onCreate reads it back.
         */
        fun create(statusName: String): QfOrderListDelegate {
            val fragment = QfOrderListDelegate()
            val args = Bundle()
            args.putString(ARGS_STATUS_NAME, statusName)
            fragment.arguments = args
            return fragment
        }
    }

    private val detailAdapter by lazy { SalePerformAdapter(R.layout.item_qf_sale_perform_list) }
    /**
     * Starts at 1. Load-more increments it, refresh and filter events reset it, and a failed or
     * rejected request undoes the increment so the same page is retried.
     */
    private var page = 1
    private var statusName = ""

    override fun setLayout(): Any = R.layout.delegate_qf_order_all

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument becomes an empty string, which is then sent as the status unchanged.
        statusName = arguments?.getString(ARGS_STATUS_NAME).orEmpty()
    }

    private fun initView() {
        mRootView.recycler_order_all.layoutManager = LinearLayoutManager(requireContext())
        mRootView.recycler_order_all.adapter = detailAdapter
        // The range is the "yyyy-MM" month followed by "-1", then a comma and today's
        // "yyyy-MM-dd". This spans the first day of the current month to today, with the day
        // written unpadded.
        val year = SimpleDateFormat("yyyy-MM").format(Date(System.currentTimeMillis()))
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
        rangeTime = "$year-1,$today"
    }

    private fun initListener() {
        mRootView.smart_refresh_all.setEnableHeaderTranslationContent(false)
        // The indicator is closed as soon as the request is issued, not when the response arrives.
        mRootView.smart_refresh_all.setOnRefreshListener {
            page = 1
            fetchOrderListData()
            mRootView.smart_refresh_all.finishRefresh()
        }
        mRootView.smart_refresh_all.setOnLoadMoreListener {
            page++
            fetchOrderListData()
            mRootView.smart_refresh_all.finishLoadMore()
        }
        detailAdapter.setOnChildItemClickListener(object : SalePerformAdapter.ItemClickListener {
            override fun onClick(position: Int) {
                goOrderDetailDelegate(position)
            }
        })
        detailAdapter.setOnItemClickListener { adapter, view, position ->
            goOrderDetailDelegate(position)
        }
        // A child-view click in a row opens express tracking for that row's order number.
        detailAdapter.setOnItemChildClickListener { _, _, position ->
            val orderNumber = detailAdapter.data[position].orderNumber
            parentDelegate.supportDelegate.start(LookUpExpressDelegate.create(orderNumber))
        }
    }

    /**
     * Reads id, status and number from the row at position. The screen is started on the parent
     * delegate, so it goes onto the parent's back stack rather than this tab's.
     */
    private fun goOrderDetailDelegate(position: Int) {
        val id = detailAdapter.data[position].id
        val orderStatus = detailAdapter.data[position].orderStatus
        val orderNumber = detailAdapter.data[position].orderNumber
        parentDelegate.supportDelegate.start(
            OrderDetailDelegate.create(
                id,
                orderNumber,
                orderStatus,
                true
            )
        )
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchOrderListData()

        // Observed with this fragment as lifecycle owner. Each filter result overwrites the shared
        // search and range fields and reloads from page 1. The first fetch happens here, only when
        // the tab is first lazily shown.
        LiveEventBus.get(
            "QF_MANAGER_ORDER_RESULT", QfManagerOrderParentDelegate.OrderFilterEntity::class.java
        ).observe(this) {
            searchText = it.searchText
            rangeTime = it.rangeTime
            page = 1
            fetchOrderListData()
        }
    }

    /**
     * The status literal checked below is sent as an empty status, and any other label is sent as
     * is. On failure, a page above 1 is stepped back.
     */
    private fun fetchOrderListData() {
        RestClient.builder()
            .url(JApi.MY_QF_MANAGER_ORDER_LIST)
            .params("page", page)
            .params("range", rangeTime)
            .params("search", searchText)
            .params("status", if (statusName == "全部") "" else statusName)
            .loader(requireContext())
            .success { handlePerformListInfo(it) }
            .failure { if (page > 1) page-- }
            .build()
            .post()
    }

    private fun handlePerformListInfo(response: String) {
        JLogger.json(response)
        try {
            val obj = JSON.parseObject(response)
            if ("200" == obj.getString("code")) {
                val data = JSON.parseObject(response).getJSONObject("data")
                val totalNumber = data.getIntValue("total")
                val totalMoney = data.getString("order_price")
                // With a zero total the list is cleared and the empty layout shown. The totals are
                // still written, and the method returns before the row data is parsed.
                if (totalNumber == 0) {
                    detailAdapter.data.clear()
                    detailAdapter.notifyDataSetChanged()
                    detailAdapter.setEmptyView(
                        R.layout.layout_empty_view,
                        mRootView.recycler_order_all as ViewGroup?
                    )
                    mRootView.tv_total_order_number.text = totalNumber.toString()
                    mRootView.tv_total_order_money.text = totalMoney
                    return
                }
                val list = parseQfSalesPerformListData(response)
                // Page 1 replaces the rows and refreshes both totals. Later pages only append,
                // leaving the totals from page 1.
                when (page) {
                    1 -> {
                        detailAdapter.data.clear()
                        detailAdapter.notifyDataSetChanged()
                        detailAdapter.setNewData(list)
                        mRootView.tv_total_order_number.text = totalNumber.toString()
                        mRootView.tv_total_order_money.text = totalMoney
                    }
                    else -> {
                        detailAdapter.addData(list)
                    }
                }
            } else {
                // A non-"200" code steps a page above 1 back and toasts the server's msg. Parse
                // exceptions are swallowed silently.
                if (page > 1) page--
                ToastUtils.showShort(obj.getString("msg"))
            }
        } catch (_: Exception) {
        }
    }

}
