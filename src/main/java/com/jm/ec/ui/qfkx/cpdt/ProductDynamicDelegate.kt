/*
 * Shows a paged, searchable list of product dynamics that can be filtered by one of three tab
 * layouts. The list comes from one of two endpoints, chosen by a role read from the fragment
 * arguments. Taps on a tab, a search, a pull-to-refresh and a load-more each update the shared
 * `page`, `searchText` and `type` fields and then call `fetchShopListData`. That call POSTs the
 * three fields, and on success `handleDetailInfo` either replaces or appends adapter rows
 * depending on whether `page` is 1. `parseListData` also writes the per-tab counts into the three
 * `tv_code` labels as a side effect of parsing.
 */
package com.jm.ec.ui.qfkx.cpdt

import android.graphics.Paint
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
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.ext.setDINTypeface
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 * Build it through `create` so that `ARGS_ROLE` is present in the arguments; otherwise `role`
 * stays 0.
 */
class ProductDynamicDelegate : ZenriRioDelegate() {
    /**
     * A value of 0 selects the `PRODUCT_DYNAMIC_LIST` endpoint, and any other value selects the
     * customer endpoint.
     */
    private var role = 0
    private var searchText = ""  //搜索文本
    /**
     * Every reset path sets this back to 1, which makes `handleDetailInfo` replace the list
     * instead of appending to it.
     */
    private var page = 1  //页码
    /**
     * Sent as `dynamic_type`; it stays 0 until one of the three tab layouts is tapped.
     */
    private var type = 0 //类型
    /**
     * Lazy, so the adapter is only built when `initView` first attaches it to the RecyclerView.
     */
    private val detailAdapter: ProductDynamicListAdapter by lazy {
        ProductDynamicListAdapter(R.layout.item_product_dynamic)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle leaves `role` at its default of 0.
        arguments?.let {
            role = it.getInt(ARGS_ROLE)
        }
    }

    override fun setLayout(): Any = R.layout.delegate_product_dynamic

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<RecyclerView>(R.id.recycler_pd_dy)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = detailAdapter
        }
        // Underlines the three count labels and sets their typeface; `parseListData` later fills
        // in their text.
        mRootView.findViewById<TextView>(R.id.tv_code_1).paintFlags = Paint.UNDERLINE_TEXT_FLAG
        mRootView.findViewById<TextView>(R.id.tv_code_2).paintFlags = Paint.UNDERLINE_TEXT_FLAG
        mRootView.findViewById<TextView>(R.id.tv_code_3).paintFlags = Paint.UNDERLINE_TEXT_FLAG
        mRootView.findViewById<TextView>(R.id.tv_code_1).setDINTypeface()
        mRootView.findViewById<TextView>(R.id.tv_code_2).setDINTypeface()
        mRootView.findViewById<TextView>(R.id.tv_code_3).setDINTypeface()
    }

    private fun initListener() {
        // Each tab handler sets `type`, resets to page 1 and highlights only its own layout, so
        // exactly one tab looks selected after any tap.
        mRootView.findViewById<LinearLayout>(R.id.layout_1).onClick {
            type = 1
            page = 1
            mRootView.findViewById<LinearLayout>(R.id.layout_1)
                .setBackgroundResource(R.drawable.background_round_light_blue_12dp)
            mRootView.findViewById<LinearLayout>(R.id.layout_2)
                .setBackgroundResource(R.drawable.background_round_white_12dp)
            mRootView.findViewById<LinearLayout>(R.id.layout_3)
                .setBackgroundResource(R.drawable.background_round_white_12dp)
            fetchShopListData()
        }
        mRootView.findViewById<LinearLayout>(R.id.layout_2).onClick {
            type = 2
            page = 1
            mRootView.findViewById<LinearLayout>(R.id.layout_1)
                .setBackgroundResource(R.drawable.background_round_white_12dp)
            mRootView.findViewById<LinearLayout>(R.id.layout_2)
                .setBackgroundResource(R.drawable.background_round_light_blue_12dp)
            mRootView.findViewById<LinearLayout>(R.id.layout_3)
                .setBackgroundResource(R.drawable.background_round_white_12dp)
            fetchShopListData()
        }
        mRootView.findViewById<LinearLayout>(R.id.layout_3).onClick {
            type = 3
            page = 1
            mRootView.findViewById<LinearLayout>(R.id.layout_1)
                .setBackgroundResource(R.drawable.background_round_white_12dp)
            mRootView.findViewById<LinearLayout>(R.id.layout_2)
                .setBackgroundResource(R.drawable.background_round_white_12dp)
            mRootView.findViewById<LinearLayout>(R.id.layout_3)
                .setBackgroundResource(R.drawable.background_round_light_blue_12dp)
            fetchShopListData()
        }
        // The search button and the keyboard search action both read the trimmed field text, so
        // leading and trailing spaces never reach the request.
        mRootView.findViewById<TextView>(R.id.tv_search).onClick {
            page = 1
            searchText = mRootView.findViewById<EditText>(R.id.ed_search).text
                .toString().trim()
            fetchShopListData()
        }
        mRootView.findViewById<ImageView>(R.id.ivLefts).onClick {
            supportDelegate.pop()
        }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_pd_dy)
            .setOnRefreshListener {
                // Going back to page 1 makes the next successful response replace the adapter data
                // instead of adding to it.
                page = 1
                fetchShopListData()
                mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_pd_dy).finishRefresh()
            }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_pd_dy)
            .setOnLoadMoreListener {
                // The page moves forward before the request is sent; `fetchShopListData` and
                // `handleDetailInfo` step it back if the request fails.
                page++
                fetchShopListData()
                mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_pd_dy)
                    .finishLoadMore()
            }
        // The listener always returns false, so the IME action is not reported as consumed.
        mRootView.findViewById<EditText>(R.id.ed_search).setOnEditorActionListener { view, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                page = 1
                searchText = mRootView.findViewById<EditText>(R.id.ed_search).text
                    .toString().trim()
                fetchShopListData()
            }
            false
        }
    }

    /**
     * The first load runs here, with page 1, an empty search and type 0.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchShopListData()
    }

    /**
     * Reads `page`, `searchText` and `type` at call time, so callers must set them before calling.
     */
    private fun fetchShopListData() {
        val url = if (role == 0) {
            JApi.PRODUCT_DYNAMIC_LIST
        } else {
            JApi.CUSTOMER_PRODUCT_DYNAMIC_LIST
        }
        // On failure, a page above 1 is rolled back. For example, a failed load of page 3 resets
        // `page` to 2, and the next pull-up requests page 3 again.
        RestClient.builder().url(url)
            .params("page", page)
            .params("search", searchText)
            .params("dynamic_type", type)
            .success { response -> handleDetailInfo(response) }
            .failure { if (page > 1) page-- }
            .build()
            .post()
    }

    /**
     * The whole body is inside try; any parse error or missing field aborts the update and leaves
     * the adapter unchanged.
     */
    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val jsonObject: JSONObject = JSON.parseObject(response)
            // `code` is compared as a string, so a numeric 200 also matches through `getString`.
            if ("200" == jsonObject.getString("code")) {
                val jsObj = JSON.parseObject(response)
                val objData = jsObj.getJSONObject("data")
                val objData1 = objData.getJSONObject("list")
                // A `total` of 0 clears the rows and shows the empty layout on any page. Because
                // this path returns before `parseListData`, the tab counts keep their previous
                // values.
                if (objData1.getIntValue("total") == 0) {
                    detailAdapter.data.clear()
                    detailAdapter.notifyDataSetChanged()
                    detailAdapter.setEmptyView(
                        R.layout.layout_empty_view,
                        mRootView.findViewById<RecyclerView>(R.id.recycler_pd_dy)
                    )
                    return
                }
                val data = parseListData(response)
                // Page 1 replaces the whole list, and later pages append, which relies on `page`
                // being incremented in step with load-more.
                if (page == 1) {
                    detailAdapter.setNewData(data)
                } else {
                    detailAdapter.addData(data)
                }
            } else {
                // A non-200 code rolls back `page` the same way the network failure callback does,
                // then shows the server's `msg`.
                if (page > 1) page--
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: java.lang.Exception) {

        }
    }

    /**
     * Parses the response a second time. It sets the tab labels from `data.tab` and builds the
     * entities from `data.list.data`.
     */
    private fun parseListData(response: String): List<ProductDynamicEntity> {
        val jsObj = JSON.parseObject(response)
        val list: ArrayList<ProductDynamicEntity> = ArrayList()
        val objData = jsObj.getJSONObject("data")
        val objTab = objData.getJSONArray("tab")
        for (i in 0 until objTab.size) {
            val objTabArr = objTab.getJSONObject(i)
            val name = objTabArr.getString("dynamic_name")
            val count = objTabArr.getIntValue("count")
            // Each of three fixed tab names maps to one label, and the second name listed goes to
            // `tv_code_1`. Any other name is ignored, and a repeated name overwrites its label
            // with the later count.
            when (name) {
                "价格调整" -> {
                    mRootView.findViewById<TextView>(R.id.tv_code_2).setText(count.toString())
                }
                "缺断货" -> {
                    mRootView.findViewById<TextView>(R.id.tv_code_1).setText(count.toString())
                }
                "其他" -> {
                    mRootView.findViewById<TextView>(R.id.tv_code_3).setText(count.toString())
                }
            }
        }
        // `data.list` is the same object `handleDetailInfo` checked for `total`. Its `data` array
        // holds the rows, one entity per element in server order.
        val objList = objData.getJSONObject("list")
        val objArr = objList.getJSONArray("data")
        for (i in 0 until objArr.size) {
            val objArrList = objArr.getJSONObject(i)
            val id = objArrList.getIntValue("id")
            val product_name = objArrList.getString("product_name")
            val product_spec = objArrList.getString("product_spec")
            val manufacturer = objArrList.getString("manufacturer")
            val expected_arrival_date = objArrList.getString("expected_arrival_date")
            val remark = objArrList.getString("remark")
            val dynamic_type_name = objArrList.getString("dynamic_type_name")
            list.add(
                ProductDynamicEntity(
                    id,
                    product_name,
                    product_spec,
                    manufacturer,
                    expected_arrival_date,
                    remark,
                    dynamic_type_name
                )
            )
        }
        return list
    }

    /**
     * Re-applies the status bar each time the fragment becomes visible, not only on first
     * creation.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    companion object {
        private const val ARGS_ROLE = "ARGS_ROLE" //传递Role

        /**
         * Stores `role` under `ARGS_ROLE`, which `onCreate` reads back into the field.
         */
        fun create(role: Int): ProductDynamicDelegate {
            val delegate = ProductDynamicDelegate()
            val bundle = Bundle()
            bundle.putInt(ARGS_ROLE, role)
            delegate.arguments = bundle
            return delegate
        }
    }
}
