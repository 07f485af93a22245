/*
 * Shows the customer-service screen. Binding sets the title and attaches a vertical list to a
 * lazily created adapter. The first lazy init posts a request for the customer list. A response
 * whose code is "200" is turned into name/tel entries that replace the adapter's data, and any
 * other code shows the server's msg as a toast. Each time the screen becomes visible, the status
 * bar view is adjusted again.
 */
package com.jm.ec.ui.personal.service

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

/**
 * 我的- 客服代表
 */
class CustomServiceDelegate :
    ZenriRioDelegate() {
    override fun setLayout() = R.layout.delegate_custom_service

    override fun onBindView(
        savedInstanceState: Bundle?,
        rootView: View
    ) {
        initView() // <<<! ===> 配置（初始化）控件
        initListener() // <<<! ===> 配置（初始化）相关监听器
    }

    private fun initListener() {
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "客服服务"
        mRootView.findViewById<RecyclerView>(R.id.recycler_service).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Reading serviceAdapter here creates it through the lazy delegate, so it exists
            // before any response can call setNewData on it.
            adapter = serviceAdapter
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The request is made here instead of in onBindView, so it is tied to the fragment's lazy
        // first-show callback.
        fetchCustomerList()
    }

    private fun fetchCustomerList() {
        RestClient.builder()
            .url(JApi.MY_CUSTOMER_LIST)
            .success { response ->
                handleCustomerInfo(response) // <<<! ===> 处理客服信息
            }
            .build()
            .post()
    }

    private fun handleCustomerInfo(response: String?) {
        JLogger.json(response)

        // Any parse or field error lands in the empty catch, so the list keeps its previous rows
        // and no message appears.
        try {
            val jsonObject = JSON.parseObject(response)
            // Compared as a string, so a numeric 200 in the JSON also matches, because fastjson's
            // getString converts numbers to text.
            if (jsonObject.getString("code") == "200") {
                val customerArray = ArrayList<CustomServiceAdapter.CustomerEntity>()

                // If data is absent, getJSONArray returns null and reading size throws inside the
                // try, so nothing is shown.
                jsonObject.getJSONArray("data").apply {
                    size.let {
                        // Each array element becomes one entity, and a missing name or tel arrives
                        // as null from getString.
                        for (i in 0 until it) {
                            getJSONObject(i).apply {
                                customerArray.add(CustomServiceAdapter.CustomerEntity(
                                    getString("name"),
                                    getString("tel")
                                ))
                            }
                        }
                    }
                }
                // <<<! ===> 设置客服中心数据源
                serviceAdapter.setNewData(customerArray)
            } else {
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }

    // <<<! ===> 客服中心列表的 Adapter
    private val serviceAdapter by lazy {
        CustomServiceAdapter(R.layout.item_custom_service_list)
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        val statusBarView = mRootView.findViewById<View>(R.id.status_bar_view)
        changeStatusBar(statusBarView)
    }

}
