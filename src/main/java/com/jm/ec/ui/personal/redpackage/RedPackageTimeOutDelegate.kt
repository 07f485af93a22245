/*
 * Expired coupons tab: it shows the user's coupons with status "3" in a list that loads when the
 * tab first becomes visible and again on pull-to-refresh. A request posts type "3", and the reply
 * goes through handlePackageInfo, which either fills the adapter, shows an empty view or toasts
 * the server message.
 */
package com.jm.ec.ui.personal.redpackage

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.parsePackageData
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class RedPackageTimeOutDelegate : ZenriRioDelegate() {

    override fun setLayout() = R.layout.delegate_red_package_list

    /**
     * Lazy creation lets initView and handlePackageInfo share one adapter instance built with row
     * style "3".
     */
    private val redPackageAdapter: RedPackageAdapter by lazy {
        RedPackageAdapter(R.layout.item_red_package_list, "3")
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = redPackageAdapter
        }
    }

    private fun initListener() {
        // With this off, the list content does not slide down with the refresh header.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableHeaderTranslationContent(false)

        //刷新
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnRefreshListener {
            fetchPackageInfo()
            // finishRefresh runs right after the request is sent, so the header closes without
            // waiting for the response.
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
        }

        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnLoadMoreListener {
            // Load more closes at once with no further request, so the list is never paged.
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // Fragmentation calls onLazyInitView once, when the page first becomes visible, so the
        // initial load waits until the user opens this tab.
        fetchPackageInfo()
    }


    /**
     * 获取优惠卡券信息
     */
    private fun fetchPackageInfo() {
        // loader(requireContext()) needs the fragment to be attached when a fetch starts.
        RestClient.builder()
            .url(JApi.MY_PACKAGE_LIST)
            .params("type", "3")
            .loader(requireContext())
            .success {
                handlePackageInfo(it)
            }
            .build()
            .post()
    }

    private fun handlePackageInfo(response: String) {
        JLogger.json(response)
        try {
            // fastjson reads code as a string, so a numeric 200 in the JSON also matches "200".
            val errorResponse = JSON.parseObject(response)
            val code = errorResponse.getString("code")
            if ("200" == code) {
                val data = JSON.parseObject(response).getJSONArray("data")
                // An empty array clears the old rows before the empty view is set, so expired
                // items from an earlier load do not remain.
                if (data.size == 0) {
                    redPackageAdapter.data.clear()
                    redPackageAdapter.notifyDataSetChanged()
                    redPackageAdapter.setEmptyView(
                        R.layout.layout_empty_view,
                        mRootView.findViewById(R.id.recycler_view)
                    )
                } else {
                    // parsePackageData receives the whole response text, not only the data array.
                    val list = parsePackageData(response)
                    redPackageAdapter.setNewData(list)
                }
            } else {
                val errMsg = errorResponse.getString("msg")
                // On a non-200 code the current list stays as it was and only the msg text is
                // shown.
                ToastUtils.showShort(errMsg)
            }
        } catch (e: Exception) {
        }
    }


}
