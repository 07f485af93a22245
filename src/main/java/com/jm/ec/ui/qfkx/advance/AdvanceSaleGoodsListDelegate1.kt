/*
 * Shows a second goods list, from JJDH_GOODS_LIST, in a two-column grid, with paging only and no
 * search or purchase flow. Pull-to-refresh sets page to 1 and load-more increments it.
 * fetchListData posts the current page, and handleDetailInfo replaces the adapter data on page 1
 * or appends it otherwise. A failure or non-200 code rolls page back by one. Each item is parsed
 * into an AdvanceSaleMo.
 */
package com.jm.ec.ui.qfkx.advance

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class AdvanceSaleGoodsListDelegate1 : ZenriRioDelegate() {
    private var launcherListener: ILauncherListener? = null
    override fun setLayout(): Any {
        return R.layout.delegate_promote_act_jjdh
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            this.launcherListener = activity
        }
    }

    /**
     * initView attaches the lazy adapter before initListener registers the refresh and load-more
     * callbacks.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    /**
     * 初始化listener
     */
    private fun initListener() {
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
            .setEnableHeaderTranslationContent(false)

        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
            .setOnRefreshListener {
                // Page 1 makes handleDetailInfo replace the items instead of appending them.
                page = 1
                fetchListData()
                mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
                    .finishRefresh()
            }

        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).setOnLoadMoreListener {
            // Raised before the request; failure paths lower it again so the same page is
            // requested next time.
            page++
            fetchListData()

            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
                .finishLoadMore()
        }
    }

    /**
     * 初始化View
     */
    private fun initView() {
        val rvDetailList =
            mRootView.findViewById<RecyclerView>(R.id.recycler_common)
        rvDetailList.setLayoutManager(GridLayoutManager(requireContext(), 2))

        rvDetailList.setAdapter(detailAdapter)

    }

    /**
     * Created on first access in initView and reused by handleDetailInfo.
     */
    private val detailAdapter: JJDHQfkxShopListAdapter by lazy {
        JJDHQfkxShopListAdapter(R.layout.item_jjdh_controller_child_detail_list)
    }

    /**
     * 1-based number of the page last requested.
     */
    private var page = 1

    /**
     * The first page is fetched here, not in onBindView.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // 获取列表数据
        fetchListData()
    }


    private fun fetchListData() {
        // Only page is sent; on failure page is lowered when above 1, so it never drops below 1.
        RestClient.builder()
            .url(JApi.JJDH_GOODS_LIST)
            .params("page", page)
            .loader(requireContext())
            .success {
                handleDetailInfo(it)
            }
            .failure { if (page > 1) page-- }
            .build()
            .post()
    }

    private fun handleDetailInfo(response: String) {
        JLogger.json(response)

        try {
            // Any exception while parsing ends the handler without a toast.
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            if ("200" == code) {
                // A total of 0 clears the list and shows the empty view whatever the page.
                val total = JSON.parseObject(response).getJSONObject("data").getIntValue("total")
                if (total == 0) {
                    detailAdapter.data.clear()
                    detailAdapter.notifyDataSetChanged()
                    detailAdapter.setEmptyView(R.layout.layout_empty_view, mRootView.findViewById<RecyclerView>(
                        R.id.recycler_common) as ViewGroup)
                    return
                }
                val entities = parseHomeDetailData1(response)
                // Example: a refresh sets page 1 and setNewData replaces the grid; a later
                // load-more with page 2 appends through addData.
                if (page == 1) {
                    detailAdapter.setNewData(entities)
                } else {
                    detailAdapter.addData(entities)
                }
            } else {
                // Example: a non-200 reply for page 2 sets page back to 1 and shows the server's
                // msg.
                if (page > 1) page--
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Reads the array at data.data and builds one AdvanceSaleMo per element, in array order.
     */
    private fun parseHomeDetailData1(response: String): List<AdvanceSaleMo> {
        val jsonObject = JSON.parseObject(response)
        val entities = mutableListOf<AdvanceSaleMo>()
        val jsonArray = jsonObject.getJSONObject("data").getJSONArray("data")

        for (index in 0 until jsonArray.size) {
            val jo = jsonArray.getJSONObject(index)
            // The product_name field fills the productName slot. Every missing string field
            // becomes an empty string, so AdvanceSaleMo never receives null.
            val productName = jo.getString("product_name") ?: ""
            val norms = jo.getString("norms") ?: ""
            val produceUnit = jo.getString("produce_unit") ?: ""
            val lastDate = jo.getString("last_date") ?: ""
            val price = jo.getString("price") ?: ""
            val retailPrice = jo.getString("retail_price") ?: ""
            val image = jo.getString("image") ?: ""
            val arriveTime = jo.getString("arrive_time") ?: ""


            val data = AdvanceSaleMo(
                productName,
                norms,
                produceUnit,
                lastDate,
                price,
                retailPrice,
                image,
                arriveTime
            )

            entities.add(data)
        }
        return entities
    }


}
