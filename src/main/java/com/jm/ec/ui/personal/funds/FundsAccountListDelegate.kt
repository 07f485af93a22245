/*
 * Shows one funds account's paged flow records under a header card that holds the balance and a
 * link to the usage rules. The title passed to create is read in onCreate and drives three
 * choices: the type sent to the server, the header labels, and which balance the header shows. The
 * first fetch runs from onLazyInitView. Pull-to-refresh resets page to 1, load-more advances it,
 * and both call fetchListData, whose success response goes to handleDetailInfo to replace or
 * append adapter rows. Tapping a row that has an order number opens that order's detail page.
 */
package com.jm.ec.ui.personal.funds

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.parseFundListData
import com.jm.ec.ui.personal.order.detail.OrderDetailDelegate
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.jetbrains.anko.onClick

/**
 * 资金账户列表
 */
class FundsAccountListDelegate : ZenriRioDelegate() {

    override fun setLayout() = R.layout.delegate_funds_act_common

    private lateinit var headerView: View

    /**
     * Empty until onCreate reads it from the arguments; a missing argument leaves it empty, which
     * getIdByName maps to "funds".
     */
    private var titleName: String = ""

    companion object {
        private const val ARGS_TITLE = "ARGS_TITLE"  // 列表标题

        /**
         * Stores the title in the arguments Bundle, so it survives fragment recreation and is read
         * back in onCreate.
         */
        fun create(titleName: String): FundsAccountListDelegate {
            val delegate = FundsAccountListDelegate()
            val args = Bundle()
            args.putString(ARGS_TITLE, titleName)
            delegate.arguments = args
            return delegate
        }
    }

    private val detailAdapter: FundsDetailListAdapter by lazy {
        FundsDetailListAdapter(R.layout.item_funds_detail_list)
    }

    /**
     * 1-based page number sent with every request; refresh, load-more and handleDetailInfo all
     * share it, and handleDetailInfo uses it to choose between replacing and appending rows.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleName = arguments?.getString(ARGS_TITLE) ?: ""
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initListener() {
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).setEnableHeaderTranslationContent(false)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).setOnRefreshListener {
            // Reset before fetching so that handleDetailInfo replaces the list instead of
            // appending to it.
            page = 1
            //请求数据,
            fetchListData()

            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).finishRefresh()
        }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).setOnLoadMoreListener {
            // Advanced before the request, so the request carries the next page number and its
            // rows are appended.
            page += 1
            fetchListData()

            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).finishLoadMore()
        }

        detailAdapter.setOnItemClickListener { _, _, position ->
            val orderId = detailAdapter.data[position].orderId  //订单ID
            // Rows whose orderNo is "-" are ignored; any other row opens OrderDetailDelegate with
            // that row's orderId.
            if (detailAdapter.data[position].orderNo != "-") { //有订单号时，跳至订单详情页
                parentDelegate.supportDelegate.start(OrderDetailDelegate.create(orderId, "", "", false))
            }
        }
    }

    private fun initView() {
        mRootView.findViewById<RecyclerView>(R.id.recycler_common).layoutManager = LinearLayoutManager(requireContext())
        mRootView.findViewById<RecyclerView>(R.id.recycler_common).adapter = detailAdapter

        // Inflated without a parent, so its layout params are set by hand below: full width, 15dp
        // left and right margins, 8dp top margin.
        headerView = LayoutInflater.from(requireContext()).inflate(R.layout.header_fund_info,null)
        headerView.layoutParams= RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { setMargins(ConvertUtils.dp2px(15f), ConvertUtils.dp2px(8f), ConvertUtils.dp2px(15f), 0) }
        headerView.findViewById<ConstraintLayout>(R.id.layout_total_view).onClick {
            parentDelegate.supportDelegate.start(FundsRuleDelegate.create(titleName))
        }
        // Only the exact title "账户余额" gets the balance labels; any other title, including an empty
        // one, gets the rebate labels.
        headerView.findViewById<TextView>(R.id.tv_title).text = if (titleName == "账户余额") "账户余额(元)" else "返利款(元)"
        headerView.findViewById<TextView>(R.id.tv_rule).text = if (titleName == "账户余额") "账户余额使用须知 >" else "返利款使用须知 >"
        detailAdapter.addHeaderView(headerView)

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // The first page is requested here rather than in onBindView, while page still holds its
        // initial value of 1.
        fetchListData()
    }

    private fun fetchListData() {
        RestClient.builder()
            .url(JApi.FUNDS_LIST_INFO)
            .params("page", page)
            .params("limit", 30)
            .params("type", getIdByName())
            .loader(requireContext())
            .success { response ->

                handleDetailInfo(response)
            }
            .build()
            .post()
    }

    /**
     * 处理明细列表数据
     */
    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val respObj = JSON.parseObject(response)

            when (respObj.getString("code")) {
                "200" -> {
                    // data.list.total counts records across all pages, so zero means there is
                    // nothing to show: existing rows are cleared and the empty layout is set.
                    val totalRecord = JSON.parseObject(response).getJSONObject("data").getJSONObject("list").getIntValue("total")
                    if (totalRecord == 0) {
                        detailAdapter.data.clear()
                        detailAdapter.notifyDataSetChanged()
                        detailAdapter.setEmptyView(R.layout.layout_empty_view, mRootView.findViewById<RecyclerView>(R.id.recycler_common))
                    } else {
                        val detailList = parseFundListData(response)
                        // Example: after a refresh, page is 1 and the parsed rows replace the
                        // list; after one load-more, page is 2 and the rows are appended below the
                        // existing ones.
                        if (page == 1) {
                            detailAdapter.setNewData(detailList)
                        } else {
                            detailAdapter.addData(detailList)
                        }
                        // data.balance holds both amounts, and only the one that matches the title
                        // is shown; the header amount is not updated when total is zero.
                        val accountBalance = respObj.getJSONObject("data").getJSONObject("balance").getString("funds")
                        val rebate = respObj.getJSONObject("data").getJSONObject("balance").getString("rebate")
                        headerView.findViewById<TextView>(R.id.tv_money).text =  if (titleName == "账户余额") accountBalance else rebate
                    }

                }
                else -> ToastUtils.showShort(respObj.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }


    /**
     * Maps the title to the request's type parameter: "返利款" becomes "rebate", and anything else,
     * including an empty title, becomes "funds".
     */
    private fun getIdByName() : String {
        return when (titleName) {
            "账户余额" -> {
                "funds"
            }
            "返利款" -> {
                "rebate"
            }
            else -> {
                "funds"
            }
        }
    }

}
