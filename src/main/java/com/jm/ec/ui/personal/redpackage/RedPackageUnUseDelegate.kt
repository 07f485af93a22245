/*
 * Shows the user's unused red packets in a list and refreshes it from the server. On the first
 * lazy show and on each pull-to-refresh, fetchPackageInfo posts type "1" to the package-list
 * endpoint. handlePackageInfo then either fills the adapter, clears it and shows the empty layout,
 * or toasts the server message. Tapping an item's child view opens ShopCarCouDanDelegate through
 * the parent delegate with that item's coupon id and title. handlePackageInfo finds views through
 * mRootView, so it relies on onBindView having run.
 */
package com.jm.ec.ui.personal.redpackage

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.parsePackageData
import com.jm.ec.ui.car.ShopCarCouDanDelegate
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 红包--未使用
 */
class RedPackageUnUseDelegate : ZenriRioDelegate() {

    /**
     * Built on first access; its second argument is the same "1" this screen sends as the request
     * type.
     */
    private val redPackageAdapter by lazy {
        RedPackageAdapter(R.layout.item_red_package_list, "1")
    }

    override fun setLayout(): Any {
        return R.layout.delegate_red_package_list
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        val recyclerView = mRootView.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = redPackageAdapter
    }

    private fun initListener() {
        // Keeps the list in place while the refresh header is pulled down.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableHeaderTranslationContent(false)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnRefreshListener {
            fetchPackageInfo()
            // The header is closed as soon as the request is sent, not when the reply arrives.
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
        }
        // There is no paging, so load-more only closes its footer.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnLoadMoreListener {
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
        }
        redPackageAdapter.setOnItemChildClickListener { adapter, view, position ->
            val couponId = redPackageAdapter.data[position].coupon_id
            parentDelegate.supportDelegate.start(
                ShopCarCouDanDelegate.create(
                    couponId.toString(),
                    "",
                    redPackageAdapter.data[position].title
                )
            )
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchPackageInfo()
    }

    private fun fetchPackageInfo() {
        // The loader is tied to this fragment's context, and the reply goes to handlePackageInfo.
        RestClient.builder()
            .url(JApi.MY_PACKAGE_LIST)
            .params("type", "1")
            .loader(requireContext())
            .success { response -> handlePackageInfo(response) }
            .build()
            .post()
    }

    private fun handlePackageInfo(response: String) {
        JLogger.json(response)
        try {
            val resultObj: JSONObject = JSON.parseObject(response)
            // The code is read as a string, so only a "code" that reads as "200" counts as
            // success.
            if ("200" == resultObj.getString("code")) {
                val dataArray = JSON.parseObject(response).getJSONArray("data")
                // For example, {"code":"200","data":[]} clears the list and shows the empty
                // layout. A missing "data" key makes dataArray null, and the empty catch then
                // leaves the list as it was.
                if (dataArray.size == 0) {
                    redPackageAdapter.data.clear()
                    redPackageAdapter.notifyDataSetChanged()
                    redPackageAdapter.setEmptyView(
                        R.layout.layout_empty_view,
                        mRootView.findViewById<RecyclerView>(R.id.recycler_view)
                    )
                    return
                }
                // A non-empty reply is parsed again from the full response string, and the result
                // replaces the whole adapter list.
                val unUseDataList = parsePackageData(response)
                redPackageAdapter.setNewData(unUseDataList)
            } else {
                // Any other code shows the server's "msg" as a toast and leaves the list
                // unchanged.
                ToastUtils.showShort(resultObj.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }
}
