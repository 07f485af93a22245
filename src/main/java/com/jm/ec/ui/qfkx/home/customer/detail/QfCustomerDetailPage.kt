/*
 * Shows one customer's product sales list, which can be searched, split by period tab, sorted by
 * field and direction, and loaded in pages. The page number, member id, tab type, sort field and
 * sort direction are kept as fields. Every control that changes them resets or moves the page and
 * then calls fetchListData, which posts all of them plus the trimmed search text. handleDetailInfo
 * then replaces the adapter data when page is 1 and appends when it is higher. The page number is
 * stepped back when a later page fails.
 */
package com.jm.ec.ui.qfkx.home.customer.detail

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ui.widget.SinglePickerDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import java.util.ArrayList

/**
 * 客户详情 - 商品销售明细列表
 */
class QfCustomerDetailPage : ZenriRioDelegate() {

    /**
     * Read from the fragment arguments in onCreate. It stays 0 if the page was built without
     * create().
     */
    private var memberId: Int = 0
    /**
     * The page number starts at 1. A value of 1 replaces the list and anything higher appends to
     * it. Load-more increments it before the request, and failure paths decrement it again.
     */
    private var page = 1
    /**
     * The default is the same value that the second tab sets.
     */
    private var type = "year_sales_amount"
    /**
     * The picker switches this between "count" and "amount".
     */
    private var sortField = "count"
    /**
     * The sort icon toggles this between "desc" and "asc".
     */
    private var sort = "desc"
    /**
     * Lazy, so the adapter is built the first time initView touches it.
     */
    private val detailAdapter by lazy { QfCustomerDetailListAdapter(R.layout.item_qf_customer_detail_info) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        memberId = arguments?.getInt(ARGS_MEMBER_ID) ?: 0
    }

    override fun setLayout(): Any {
        return R.layout.qfkx_page_customer_detail
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<RecyclerView>(R.id.recycler_detail).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = detailAdapter
            addItemDecoration(
                HorizontalDividerItemDecoration.Builder(requireContext())
                    .color(Color.parseColor("#F1F1F1"))
                    .size(ConvertUtils.dp2px(1f))
                    .margin(ConvertUtils.dp2px(10f), ConvertUtils.dp2px(10f))
                    .build()
            )
        }
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            // Pops this page first, then hides any keyboard left open by the search box.
            supportDelegate.pop()
            KeyboardUtils.hideSoftInput(proxyActivity)
        }
        mRootView.findViewById<TextView>(R.id.tv_search).onClick {
            goSearchResult()
        }
        mRootView.findViewById<ImageView>(R.id.iv_close).onClick {
            // The text is cleared before fetching, because fetchListData reads the search term
            // straight from this field.
            mRootView.findViewById<EditText>(R.id.ed_search).setText("")
            page = 1
            fetchListData()
        }
        // Returning false leaves the editor's default action handling in place after the search
        // runs.
        mRootView.findViewById<EditText>(R.id.ed_search).setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                goSearchResult()
            }
            false
        }

        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_detail).setEnableHeaderTranslationContent(false)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_detail).setOnRefreshListener {
            page = 1
            fetchListData()
            // finishRefresh is called right after the request is issued, not from its callbacks.
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_detail).finishRefresh()
        }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_detail).setOnLoadMoreListener {
            // Example: page 2 becomes 3 here. If the request or its response code fails, it goes
            // back to 2, so the next load-more asks for 3 again.
            page++
            fetchListData()
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_detail).finishLoadMore()
        }

        // The three tab handlers each set a type, highlight their own label and underline, and set
        // the other underlines to colour 0, which is fully transparent ARGB. Each one restarts at
        // page 1.
        mRootView.findViewById<LinearLayout>(R.id.layout_title_1).onClick {
            page = 1
            type = "coop_count"
            mRootView.findViewById<TextView>(R.id.tv_name_1).textColor = Color.parseColor("#337CFF")
            mRootView.findViewById<TextView>(R.id.tv_name_2).textColor = Color.parseColor("#333333")
            mRootView.findViewById<TextView>(R.id.tv_name_3).textColor = Color.parseColor("#333333")
            mRootView.findViewById<View>(R.id.line_1).backgroundColor = Color.parseColor("#337CFF")
            mRootView.findViewById<View>(R.id.line_2).backgroundColor = 0
            mRootView.findViewById<View>(R.id.line_3).backgroundColor = 0
            fetchListData()
        }
        mRootView.findViewById<LinearLayout>(R.id.layout_title_2).onClick {
            page = 1
            type = "year_sales_amount"
            mRootView.findViewById<TextView>(R.id.tv_name_1).textColor = Color.parseColor("#333333")
            mRootView.findViewById<TextView>(R.id.tv_name_2).textColor = Color.parseColor("#337CFF")
            mRootView.findViewById<TextView>(R.id.tv_name_3).textColor = Color.parseColor("#333333")
            mRootView.findViewById<View>(R.id.line_1).backgroundColor = 0
            mRootView.findViewById<View>(R.id.line_2).backgroundColor = Color.parseColor("#337CFF")
            mRootView.findViewById<View>(R.id.line_3).backgroundColor = 0
            fetchListData()
        }
        mRootView.findViewById<LinearLayout>(R.id.layout_title_3).onClick {
            page = 1
            type = "prev_year_sales_amount"
            mRootView.findViewById<TextView>(R.id.tv_name_1).textColor = Color.parseColor("#333333")
            mRootView.findViewById<TextView>(R.id.tv_name_2).textColor = Color.parseColor("#333333")
            mRootView.findViewById<TextView>(R.id.tv_name_3).textColor = Color.parseColor("#337CFF")
            mRootView.findViewById<View>(R.id.line_1).backgroundColor = 0
            mRootView.findViewById<View>(R.id.line_2).backgroundColor = 0
            mRootView.findViewById<View>(R.id.line_3).backgroundColor = Color.parseColor("#337CFF")
            fetchListData()
        }

        mRootView.findViewById<TextView>(R.id.tv_select).onClick {
            SinglePickerDialog.picker_1(
                proxyActivity, false, "选择筛选条件",
                arrayListOf("销售数量", "销售金额")
            ) { position, data ->
                page = 1
                mRootView.findViewById<TextView>(R.id.tv_select).text = data.toString()
                // The field is chosen by comparing the label just written. "销售数量" gives "count",
                // and any other choice, such as "销售金额", gives "amount".
                sortField = if (mRootView.findViewById<TextView>(R.id.tv_select).text == "销售数量") {
                    "count"
                } else {
                    "amount"
                }
                fetchListData()
            }
        }

        mRootView.findViewById<ImageView>(R.id.iv_sort).onClick {
            // Flips the direction and swaps the icon to match. The list is then reloaded from page
            // 1.
            if (sort == "desc") {
                sort = "asc"
                mRootView.findViewById<ImageView>(R.id.iv_sort).setImageResource(R.drawable.ic_customer_sort_2)
            } else {
                sort = "desc"
                mRootView.findViewById<ImageView>(R.id.iv_sort).setImageResource(R.drawable.ic_customer_sort_1)
            }
            page = 1
            fetchListData()
        }
    }

    /**
     * Search and the keyboard search action share this path. The term itself is picked up inside
     * fetchListData.
     */
    private fun goSearchResult() {
        page = 1
        fetchListData()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first load happens here rather than in onBindView.
        fetchListData()
    }

    private fun fetchListData() {
        // Every request carries the full current state. Text typed in the search box without
        // pressing search is still sent on the next refresh, tab change or load-more.
        RestClient.builder()
            .url(JApi.QF_CUSTOMER_DETAIL_INFO)
            .params("page", page)
            .params("member_id", memberId)
            .params("type", type)
            .params("sort_field", sortField)
            .params("sort", sort)
            .params("search", mRootView.findViewById<EditText>(R.id.ed_search).text.toString().trim())
            .loader(requireContext())
            .success { s -> handleDetailInfo(s) }
            .failure { if (page > 1) page-- }
            .build()
            .post()
    }

    /**
     * The response code is compared as the string "200". Any exception thrown while parsing is
     * caught and ignored, which leaves the list and page number as they were.
     */
    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val obj = JSON.parseObject(response)
            if ("200" == obj.getString("code")) {
                val list = parseDetailData(response)
                if (page == 1) {// 刷新数据
                    // An empty first page clears the old rows and shows the empty layout. An empty
                    // later page appends nothing.
                    if (list.isEmpty()) {
                        detailAdapter.data.clear()
                        detailAdapter.notifyDataSetChanged()
                        // 空视图
                        detailAdapter.setEmptyView(
                            R.layout.layout_empty_view,
                            mRootView.findViewById(R.id.recycler_detail)
                        )
                    } else {
                        // A non-empty first page replaces all rows at once.
                        detailAdapter.setNewData(list)
                    }
                } else {// 更多数据
                    detailAdapter.addData(list)
                }
            } else {
                // Only later pages are rolled back, because page 1 has nothing to fall back to.
                if (page > 1) page--
                ToastUtils.showShort(obj.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    private fun parseDetailData(response: String): List<GoodsDetailMo> {
        val obj = JSON.parseObject(response)
        val list: MutableList<GoodsDetailMo> = ArrayList()
        // A missing total shows as an empty string. The summary line is rewritten on every
        // successful response, including load-more pages.
        val totalVarieties = obj.getJSONObject("data").getString("total_varieties") ?: ""
        val totalQuantity = obj.getJSONObject("data").getString("total_quantity") ?: ""
        val totalAmount = obj.getJSONObject("data").getString("total_amount") ?: ""
        mRootView.findViewById<TextView>(R.id.tv_total_summary).text = "共" + totalVarieties + "个品种，销售数量:" + totalQuantity + "，销售金额:" + totalAmount + "元"
        // If "data" or "list" is missing, the chained call throws, and the catch in
        // handleDetailInfo absorbs it.
        val jsonArray = obj.getJSONObject("data").getJSONArray("list")
        for (i in 0 until jsonArray.size) {
            val jsonObject = jsonArray.getJSONObject(i)
            // Each item field falls back to "" when it is absent. Values are passed to
            // GoodsDetailMo in this constructor order.
            val salesQuantity = jsonObject.getString("sales_quantity") ?: ""
            val salesAmount = jsonObject.getString("sales_amount") ?: ""
            val spec = jsonObject.getString("spec") ?: ""
            val unit = jsonObject.getString("unit") ?: ""
            val productName = jsonObject.getString("product_name") ?: ""
            val manufacturer = jsonObject.getString("manufacturer") ?: ""
            val image = jsonObject.getString("image") ?: ""
            val unitPrice = jsonObject.getString("unit_price") ?: ""
            val monthlyAvg = jsonObject.getString("monthly_avg") ?: ""
            val price = jsonObject.getString("price") ?: ""
            list.add(
                GoodsDetailMo(
                    salesQuantity, salesAmount, spec, unit, productName, manufacturer, image, unitPrice, monthlyAvg, price
                )
            )
        }
        return list
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The status bar view is adjusted each time this page becomes visible again, not just
        // once.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    companion object {
        private const val ARGS_MEMBER_ID = "ARGS_MEMBER_ID"
        /**
         * Callers should build the page through this factory, since onCreate only reads the member
         * id from these arguments.
         */
        fun create(memberId: Int): QfCustomerDetailPage {
            val fragment = QfCustomerDetailPage()
            val bundle = Bundle()
            bundle.putInt(ARGS_MEMBER_ID, memberId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
