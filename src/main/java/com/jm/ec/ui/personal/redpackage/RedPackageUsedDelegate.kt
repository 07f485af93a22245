/*
 * Shows the user's used red packets, using the same flow as the unused-packet screen but with
 * request and adapter type "2". fetchPackageInfo runs on the first lazy show and on each
 * pull-to-refresh. handlePackageInfo then fills the adapter, shows the empty layout, or toasts the
 * server message. Unlike the unused screen, it sets no item click handler, so the rows open
 * nothing.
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 红包--已使用
 */
class RedPackageUsedDelegate : ZenriRioDelegate() {

    /**
     * Built lazily; its second argument matches the "2" sent as the request type.
     */
    private val redPackageAdapter by lazy {
        RedPackageAdapter(R.layout.item_red_package_list, "2")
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
        // Pulling the header does not shift the list content.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableHeaderTranslationContent(false)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnRefreshListener {
            fetchPackageInfo()
            // The refresh indicator is closed right after the request is sent, before any reply.
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
        }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnLoadMoreListener {
            // Load-more fetches nothing and only closes its footer.
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
        }
    }


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchPackageInfo()
    }

    private fun fetchPackageInfo() {
        RestClient.builder()
            .url(JApi.MY_PACKAGE_LIST)
            .params("type", "2")
            .loader(requireContext())
            .success { response -> handlePackageInfo(response) }
            .build()
            .post()
    }

    private fun handlePackageInfo(response: String) {
        JLogger.json(response)
        try {
            val resultObj: JSONObject = JSON.parseObject(response)
            // Success is the string "200"; for any other code the server's "msg" is toasted
            // instead.
            if ("200" == resultObj.getString("code")) {
                val dataArray = JSON.parseObject(response).getJSONArray("data")
                // An empty array clears the old rows and shows the empty layout. A missing "data"
                // key throws, and the empty catch swallows it, so the list stays as it was.
                if (dataArray.size == 0) {
                    redPackageAdapter.data.clear()
                    redPackageAdapter.notifyDataSetChanged()
                    redPackageAdapter.setEmptyView(
                        R.layout.layout_empty_view,
                        mRootView.findViewById<RecyclerView>(R.id.recycler_view)
                    )
                    return
                }
                val unUseDataList = parsePackageData(response)
                // The parsed list replaces the adapter's data; the local name is kept from the
                // unused screen even though these packets are used.
                redPackageAdapter.setNewData(unUseDataList)
            } else {
                ToastUtils.showShort(resultObj.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }
}
